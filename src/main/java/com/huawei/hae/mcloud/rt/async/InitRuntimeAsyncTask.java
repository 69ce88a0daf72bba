/*
 * Runs runtime startup on its own thread. It moves staged upgrade bundles into the bundle folder,
 * marks init finished, and copies bundles out of the assets when the app version rose, no version
 * was stored, a forced copy is set, or an earlier copy did not finish. It then builds the bundle
 * cache from the folder and signals that the cache is ready, and can schedule a version check and
 * a smart preload. The version check posts to a main-looper Handler, which starts a thread that
 * asks the bundle service for outdated aliases. Those aliases are then reported to a client
 * callback, downloaded over Wi-Fi, or offered through DialogActivity or a notification. One
 * preferences file holds the version code, the copy flag and the last check time; another records
 * the bundles already preloaded.
 */
package com.huawei.hae.mcloud.rt.async;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.huawei.hae.mcloud.bundle.logbundle.utils.LogTools;
import com.huawei.hae.mcloud.rt.MCloudRunTime;
import com.huawei.hae.mcloud.rt.activity.DialogActivity;
import com.huawei.hae.mcloud.rt.data.BaseBundle;
import com.huawei.hae.mcloud.rt.helper.BundleInstallHelper;
import com.huawei.hae.mcloud.rt.helper.BundleNotificationHelper;
import com.huawei.hae.mcloud.rt.helper.BundleVersionCheckHelper;
import com.huawei.hae.mcloud.rt.mbus.access.MBusAccess;
import com.huawei.hae.mcloud.rt.mbus.access.utils.IOUtils;
import com.huawei.hae.mcloud.rt.pluginloader.ApkPluginManager;
import com.huawei.hae.mcloud.rt.pluginloader.utils.PluginUtils;
import com.huawei.hae.mcloud.rt.service.MCloudRunTimeBundleServiceImpl;
import com.huawei.hae.mcloud.rt.utils.Constants;
import com.huawei.hae.mcloud.rt.utils.FileUtils;
import com.huawei.hae.mcloud.rt.utils.MCloudRunTimeFeature;
import com.huawei.hae.mcloud.rt.utils.NetworkUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class InitRuntimeAsyncTask extends Thread {

    private static final String KEY_VERSION_CODE = "app_versioncode";
    private static final String KEY_ASSET_ACTION = "app_asset_action";//版本判断，是否已经执行了资源文件的Copy动作
    private static final String TAG = "runtime";
    /**
     * One MiB in bytes; below this size the second smart-load pass stops.
     */
    private static final long ONE_M = 1024 * 1024;

    private final MCloudRunTime mApplication;

    private final SharedPreferences mSharedPreferences;

    private Map<String, Long> mSmartLoadMap = new LinkedHashMap<String, Long>();

    public InitRuntimeAsyncTask(MCloudRunTime application) {
        mApplication = application;
        mSharedPreferences = mApplication.getAndroidContext().getSharedPreferences(
                "mcloud_share_preferences", Context.MODE_PRIVATE);
    }

    @Override
    public void run() {
        mApplication.getLogTool().d(TAG, "init task start!");
        // Staged upgrades are moved first, so the cache built later reads the upgraded files.
        installUpgradeBundle();
        mApplication.getGlobalDataManager().setRuntimeInitFinished(true);

        // -1 means no version was stored, as on a first run, and this forces the asset copy below.
        long oldVersionCode = mSharedPreferences.getLong(KEY_VERSION_CODE, -1);
        long newVersionCode = -1;
        String packageName = mApplication.getAndroidContext().getPackageName();
        try {
            PackageInfo packageInfo = mApplication.getAndroidContext().getPackageManager().getPackageInfo(packageName, 0);
            newVersionCode = packageInfo.versionCode;
            mSharedPreferences.edit().putLong(KEY_VERSION_CODE, newVersionCode).commit();
        }
        catch (Exception e) {
            LogTools.getInstance().e(TAG, "get main bundle package info have an exception:", e);
        }
        // Defaults to true, so a missing flag alone does not force a copy; it reads false only
        // when a copy started and did not reach the line that sets it back to true.
        boolean assetCopyFinished = mSharedPreferences.getBoolean(KEY_ASSET_ACTION, true);
        // 判断是否需要从Asset目录下拷贝数据文件
        if (MCloudRunTimeFeature.mForceUseAssetBundle || !assetCopyFinished || oldVersionCode == -1 || newVersionCode > oldVersionCode) {
            // The flag is false while copying and true afterwards, so a crash in between makes the
            // next start repeat the copy.
            mSharedPreferences.edit().putBoolean(KEY_ASSET_ACTION, false).commit();
            copyAssetBundleToBundleFolder(mApplication);
            mSharedPreferences.edit().putBoolean(KEY_ASSET_ACTION, true).commit();
        }
        // Built after the copy, so asset bundles written into the bundle folder are included.
        createBundlesCache();
        mApplication.getGlobalDataManager().setSynchronizedBundleCompleted(true);
        mApplication.getBundleDataManager().notifyAllBundlesCacheReady();

        ApkPluginManager.getInstance().doSmartLoad("");

        // Runs only when a check URL is configured and auto-check is on; true means no delay.
        if (MCloudRunTimeFeature.getBundleVersionCheckUrl() != null
                && mApplication.getGlobalDataManager().isAutoDownloadAndCheckVersion()) {
            startCheckBundleVersion(true);
        }

        if (PluginUtils.isSmartLoad()) {
            doSmartLoad();
        }
        mApplication.getLogTool().d(TAG, "init task end!");
    }

    /** 
    * @Description: 后台预加载尚未加载过的bundle：按文件大小降序，加载较大的一半，其余大小不小于1M的也一并加载
    */ 

    private void doSmartLoad() {
        // Bundles already flagged in this preferences file are skipped, so each bundle is
        // preloaded at most once across starts.
        SharedPreferences preLoadPreferences = mApplication.getAndroidContext().getSharedPreferences(
                "mcloud_share_smart_load_preferences", Context.MODE_PRIVATE);
        List<BaseBundle> bundles = new ArrayList<BaseBundle>();
        String[] bundlePackageNames = mApplication.getBundleDataManager().listBundles();
        if (bundlePackageNames != null) {
            for (int i = 0; i < bundlePackageNames.length; i++) {
                boolean haveLoaded = preLoadPreferences.getBoolean(bundlePackageNames[i], false);
                if (!haveLoaded) {
                    BaseBundle bundle = mApplication.getBundleDataManager()
                            .getBundleByPackageName(bundlePackageNames[i]);
                    if (bundle != null) {
                        bundles.add(bundle);
                    }
                }
            }
        }
        Collections.sort(bundles, new Comparator<BaseBundle>() {

            @Override
            public int compare(BaseBundle bundle1, BaseBundle bundle2) {
                File file1 = new File(bundle1.getBundleLocalPath());
                File file2 = new File(bundle2.getBundleLocalPath());
                // Subtracts in reverse order, so the list is sorted largest file first.
                return (int) (file2.length() - file1.length());
            }
        });
        if (!bundles.isEmpty()) {
            SharedPreferences.Editor editor = preLoadPreferences.edit();
            // Worked example: 5 bundles give middle 2 and largerHalf 3, so the three largest are
            // preloaded. With 4 bundles, the first 2 are preloaded.
            int middle = bundles.size() / 2;
            int largerHalf;
            if (bundles.size() % 2 == 0) {
                largerHalf = middle;
            }
            else {
                largerHalf = middle + 1;
            }
            // A bundle is preloaded through its first alias and recorded only if it has an alias;
            // a bundle without one is not recorded and is considered again on the next start.
            for (int i = 0; i < largerHalf; i++) {
                BaseBundle bundle = bundles.get(i);
                if (bundle.getServicesAlias() != null && bundle.getServicesAlias().length > 0) {
                    MBusAccess.getInstance().preLoadBundle(bundle.getServicesAlias()[0]);
                    editor.putBoolean(bundle.getPackageName(), true);
                }
            }
            for (int i = largerHalf; i < bundles.size(); i++) {
                BaseBundle bundle = bundles.get(i);
                File file = new File(bundle.getBundleLocalPath());
                // The list is sorted by size, so the first file under 1 MiB means all later ones
                // are smaller. Example with sizes 5M, 3M, 2M, 1.5M, 0.5M: the first three are
                // loaded, then 1.5M, and the loop stops at 0.5M.
                if (file.length() < ONE_M) {
                    break;
                }
                if (bundle.getServicesAlias() != null && bundle.getServicesAlias().length > 0) {
                    MBusAccess.getInstance().preLoadBundle(bundle.getServicesAlias()[0]);
                    editor.putBoolean(bundle.getPackageName(), true);
                }
            }
            // All flags are written in one commit after both passes.
            editor.commit();
        }
    }

    // 创建bundle缓存
    private void createBundlesCache() {
        // Only regular files in the folder are cached; subdirectories are skipped, and a missing
        // or unreadable folder gives a null listing and caches nothing.
        String localBundlesPath = MCloudRunTimeFeature.getBundleFolder(mApplication.getAndroidContext());

        File bundleFolder = new File(localBundlesPath);
        File[] bundlesFiles = bundleFolder.listFiles();
        if (bundlesFiles != null) {
            for (File bundleFile : bundlesFiles) {
                if (bundleFile != null && bundleFile.isFile()) {
                    createBundleCache(bundleFile.getAbsolutePath());
                }
            }
        }
    }

    // 创建bundleCache
    private void createBundleCache(String bundleFilePath) {
        BaseBundle bundle = null;
        PackageInfo info = mApplication.getBundleHelper().getPackageInfo(bundleFilePath);

        // 容错bundle文件，如果在bundle文件夹发现无效的bundle，则只记录日志
        if (info == null) {
            LogTools.getInstance().e(TAG,
                    "getPackageInfo failed, maybe the apk with path: " + bundleFilePath + " is invalid!");
        }
        else {
            bundle = mApplication.getBundleDataManager().createBundle(info, bundleFilePath);
            mApplication.getBundleDataManager().addBundle(bundle);
        }
    }

    /**
     * A copy that fails leaves the file in the upgrade folder, so it is tried again on the next
     * start.
     */
    private void installUpgradeBundle() {
        String updateBundleFolder = MCloudRunTimeFeature.getBundleUpgradeFolder(mApplication.getAndroidContext());
        File updateFolder = new File(updateBundleFolder);
        if (updateFolder.exists()) {
            File[] upgradeBundleFiles = updateFolder.listFiles();
            if (upgradeBundleFiles != null) {
                for (File upgradeBundle : upgradeBundleFiles) {
                    if (upgradeBundle != null && upgradeBundle.isFile()) {
                        mApplication.getLogTool().d(TAG, "install upgrade folder bundle : " + upgradeBundle.getAbsolutePath());
                        String upgradeBundleName = upgradeBundle.getName();
                        // The file name is kept, so a staged upgrade overwrites the bundle of the
                        // same name. A copied upgrade is removed from the upgrade folder, so it is
                        // installed once.
                        if (FileUtils.copyFile(upgradeBundle.getAbsolutePath(), MCloudRunTimeFeature.getBundleFolder(mApplication.getAndroidContext()) + "/" + upgradeBundleName, true)) {
                            upgradeBundle.delete();
                        }
                    }
                }
            }
        }
    }

    /**
     * 检查Asset目录下是否有bundle，如果有则拷贝到bundle目录并安装
     * 
     * @param application 主框架application
     */
    private void copyAssetBundleToBundleFolder(MCloudRunTime application) {
        // With signature checking, each asset bundle is written to the temp folder and installed
        // through BundleInstallHelper. Otherwise it is written straight into the bundle folder and
        // only its native libraries are copied.
        String[] bundleNames = null;
        AssetManager assetManager = application.getAndroidContext().getAssets();
        try {
            bundleNames = assetManager.list("bundles");
        }
        catch (IOException e) {
            LogTools.getInstance().e(TAG, "copyAssetBundleToBundleFolder have IOException: ", e);
        }

        for (String bundleName : bundleNames) {
            InputStream in = null;
            OutputStream out = null;
            String outputFilePath = null;

            try {
                in = application.getAndroidContext().getAssets()
                        .open("bundles" + File.separator + bundleName); //输入流
                if (MCloudRunTimeFeature.mCheckBundleSignature) {
                    outputFilePath = MCloudRunTimeFeature.getBundleTempFolder(application.getAndroidContext())
                            + File.separator + bundleName;
                }
                else {
                    outputFilePath = MCloudRunTimeFeature.getBundleFolder(application.getAndroidContext())
                            + File.separator + bundleName;
                }

                out = new FileOutputStream(outputFilePath);//输出流
                IOUtils.dumpStream(in, out);

            }
            catch (Exception e) {
                LogTools.getInstance().e(TAG, "copyAssetBundleToBundleFolder have an exception:", e);
            }
            finally {
                IOUtils.closeSilently(in);
                IOUtils.closeSilently(out);
            }

            // Package info is read from the output path even if the copy threw; the bundle is
            // skipped when either the info or the created bundle is null.
            PackageInfo packageInfo = application.getBundleHelper().getPackageInfo(outputFilePath);
            BaseBundle bundle = mApplication.getBundleDataManager().createBundle(packageInfo, outputFilePath);
            if (bundle == null || packageInfo == null) {
                continue;
            }
            if (MCloudRunTimeFeature.mCheckBundleSignature) {
                BundleInstallHelper.installBundle(application, bundle, packageInfo, true, false);
            }
            else {
                BundleInstallHelper.copyBundleSOLib(application, outputFilePath, packageInfo.packageName);
            }
        }
    }

    /**
     * Example with an interval of 10000 ms: a check 4000 ms ago gives a delay of 6000; no stored
     * time sets timeDiff to the interval, giving delay 0. immediately forces 0 in every case.
     */
    private void startCheckBundleVersion(boolean immediately) {
        // 获取上一次检查bundle升级版本号的时间
        long versionTime = mSharedPreferences.getLong("update_version_time", -1);
        long currentTime = System.currentTimeMillis();
        long delay = 0; // 如果当前的时间间隔已经超过了最小间隔时间，那么就立刻检测， 那么间隔就为0
        long timeDiff;
        if (versionTime == -1) {
            timeDiff = BundleVersionCheckHelper.getBundleCheckVersionIntervalTime();
        }
        else {
            timeDiff = currentTime - versionTime;
        }
        if (timeDiff < BundleVersionCheckHelper.getBundleCheckVersionIntervalTime()) {
            delay = BundleVersionCheckHelper.getBundleCheckVersionIntervalTime() - timeDiff; // 如果没有超过最小时间间隔，就延迟到满间隔后再检测
        }
        if (immediately) {
            delay = 0;
        }
        // Posted to the main-looper handler, which starts the check when the delay ends.
        mCheckBundleVersionHandler.sendEmptyMessageDelayed(Constants.UPDATE_ALL_BUNDLE_VERSION, delay);
    }

    private void handleBundleVersionCheck() {
        // A new thread keeps the version check off the main looper, where the handler delivers
        // this call.
        new Thread() {

            @Override
            public void run() {
                MCloudRunTimeBundleServiceImpl bundleService = new MCloudRunTimeBundleServiceImpl(mApplication);
                String[] needUpgradeBundleAliasArray = bundleService.checkAllBundlesVersion();

                handleUpgradeBundles(needUpgradeBundleAliasArray);
                // 更新上一次时间
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                // The check time is saved after handling, whether or not any bundle needed an
                // upgrade.
                editor.putLong("update_version_time", System.currentTimeMillis());
                editor.commit();
            }

        }.start();
    }

    private void handleUpgradeBundles(String[] serviceAlias) {

        // In client-check mode the result goes to the callback as it is, even when null or empty,
        // and nothing else happens.
        if (BundleVersionCheckHelper.isBundleCheckVersionByClient()) {
            BundleVersionCheckHelper.notifyVersionCheckCallbackResult(serviceAlias);
            return;
        }

        if (serviceAlias == null || serviceAlias.length == 0) {
            return;
        }

        Context context = mApplication.getAndroidContext();

        // Without a network nothing is downloaded and nothing is shown.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return;
        }

        // On Wi-Fi the download starts without asking, and any pending upgrade notification is
        // removed first.
        if (NetworkUtils.isWifi(context)) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(Constants.UPGRADE_NOTIFY_ID);
            mApplication.getBundleHelper().downloadUpgradedBundles(serviceAlias);
        }
        else {
            if (BundleVersionCheckHelper.isUpgradeBundleWithNoPopup()) {
                // NO notification, let DialogActivity handle download
                Intent downloadDialogIntent = new Intent(context, DialogActivity.class);
                // upgrade false makes DialogActivity download rather than install, and in no-popup
                // mode it shows its "need to upgrade" text.
                downloadDialogIntent.putExtra("upgrade", false);
                downloadDialogIntent.putExtra("serviceAlias", serviceAlias);
                // NEW_TASK lets the activity start from a context that is not an Activity.
                downloadDialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(downloadDialogIntent);
            }
            else {
                BundleNotificationHelper.showUpgradeNotification(context, serviceAlias, null, false);
            }
        }
    }

    /**
     * Bound to the main looper, so messages are handled on the main thread; only
     * UPDATE_ALL_BUNDLE_VERSION does anything.
     */
    private Handler mCheckBundleVersionHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constants.UPDATE_ALL_BUNDLE_VERSION:
                    handleBundleVersionCheck();
                    break;
                default:
                    break;
            }
        }
    };
}
