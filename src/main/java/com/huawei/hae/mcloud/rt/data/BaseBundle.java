/*
 * Describes one installed in-app bundle from its PackageInfo and local apk path, and drives its
 * life cycle through helpers. Install copies the bundle in and caches it. Stop unregisters its
 * service aliases from MBus and unloads the plugin. Uninstall stops it, then removes its apk,
 * native libraries and cache entry. Service aliases are read from the manifest meta-data each time
 * they are needed.
 */
package com.huawei.hae.mcloud.rt.data;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hae.mcloud.rt.MCloudRunTime;
import com.huawei.hae.mcloud.rt.helper.APKParserHelper;
import com.huawei.hae.mcloud.rt.helper.BundleInstallHelper;
import com.huawei.hae.mcloud.rt.mbus.access.MBusAccess;
import com.huawei.hae.mcloud.rt.pluginloader.ApkPluginManager;
import com.huawei.hae.mcloud.rt.utils.Constants;
import com.huawei.hae.mcloud.rt.utils.FileUtils;
import com.huawei.hae.mcloud.rt.utils.MCloudRunTimeFeature;

import java.io.File;

/**
 * 已安装的 bundle（一个 apk 文件）。它提供的服务别名写在清单的 meta-data
 * com.huawei.hae.mcloud.SERVICE_PROVIDER 中，以逗号分隔。这里是应用内 bundle 的做法，
 * 另行安装的应用见 {@link ExternalBundle}。
 */
public class BaseBundle {

    protected final MCloudRunTime mApplication;

    protected String mPackageName;

    protected String mBundleLocalPath;

    protected PackageInfo mPackageInfo;

    public BaseBundle(MCloudRunTime application) {
        mApplication = application;
    }

    /**
     * Must run before the other methods, since most of them read mPackageInfo or mPackageName,
     * which stay null until then.
     */
    public void setPackageInfo(PackageInfo packageInfo, String bundleLocalPath) {
        mPackageInfo = packageInfo;
        mPackageName = packageInfo.packageName;
        mBundleLocalPath = bundleLocalPath;
    }

    public PackageInfo getPackageInfo() {
        return mPackageInfo;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getBundleLocalPath() {
        return mBundleLocalPath;
    }

    /**
     * 清单 meta-data 的值，没有时为null
     */
    public String getMetaData(String name) {
        Bundle metaData = mPackageInfo.applicationInfo != null ? mPackageInfo.applicationInfo.metaData : null;
        // Bundle.get returns any type, so toString also covers non-string values such as numbers.
        Object value = metaData != null ? metaData.get(name) : null;
        return value != null ? value.toString() : null;
    }

    /**
     * @return 服务别名，未声明时为null
     */
    public String[] getServicesAlias() {
        String aliases = getMetaData(Constants.MCLOUD_BUNDLE_SERVICE_PROVIDER);
        // Example: " a , b, " trims to "a , b," and splits into [a, b], because the pattern
        // absorbs spaces around commas and split drops trailing empty strings.
        return TextUtils.isEmpty(aliases) ? null : aliases.trim().split("\\s*,\\s*");
    }

    public String getNativeLibFolder() {
        return MCloudRunTimeFeature.getBundleNativeLibFolder(mApplication.getAndroidContext(), mPackageName);
    }

    /**
     * 把 bundle 文件装入 bundle 目录并加入缓存
     *
     * @param packageInfo 为null时用创建 bundle 时的包信息
     */
    public boolean installBundle(PackageInfo packageInfo) {
        return BundleInstallHelper.installBundle(mApplication, this,
                packageInfo != null ? packageInfo : mPackageInfo, false, true);
    }

    /**
     * 停止 bundle，删除其文件和 so 库并移出缓存
     */
    public boolean uninstallBundle() {
        // The bundle is stopped before its files are deleted; the delete results are not checked
        // and true is returned regardless.
        stopBundle();
        new File(mBundleLocalPath).delete();
        FileUtils.deleteFile(new File(getNativeLibFolder()));
        mApplication.getBundleDataManager().removeBundle(mPackageName);
        return true;
    }

    /**
     * @return 指向 bundle 启动页的 intent，bundle 没有启动页时为null
     */
    public Intent getBundleLaunchIntent() {
        // The apk is parsed again on every call rather than cached.
        ActivityInfo launcher = APKParserHelper.parseInternalBundleLauncherActivity(mBundleLocalPath);
        return launcher == null ? null : new Intent(Intent.ACTION_MAIN).setClassName(mPackageName, launcher.name);
    }

    /**
     * 断开 bundle 的 MBus 连接并卸下已加载的插件，下次调用时重新加载
     */
    public boolean stopBundle() {
        String[] aliases = getServicesAlias();
        if (aliases != null) {
            // Each alias is removed separately; if no aliases are declared, only the plugin is
            // stopped.
            for (String alias : aliases) {
                MBusAccess.getInstance().removeBundle(alias);
            }
        }
        ApkPluginManager.getInstance().stopBundle(mPackageName);
        return true;
    }

    public int getBundleType() {
        return BundleType.fromPackageInfo(mPackageInfo).getIndex();
    }
}
