/*
 * Implements the runtime's bundle management calls: install, uninstall, stop, metadata queries,
 * version checks, download and upgrade, and SSO cookies. Each call delegates to the
 * MCloudRunTime's BundleDataManager, its BundleHelper or CookieUtils. Most lookups go through
 * getBundle, which matches by package name; findBundle also accepts a service alias. The version
 * check runs through BundleHelper, whose per-name version info download and upgrade then read;
 * when no info is present yet, they first run a check for that bundle. ForJS variants delegate to
 * the plain method, and ByLogin variants pass byLogin=true.
 */
package com.huawei.hae.mcloud.rt.service;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.IBinder;

import com.huawei.hae.mcloud.rt.MCloudRunTime;
import com.huawei.hae.mcloud.rt.activity.DialogActivity;
import com.huawei.hae.mcloud.rt.bundle.midl.ThreadPoolService;
import com.huawei.hae.mcloud.rt.data.BaseBundle;
import com.huawei.hae.mcloud.rt.data.BundleType;
import com.huawei.hae.mcloud.rt.helper.BundleDialogHelper;
import com.huawei.hae.mcloud.rt.helper.BundleHelper;
import com.huawei.hae.mcloud.rt.mbus.access.IServiceProvider;
import com.huawei.hae.mcloud.rt.mbus.access.MBusAccess;
import com.huawei.hae.mcloud.rt.mbus.access.ParcelableContext;
import com.huawei.hae.mcloud.rt.utils.Constants;
import com.huawei.hae.mcloud.rt.utils.CookieUtils;
import com.huawei.hae.mcloud.rt.utils.NetworkUtils;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * bundle 管理服务。运行时把它登记为内置 bundle（别名 {@link #SERVICES_ALISA}），bundle 经 MBus 调用。
 * bundleName 为 bundle 的包名；ForJS 方法与对应方法相同，binder 与 context 只用于回调。
 */
public class MCloudRunTimeBundleServiceImpl implements MCloudRunTimeBundleService, IServiceProvider {

    /**
     * Supplies the context, helper and data manager; every call fetches them again, and nothing is
     * cached here.
     */
    private final MCloudRunTime mApplication;

    public MCloudRunTimeBundleServiceImpl(MCloudRunTime application) {
        mApplication = application;
    }

    @Override
    public void onAttached(MBusAccess access) {
        // 本服务不调用其他 bundle
    }

    private Context getContext() {
        return mApplication.getAndroidContext();
    }

    private BundleHelper getHelper() {
        return mApplication.getBundleHelper();
    }

    /**
     * Looks up by package name only; returns null when no such bundle is installed.
     */
    private BaseBundle getBundle(String bundleName) {
        return mApplication.getBundleDataManager().getBundleByPackageName(bundleName);
    }

    /**
     * 按包名或服务别名查找已安装的 bundle
     */
    private BaseBundle findBundle(String name) {
        // The package name is tried first, so an alias that equals some package name resolves to
        // that package.
        BaseBundle bundle = getBundle(name);
        return bundle != null ? bundle : mApplication.getBundleDataManager().getBundleByAlias(name);
    }

    private String[] checkVersion(List<BaseBundle> bundles, boolean byLogin) {
        return getHelper().checkBundlesVersion(bundles, byLogin);
    }

    /**
     * Built from the names listBundles returns, skipping names with no bundle object. It can be
     * empty, in which case checkVersion receives an empty list.
     */
    private List<BaseBundle> allBundles() {
        List<BaseBundle> bundles = new ArrayList<BaseBundle>();
        for (String name : listBundles()) {
            BaseBundle bundle = getBundle(name);
            if (bundle != null) {
                bundles.add(bundle);
            }
        }
        return bundles;
    }

    private boolean hasNewVersion(BaseBundle bundle, boolean byLogin) {
        // A null bundle gives false without any request. Otherwise the result is true only when
        // the helper returns at least one alias; a null (failed request) or empty array gives
        // false.
        String[] aliases = bundle == null ? null : checkVersion(Collections.singletonList(bundle), byLogin);
        return aliases != null && aliases.length > 0;
    }

    /**
     * @return 新版本信息；尚未检查过时先检查该 bundle
     */
    private JSONObject getVersionInfo(String name, boolean byLogin) {
        // Cached info is read first and read again only after a check reports a new version.
        // Example: no cached info, the check returns ["x"], so the second read is used; if the
        // check returns nothing, null comes back.
        JSONObject info = getHelper().getVersionInfo(name);
        // findBundle is used here so that names given as aliases, such as those forceUpgradeBundle
        // passes to upgrade, still resolve.
        if (info == null && hasNewVersion(findBundle(name), byLogin)) {
            info = getHelper().getVersionInfo(name);
        }
        return info;
    }

    private String download(String bundleName, boolean byLogin) {
        final JSONObject info = getVersionInfo(bundleName, byLogin);
        if (info == null) {
            return null;
        }
        final String url = info.optString(Constants.BUNDLE_DOWNLOAD_URL);
        Context context = getContext();
        // Off Wi-Fi with the dialog switch on, nothing is downloaded here. DialogActivity receives
        // the alias with upgrade=false, yet the URL is still returned for tracking.
        if (!NetworkUtils.isWifi(context) && BundleDialogHelper.isShowDownloadBundleWithoutWifiDialog()) {
            // 非 Wi-Fi 网络先询问，确认后由 DialogActivity 下载
            Intent intent = new Intent(context, DialogActivity.class);
            intent.putExtra("upgrade", false);
            intent.putExtra("serviceAlias", new String[] {info.optString(Constants.APP_ALISA)});
            // Needed when an activity is started from a context that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return url;
        }
        // The download runs on the thread pool and the URL returns at once; the task's result is
        // not used here.
        ThreadPoolService.Proxy.asInterface().submitTaskAsync(null, new Callable<String>() {
            @Override
            public String call() {
                // The name comes from the version info, not from the argument, so a call made by
                // alias still downloads under the server-side bundle name.
                return getHelper().download(info.optString(Constants.BUNDLE_NAME), url);
            }
        }, "download " + bundleName);
        return url;
    }

    private boolean upgrade(String name, boolean byLogin) {
        JSONObject info = getVersionInfo(name, byLogin);
        // Downloads synchronously on the calling thread; no version info or a failed download
        // gives a null path and therefore false.
        String path = info == null ? null : getHelper().download(info.optString(Constants.BUNDLE_NAME),
                info.optString(Constants.BUNDLE_DOWNLOAD_URL));
        return path != null && installBundle(path);
    }

    @Override
    public String[] listBundles() {
        return mApplication.getBundleDataManager().listBundles();
    }

    @Override
    public String[] listBundlesForJS(IBinder binder, ParcelableContext parcelableContext) {
        return listBundles();
    }

    @Override
    public boolean installBundle(String bundleName) {
        return installBundle(bundleName, false);
    }

    /**
     * @param bundleName bundle 文件路径，或已下载的 bundle 的名字
     * @param preloadBundle 装好后预加载
     */
    @Override
    public boolean installBundle(String bundleName, boolean preloadBundle) {
        // An existing file path is used as is; otherwise the name is mapped to its downloaded
        // file, and when that file is absent the path is null and is passed on as null.
        String path = new File(bundleName).isFile() ? bundleName : getBundleDownloadedPath(bundleName);
        PackageInfo packageInfo = getHelper().getPackageInfo(path);
        BaseBundle bundle = mApplication.getBundleDataManager().createBundle(packageInfo, path);
        // Fails when no bundle object can be created from the package info, or when the bundle's
        // own install reports false.
        if (bundle == null || !bundle.installBundle(packageInfo)) {
            return false;
        }
        String[] aliases = bundle.getServicesAlias();
        // Only the first service alias is preloaded.
        if (preloadBundle && aliases != null) {
            MBusAccess.getInstance().preLoadBundle(aliases[0]);
        }
        return true;
    }

    @Override
    public boolean installBundleForJS(String bundleName, IBinder binder, ParcelableContext parcelableContext) {
        return installBundle(bundleName);
    }

    @Override
    public String getBundleDownloadedPathForJS(String bundleName, IBinder binder,
            ParcelableContext parcelableContext) {
        return getBundleDownloadedPath(bundleName);
    }

    @Override
    public PackageInfo getPackageInfo(String bundleName) {
        BaseBundle bundle = getBundle(bundleName);
        return bundle != null ? bundle.getPackageInfo() : null;
    }

    @Override
    public PackageInfo getPackageInfoByPath(String installedPath) {
        return getHelper().getPackageInfo(installedPath);
    }

    @Override
    public boolean uninstallBundle(String bundleName) {
        BaseBundle bundle = getBundle(bundleName);
        return bundle != null && bundle.uninstallBundle();
    }

    @Override
    public boolean uninstallBundleForJS(String bundleName, IBinder binder, ParcelableContext parcelableContext) {
        return uninstallBundle(bundleName);
    }

    @Override
    public boolean stopBundle(String bundleName) {
        BaseBundle bundle = getBundle(bundleName);
        return bundle != null && bundle.stopBundle();
    }

    @Override
    public boolean stopBundleForJS(String bundleName, IBinder binder, ParcelableContext parcelableContext) {
        return stopBundle(bundleName);
    }

    @Override
    public String getBundleTitle(String bundleName) {
        PackageInfo info = getPackageInfo(bundleName);
        // The label is loaded from the bundle's ApplicationInfo through the host's PackageManager,
        // as is the icon below.
        return info == null ? null : info.applicationInfo.loadLabel(getContext().getPackageManager()).toString();
    }

    @Override
    public Drawable getBundleIcon(String bundleName) {
        PackageInfo info = getPackageInfo(bundleName);
        return info == null ? null : info.applicationInfo.loadIcon(getContext().getPackageManager());
    }

    @Override
    public Drawable getBundleIconForJS(String bundleName, IBinder binder, ParcelableContext parcelableContext) {
        return getBundleIcon(bundleName);
    }

    @Override
    public String[] getBundleServiceAlias(String bundleName) {
        BaseBundle bundle = getBundle(bundleName);
        return bundle != null ? bundle.getServicesAlias() : null;
    }

    @Override
    public String getPackageNameByServiceAlias(String serviceAlias) {
        BaseBundle bundle = mApplication.getBundleDataManager().getBundleByAlias(serviceAlias);
        return bundle != null ? bundle.getPackageName() : null;
    }

    @Override
    public String getBundleTitleForJS(String bundleName, IBinder binder, ParcelableContext parcelableContext) {
        return getBundleTitle(bundleName);
    }

    @Override
    public String getPackageNameByServiceAliasForJS(String serviceAlias, IBinder binder,
            ParcelableContext parcelableContext) {
        return getPackageNameByServiceAlias(serviceAlias);
    }

    @Override
    public String[] getBundleServiceAliasForJS(String bundleName, IBinder binder, ParcelableContext parcelableContext) {
        return getBundleServiceAlias(bundleName);
    }

    @Override
    public String[] getBundleAliasByPath(String installedPath) {
        // Builds a bundle object from the file only to read its aliases; installBundle is not
        // called.
        BaseBundle bundle = mApplication.getBundleDataManager().createBundle(
                getHelper().getPackageInfo(installedPath), installedPath);
        return bundle != null ? bundle.getServicesAlias() : null;
    }

    @Override
    public String[] getBundleAliasByPathForJS(String installedPath, IBinder binder,
            ParcelableContext parcelableContext) {
        return getBundleAliasByPath(installedPath);
    }

    /**
     * @return 有新版本的服务别名；请求失败时为null
     */
    @Override
    public String[] checkAllBundlesVersion() {
        return checkVersion(allBundles(), false);
    }

    @Override
    public String[] checkAllBundlesVersionForJS(IBinder binder, ParcelableContext parcelableContext) {
        return checkAllBundlesVersion();
    }

    @Override
    public boolean checkBundleVersion(String bundleName) {
        return hasNewVersion(getBundle(bundleName), false);
    }

    @Override
    public boolean checkBundleVersionForJS(String bundleName, IBinder binder, ParcelableContext parcelableContext) {
        return checkBundleVersion(bundleName);
    }

    @Override
    public String getBundleVersion(String bundleName) {
        PackageInfo info = getPackageInfo(bundleName);
        // versionCode as a decimal string, e.g. 12 becomes "12".
        return info != null ? String.valueOf(info.versionCode) : null;
    }

    @Override
    public String getBundleVersionName(String bundleName) {
        PackageInfo info = getPackageInfo(bundleName);
        return info != null ? info.versionName : null;
    }

    /**
     * 下载新版本并安装，阻塞到完成
     */
    @Override
    public boolean upgradeBundle(String bundleName) {
        return upgrade(bundleName, false);
    }

    @Override
    public boolean upgradeBundleForJS(String bundleName, IBinder binder, ParcelableContext parcelableContext) {
        return upgradeBundle(bundleName);
    }

    @Override
    public boolean deleteBundleAPKFile(String bundleName) {
        // File.delete returns false when the file does not exist.
        return getHelper().getDownloadFile(bundleName).delete();
    }

    @Override
    public boolean deleteBundleAPKFileForJS(String bundleName, IBinder binder, ParcelableContext parcelableContext) {
        return deleteBundleAPKFile(bundleName);
    }

    /**
     * 在后台下载新版本；不在 Wi-Fi 网络且 BundleDialogHelper 的开关打开时先由 DialogActivity 询问
     *
     * @return 下载地址（用于暂停、取消和监听进度），没有新版本时为null
     */
    @Override
    public String downloadBundle(String bundleName, IBinder binder) {
        return download(bundleName, false);
    }

    @Override
    public String downloadBundleForJS(String bundleName, IBinder binder, ParcelableContext parcelableContext) {
        return downloadBundle(bundleName, binder);
    }

    @Override
    public boolean pauseOrCancelDownload(String url, boolean isCancel) {
        return getHelper().pauseOrCancelDownload(url, isCancel);
    }

    @Override
    public boolean pauseOrCancelDownloadForJS(String url, boolean isCancel, IBinder binder,
            ParcelableContext parcelableContext) {
        return pauseOrCancelDownload(url, isCancel);
    }

    /**
     * @param progressListener 监听方在其 MBus 服务中登记的别名，进度经 binder 调用其 onProgress(url, progress)
     */
    @Override
    public void downloadProgressListener(String url, String progressListener, IBinder binder,
            ParcelableContext context) {
        getHelper().addProgressListener(url, progressListener, binder);
    }

    @Override
    public void downloadProgressListenerForJS(String url, String progressListener, IBinder binder,
            ParcelableContext context) {
        downloadProgressListener(url, progressListener, binder, context);
    }

    @Override
    public void removeDownloadProgressListener(String url, String progressListener, boolean isCancel) {
        getHelper().removeProgressListener(url, progressListener, isCancel);
    }

    @Override
    public void removeDownloadProgressListenerForJS(String url, String progressListener, boolean isCancel,
            IBinder binder, ParcelableContext context) {
        removeDownloadProgressListener(url, progressListener, isCancel);
    }

    @Override
    public String getBundleDownloadedPath(String bundleName) {
        File file = getHelper().getDownloadFile(bundleName);
        // Only an existing regular file counts; otherwise the result is null, which installBundle
        // relies on to tell names from paths.
        return file.isFile() ? file.getAbsolutePath() : null;
    }

    @Override
    public void removeAllSSOCookie() {
        CookieUtils.removeAllSSOCookie(getContext());
    }

    @Override
    public void saveSSOCookie(String url, String[] cookies) {
        CookieUtils.saveSSOCookie(getContext(), url, cookies);
    }

    @Override
    public String getSSOCookie(String url) {
        return CookieUtils.getSSOCookie(getContext(), url);
    }

    @Override
    public List<String> getSSOCookieList(String url) {
        return CookieUtils.getSSOCookies(getContext(), url);
    }

    /**
     * 撤下该升级通知，不再询问，立即下载并安装所有有新版本的 bundle
     */
    @Override
    public void forceUpgradeBundle(String notificationId, IBinder binder) {
        NotificationManager nm = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // notificationId must be a decimal int string; Integer.parseInt throws
        // NumberFormatException otherwise.
        nm.cancel(Integer.parseInt(notificationId));
        // Each alias is upgraded in turn on the calling thread; a false result does not stop the
        // loop, and results are not collected.
        String[] aliases = checkAllBundlesVersion();
        if (aliases != null) {
            for (String alias : aliases) {
                upgrade(alias, false);
            }
        }
    }

    /**
     * @return {已下载字节数, 总字节数}
     */
    @Override
    public long[] getBundleInfoSize(String downloadUrl) {
        return getHelper().getDownloadSize(downloadUrl);
    }

    /**
     * 结果经 listener 回调其服务 MCloudRunTimeBundleService 的 getBundleInfoSize(downloadUrl, sizes)
     */
    @Override
    public void getBundleInfoSizeForJS(String downloadUrl, IBinder listener, ParcelableContext parcelableContext) {
        // The result goes back through the listener under this service's own alias.
        BundleHelper.notifyListener(listener, SERVICES_ALISA, "getBundleInfoSize", downloadUrl,
                getBundleInfoSize(downloadUrl));
    }

    /**
     * @return {@link BundleType} 的序号，未安装时为-1
     */
    @Override
    public int getBundleType(String bundleName) {
        BaseBundle bundle = getBundle(bundleName);
        // -1 marks a bundle that is not installed.
        return bundle != null ? bundle.getBundleType() : -1;
    }

    @Override
    public int getBundleTypeByPackageInfo(PackageInfo packageInfo) {
        return BundleType.fromPackageInfo(packageInfo).getIndex();
    }

    @Override
    public int getBundleTypeForJS(String bundleName, IBinder binder, ParcelableContext parcelableContext) {
        return getBundleType(bundleName);
    }

    /**
     * @return 与该文件同包名的已安装 bundle 的路径
     */
    @Override
    public String getBundleLocalPath(String installedPath) {
        PackageInfo info = getHelper().getPackageInfo(installedPath);
        // Only the package name is read from the file; the path returned is the installed copy's
        // path, not the given one.
        BaseBundle bundle = info != null ? getBundle(info.packageName) : null;
        return bundle != null ? bundle.getBundleLocalPath() : null;
    }

    @Override
    public Intent getBundleLaunchIntent(String bundleName) {
        BaseBundle bundle = getBundle(bundleName);
        return bundle != null ? bundle.getBundleLaunchIntent() : null;
    }

    @Override
    public Intent getBundleLaunchIntentForJS(String bundleName, IBinder binder, ParcelableContext parcelableContext) {
        return getBundleLaunchIntent(bundleName);
    }

    @Override
    public String[] checkAllBundlesVersionByLogin() {
        return checkVersion(allBundles(), true);
    }

    @Override
    public boolean checkBundleVersionByLogin(String appAlias) {
        // Looks up by alias only, unlike checkBundleVersion, which uses the package name.
        return hasNewVersion(mApplication.getBundleDataManager().getBundleByAlias(appAlias), true);
    }

    @Override
    public String downloadBundleByLogin(String bundleName, IBinder binder) {
        return download(bundleName, true);
    }

    @Override
    public boolean upgradeBundleByLogin(String appAlias) {
        return upgrade(appAlias, true);
    }

    @Override
    public boolean checkBundleVersionByLoginForJS(String bundleName, IBinder binder,
            ParcelableContext parcelableContext) {
        // Uses a package-name lookup directly instead of checkBundleVersionByLogin, which would
        // look up by alias.
        return hasNewVersion(getBundle(bundleName), true);
    }

    @Override
    public String[] checkAllBundlesVersionByLoginForJS(IBinder binder, ParcelableContext parcelableContext) {
        return checkAllBundlesVersionByLogin();
    }

    @Override
    public String downloadBundleByLoginForJS(String bundleName, IBinder binder, ParcelableContext parcelableContext) {
        return downloadBundleByLogin(bundleName, binder);
    }

    @Override
    public boolean upgradeBundleByLoginForJS(String bundleName, IBinder binder, ParcelableContext parcelableContext) {
        // Calls upgrade directly with byLogin=true, the same as upgradeBundleByLogin.
        return upgrade(bundleName, true);
    }
}
