/*
 * Resolves the runtime's bundle directories under the app's private files, cache or external files
 * directory, creating each one on every call before returning its absolute path. It also builds
 * the version-check URL from the host that MagManager reports.
 */
package com.huawei.hae.mcloud.rt.utils;

import android.content.Context;

import com.huawei.hae.mcloud.rt.manager.MagManager;

import java.io.File;

/**
 * 运行时的开关与 bundle 目录
 */
public class MCloudRunTimeFeature {

    /**
     * 为true时每次启动都从 assets/bundles 重新拷贝 bundle
     */
    public static boolean mForceUseAssetBundle = false;

    /**
     * 为true时 asset bundle 经临时目录安装，安装前校验其签名与宿主一致
     */
    public static boolean mCheckBundleSignature = false;

    /**
     * bundle 版本检查接口（在 MAG 网关下）
     */
    private static final String BUNDLE_VERSION_CHECK_PATH = "/bundle/version/check";

    private MCloudRunTimeFeature() {
    }

    private static String folder(File parent, String name) {
        File folder = new File(parent, name);
        // mkdirs does nothing for an existing directory and its result is ignored, so the path
        // comes back even if creation failed.
        folder.mkdirs();
        return folder.getAbsolutePath();
    }

    /**
     * 已安装 bundle 的目录
     */
    public static String getBundleFolder(Context context) {
        return folder(context.getFilesDir(), Constants.BUNDLE);
    }

    /**
     * 待升级 bundle 的暂存目录，下次启动时装入 bundle 目录
     */
    public static String getBundleUpgradeFolder(Context context) {
        return folder(context.getFilesDir(), Constants.UPGRADE_FOLDER_NAME);
    }

    public static String getBundleTempFolder(Context context) {
        return folder(context.getCacheDir(), Constants.BUNDLE);
    }

    public static String getBundleDownloadFolder(Context context) {
        return folder(context.getFilesDir(), Constants.DOWNLOAD_FOLDER_NAME);
    }

    /**
     * 外部安装器可读的下载目录（外部存储不可用时退回内部目录）
     */
    public static String getBundleDownloadExternalFolder(Context context) {
        File external = context.getExternalFilesDir(Constants.DOWNLOAD_FOLDER_NAME);
        // getExternalFilesDir gives null when shared storage is unavailable, and that null
        // triggers the fallback.
        return external != null ? external.getAbsolutePath() : getBundleDownloadFolder(context);
    }

    /**
     * bundle 的 so 库目录
     */
    public static String getBundleNativeLibFolder(Context context, String packageName) {
        // Nested two levels, so each bundle package gets its own library directory; mkdirs creates
        // both levels.
        return folder(new File(context.getFilesDir(), Constants.NATIVE_LIB_FOLDER_NAME), packageName);
    }

    public static String getBundleVersionCheckUrl() {
        // Plain concatenation: the host URL is used as given, and the path already starts with a
        // slash, so the host should not end with one.
        return MagManager.getHostUrl() + BUNDLE_VERSION_CHECK_PATH;
    }
}
