/*
 * Installs bundle apk files into the runtime's bundle directory. installBundle can first check the
 * bundle's signing certificates against the host app, and then copies the file into the bundle
 * folder or the upgrade folder. For installs that are not staged, it unpacks native libraries with
 * copyBundleSOLib and registers the bundle in BundleDataManager.
 */
package com.huawei.hae.mcloud.rt.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.huawei.hae.mcloud.bundle.logbundle.utils.LogTools;
import com.huawei.hae.mcloud.rt.MCloudRunTime;
import com.huawei.hae.mcloud.rt.data.BaseBundle;
import com.huawei.hae.mcloud.rt.mbus.access.utils.IOUtils;
import com.huawei.hae.mcloud.rt.pluginloader.ApkPluginManager;
import com.huawei.hae.mcloud.rt.utils.FileUtils;
import com.huawei.hae.mcloud.rt.utils.MCloudRunTimeFeature;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 把 bundle 文件装入 bundle 目录
 */
public class BundleInstallHelper {
    private static final String TAG = "runtime";

    private BundleInstallHelper() {
    }

    /**
     * 装入 bundle：校验签名（开启时），拷入 bundle 目录（已安装的沿用原文件名），解出 so 库并加入缓存。
     * 插件已在本进程加载时，文件只暂存到升级目录，下次启动时装入。
     *
     * @param deleteSource 装入后删除源文件
     * @param stageIfLoaded 插件已加载时暂存而不替换
     */
    public static boolean installBundle(MCloudRunTime application, BaseBundle bundle, PackageInfo packageInfo,
            boolean deleteSource, boolean stageIfLoaded) {
        Context context = application.getAndroidContext();
        String source = bundle.getBundleLocalPath();
        String packageName = packageInfo.packageName;
        // When checking is enabled, a bundle whose signatures cannot be read or differ from the
        // host's is refused before anything is copied.
        if (MCloudRunTimeFeature.mCheckBundleSignature && !isSignatureMatched(context, source)) {
            LogTools.getInstance().e(TAG, "signature of bundle " + source + " does not match the host");
            return false;
        }
        BaseBundle installed = application.getBundleDataManager().getBundleByPackageName(packageName);
        // A reinstall keeps the existing file name, so the copy overwrites the installed file. A
        // new bundle takes the source file's name.
        String fileName = installed != null ? new File(installed.getBundleLocalPath()).getName()
                : new File(source).getName();
        // Staging applies only when requested and when the plugin loader already holds this
        // package.
        boolean staged = stageIfLoaded && ApkPluginManager.getInstance().getBundleFromPackageName(packageName) != null;
        String target = (staged ? MCloudRunTimeFeature.getBundleUpgradeFolder(context)
                : MCloudRunTimeFeature.getBundleFolder(context)) + File.separator + fileName;
        // When source and target are the same path, the copy is skipped, and deleteSource then
        // does nothing, so the installed file is not removed.
        if (!new File(source).equals(new File(target))) {
            // A failed copy returns false before the source could be deleted.
            if (!FileUtils.copyFile(source, target, true)) {
                return false;
            }
            if (deleteSource) {
                new File(source).delete();
            }
        }
        // Staged files are neither registered nor unpacked, so the cache keeps the old bundle
        // until the staged file is installed.
        if (staged) {
            return true;
        }
        copyBundleSOLib(application, target, packageName);
        // The bundle is pointed at the target copy rather than the source. addBundle then replaces
        // any entry with the same package name.
        bundle.setPackageInfo(packageInfo, target);
        application.getBundleDataManager().addBundle(bundle);
        return true;
    }

    /**
     * 把 apk 中本机 ABI 的 so 库（lib/&lt;abi&gt;/*.so）解到 bundle 的 so 目录，取第一个 apk 含有的 ABI
     */
    public static boolean copyBundleSOLib(MCloudRunTime application, String bundlePath, String packageName) {
        File libFolder = new File(MCloudRunTimeFeature.getBundleNativeLibFolder(application.getAndroidContext(),
                packageName));
        ZipFile zip = null;
        try {
            zip = new ZipFile(bundlePath);
            // ABIs are tried in the device's preference order. On a device listing arm64-v8a and
            // then armeabi-v7a, an apk with both gets only the arm64-v8a libraries, while an apk
            // with only armeabi-v7a gets those.
            for (String abi : Build.SUPPORTED_ABIS) {
                String prefix = "lib/" + abi + "/";
                boolean found = false;
                Enumeration<? extends ZipEntry> entries = zip.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    String name = entry.getName();
                    // Only .so files directly under lib/<abi>/ count, and deeper subfolders are
                    // skipped. The name after the prefix becomes the file name in the library
                    // folder.
                    if (name.startsWith(prefix) && name.endsWith(".so") && name.indexOf('/', prefix.length()) < 0) {
                        found = true;
                        InputStream in = zip.getInputStream(entry);
                        OutputStream out = new FileOutputStream(new File(libFolder, name.substring(prefix.length())));
                        try {
                            IOUtils.dumpStream(in, out);
                        } finally {
                            IOUtils.closeSilently(in);
                            IOUtils.closeSilently(out);
                        }
                    }
                }
                if (found) {
                    break;
                }
            }
            // True is also returned when no ABI matched and nothing was written.
            return true;
        } catch (Exception e) {
            LogTools.getInstance().e(TAG, "copyBundleSOLib have an exception: ", e);
            return false;
        } finally {
            IOUtils.closeSilently(zip);
        }
    }

    private static boolean isSignatureMatched(Context context, String bundlePath) {
        PackageManager pm = context.getPackageManager();
        PackageInfo bundleInfo = pm.getPackageArchiveInfo(bundlePath, PackageManager.GET_SIGNATURES);
        try {
            PackageInfo hostInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares the signature arrays element by element and in order. An
            // unreadable bundle or a missing host package gives false.
            return bundleInfo != null && bundleInfo.signatures != null
                    && Arrays.equals(bundleInfo.signatures, hostInfo.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
