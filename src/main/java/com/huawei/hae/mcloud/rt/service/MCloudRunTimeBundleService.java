/*
 * Declares the operations of a bundle (plugin) runtime service: listing, installing, uninstalling
 * and stopping bundles, reading their title, icon, aliases, type, version and launch intent,
 * checking and upgrading versions, downloading with pause, cancel and progress listeners, and
 * storing SSO cookies. Most operations come in pairs: a plain form and a ForJS form with the same
 * leading parameters plus an IBinder and a ParcelableContext. The version check, download and
 * upgrade calls also have ByLogin variants, each with its own ForJS form.
 */
package com.huawei.hae.mcloud.rt.service;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.IBinder;

import com.huawei.hae.mcloud.rt.mbus.access.ParcelableContext;

import java.util.List;

public interface MCloudRunTimeBundleService {

    /**
     * Alias string for the service. Its value equals the interface's simple name, and the
     * identifier is spelled ALISA as it stands.
     */
    public static final String SERVICES_ALISA = "MCloudRunTimeBundleService";

    /**
     * 获取已安装的所有插件列表
     */
    public String[] listBundles();

    /*[S] JS call*/
    public String[] listBundlesForJS(IBinder binder, ParcelableContext parcelableContext);

    /*[E] JS call*/

    /**
     * 安装本地插件, 如果自动启动插件则阻塞线程
     */
    public boolean installBundle(String bundleName);

    /**
     * 安装本地插件,preloadBundle 为true时，不抛出异常
     *
     * @param preloadBundle boolean
     */
    public boolean installBundle(String bundleName, boolean preloadBundle);

    /*[S] JS call*/
    public boolean installBundleForJS(String bundleName, IBinder binder, ParcelableContext parcelableContext);

    /**
     * ForJS counterpart of getBundleDownloadedPath, which is declared further down.
     */
    public String getBundleDownloadedPathForJS(String bundleName, IBinder binder, ParcelableContext parcelableContext);

    /**
     * Reads the Android PackageInfo of a bundle by its name, while the next method reads it from
     * an installed file path.
     */
    public PackageInfo getPackageInfo(String bundleName);

    public PackageInfo getPackageInfoByPath(final String installedPath);

    /*[E] JS call*/

    /**
     * 删除本地插件,若已经运行则停止, 且删除已安装的目标apk包, 只能删除第三方应用
     */
    public boolean uninstallBundle(String bundleName);

    /*[S] JS call*/
    public boolean uninstallBundleForJS(String bundleName, IBinder binder, ParcelableContext parcelableContext);

    /*[E] JS call*/

    /**
     * 停止运行中的本地插件
     */
    public boolean stopBundle(String bundleName);

    /*[S] JS call*/
    public boolean stopBundleForJS(String bundleName, IBinder binder, ParcelableContext parcelableContext);

    /*[E] JS call*/
    public String getBundleTitle(String bundleName);

    /**
     * Returns an Android Drawable, so callers that need the icon as a resource object use this
     * form rather than a string.
     */
    public Drawable getBundleIcon(final String bundleName);

    /*[S] JS call*/
    public Drawable getBundleIconForJS(final String bundleName, IBinder binder, ParcelableContext parcelableContext);

    /* [E]JS call */

    public String[] getBundleServiceAlias(String bundleName);

    /**
     * Reverse lookup: getBundleServiceAlias maps a bundle to its aliases, and this maps one alias
     * back to a package name.
     */
    public String getPackageNameByServiceAlias(String serviceAlias);

    public String getBundleTitleForJS(String bundleName, IBinder binder, ParcelableContext parcelableContext);

    public String getPackageNameByServiceAliasForJS(String serviceAlias, IBinder binder,
            ParcelableContext parcelableContext);

    public String[] getBundleServiceAliasForJS(String bundleName, IBinder binder, ParcelableContext parcelableContext);

    /**
     * Reads aliases from an installed file path rather than from a bundle name, mirroring
     * getPackageInfoByPath.
     */
    public String[] getBundleAliasByPath(final String installedPath);

    public String[] getBundleAliasByPathForJS(final String installedPath, IBinder binder,
            ParcelableContext parcelableContext);

    /**
     * Checks all bundles and returns an array, while checkBundleVersion below checks one bundle
     * and returns a boolean.
     */
    public String[] checkAllBundlesVersion();

    public String[] checkAllBundlesVersionForJS(IBinder binder, ParcelableContext parcelableContext);

    public boolean checkBundleVersion(String bundleName);

    public boolean checkBundleVersionForJS(String bundleName, IBinder binder, ParcelableContext parcelableContext);

    public String getBundleVersion(String bundleName);

    public String getBundleVersionName(String bundleName);

    public boolean upgradeBundle(String bundleName);

    public boolean upgradeBundleForJS(String bundleName, IBinder binder, ParcelableContext parcelableContext);

    public boolean deleteBundleAPKFile(String bundleName);

    public boolean deleteBundleAPKFileForJS(String bundleName, IBinder binder, ParcelableContext parcelableContext);

    /**
     * Takes an IBinder even in its plain form, unlike most non-JS methods, and returns a String.
     */
    public String downloadBundle(String bundleName, IBinder binder);

    public String downloadBundleForJS(String bundleName, IBinder binder, ParcelableContext parcelableContext);

    /**
     * The isCancel flag selects between the two actions on the download identified by its url.
     */
    public boolean pauseOrCancelDownload(String url, boolean isCancel);

    public boolean pauseOrCancelDownloadForJS(String url, boolean isCancel, IBinder binder,
            ParcelableContext parcelableContext);

    /**
     * Registers a listener, named by a string, against a download url.
     * removeDownloadProgressListener undoes this for the same url and listener name.
     */
    public void downloadProgressListener(String url, String progressListener, IBinder binder, ParcelableContext context);

    public void downloadProgressListenerForJS(String url, String progressListener, IBinder binder,
            ParcelableContext context);

    public void removeDownloadProgressListener(String url, String progressListener, boolean isCancel);

    public void removeDownloadProgressListenerForJS(String url, String progressListener, boolean isCancel,
            IBinder binder, ParcelableContext context);

    public String getBundleDownloadedPath(String bundleName);

    /**
     * The cookie methods take the same arguments as the similarly named CookieUtils methods, minus
     * the Context; getSSOCookieList pairs with CookieUtils.getSSOCookies.
     */
    public void removeAllSSOCookie();

    public void saveSSOCookie(String url, String[] cookies);

    public String getSSOCookie(String url);

    public List<String> getSSOCookieList(String url);

    /**
     * Keyed by a notification id string rather than a bundle name.
     */
    public void forceUpgradeBundle(String notificationId, IBinder binder);

    /**
     * Returns a long array. The ForJS form below returns void and names its binder parameter
     * listener.
     */
    public long[] getBundleInfoSize(String downloadUrl);

    public void getBundleInfoSizeForJS(String downloadUrl, IBinder listener, ParcelableContext parcelableContext);

    public int getBundleType(String bundleName);

    /**
     * Computes a bundle type from a PackageInfo, for callers that already hold one instead of a
     * bundle name.
     */
    public int getBundleTypeByPackageInfo(PackageInfo packageInfo);

    public int getBundleTypeForJS(String bundleName, IBinder binder, ParcelableContext parcelableContext);

    public String getBundleLocalPath(String installedPath);

    public Intent getBundleLaunchIntent(String bundleName);

    public Intent getBundleLaunchIntentForJS(String bundleName, IBinder binder, ParcelableContext parcelableContext);

    public String[] checkAllBundlesVersionByLogin();

    /**
     * Takes an app alias, while the matching ForJS method takes a bundle name;
     * upgradeBundleByLogin and its ForJS form differ the same way.
     */
    public boolean checkBundleVersionByLogin(String appAlias);

    public String downloadBundleByLogin(String bundleName, IBinder binder);

    public boolean upgradeBundleByLogin(String appAlias);

    public boolean checkBundleVersionByLoginForJS(String bundleName, IBinder binder, ParcelableContext parcelableContext);

    public String[] checkAllBundlesVersionByLoginForJS(IBinder binder, ParcelableContext parcelableContext);

    public String downloadBundleByLoginForJS(String bundleName, IBinder binder, ParcelableContext parcelableContext);

    public boolean upgradeBundleByLoginForJS(String bundleName, IBinder binder, ParcelableContext parcelableContext);

}
