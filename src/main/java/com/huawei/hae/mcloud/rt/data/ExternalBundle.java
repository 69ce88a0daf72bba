/*
 * Manages a bundle that runs as a separately installed Android app: installation and removal go to
 * the system package installer through intents, launching uses the package manager's launch
 * intent, and stopping kills its background processes. mBundleLocalPath, mPackageName and
 * mApplication come from the base class and must be set before these calls. The overrides without
 * an Activity delegate to the Activity-taking variants with a null activity.
 */
package com.huawei.hae.mcloud.rt.data;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.huawei.hae.mcloud.rt.MCloudRunTime;
import com.huawei.hae.mcloud.rt.utils.FileUtils;
import com.huawei.hae.mcloud.rt.utils.MCloudRunTimeFeature;

import java.io.File;

public class ExternalBundle extends BaseBundle
{
    private static final String TAG = ExternalBundle.class.getName();

    public ExternalBundle(MCloudRunTime application)
    {
        super(application);
    }

    /**
     * install external bundle by external installer
     * @param activity 调用activity
     * @param requestCode 请求码
     * @return true install external bundle is ok
     * false install external bundle is failed
     */
    public boolean installBundle(Activity activity,int requestCode)
    {
        // The base class install runs first; the installer is shown only when it succeeds, and its
        // result is returned even though the user may still cancel the installer.
        boolean installed = super.installBundle(null);
        if (installed)
        {
            String bundleDownloadExternalFolder = MCloudRunTimeFeature.getBundleDownloadExternalFolder(mApplication.getAndroidContext());
            // Keeps the text after the last slash, e.g. /data/bundles/demo.apk gives demo.apk;
            // with no slash lastIndexOf is -1, so the whole path is kept.
            String bundleFileName = mBundleLocalPath.substring(mBundleLocalPath.lastIndexOf("/") + 1, mBundleLocalPath.length());
            String bundleExternalLocalPath = bundleDownloadExternalFolder + File.separator + bundleFileName;
            FileUtils.copyFile(mBundleLocalPath, bundleExternalLocalPath,false);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(bundleExternalLocalPath)), "application/vnd.android.package-archive");
            // Starting from the app context needs FLAG_ACTIVITY_NEW_TASK; with an Activity the
            // outcome comes back to its onActivityResult under requestCode.
            if (activity == null)
            {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mApplication.getAndroidContext().startActivity(intent);
                
            }
            else
            {
                activity.startActivityForResult(intent, requestCode);
            }
        }
        return installed;
    }
    @Override
    public boolean installBundle(PackageInfo packageInfo)
    {
        // The package info is ignored and requestCode 0 is unused on the null-activity path; no
        // loop arises because the overload calls super.installBundle directly.
        return installBundle(null,0);
    }

    @Override
    public boolean uninstallBundle()
    {
        return uninstallBundle(null, 0);
    }
    /**
     * uninstall external bundle
     * @param activity 调用activity
     * @param requestCode 请求码
     * @return always true
     */
    public boolean uninstallBundle(Activity activity, int requestCode)
    {
        Uri packageURI = Uri.parse("package:" + mPackageName);
        Intent intent = new Intent(Intent.ACTION_DELETE, packageURI);
        if(activity==null){
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mApplication.getAndroidContext().startActivity(intent);
        }else{
            activity.startActivityForResult(intent, requestCode);
        }
        // true only means the uninstall screen was started, not that the user confirmed.
        return true;
    }

    @Override
    public Intent getBundleLaunchIntent()
    {
        Intent intent = null;
        try
        {
            // Yields null when the package has no launcher entry; exceptions are logged and also
            // give null.
            intent = mApplication.getAndroidContext().getPackageManager().getLaunchIntentForPackage(mPackageName);
        }
        catch (Exception e)
        {
            mApplication.getLogTool().e(TAG, "getBundleLaunchIntent have an Exception:", e);
        }
        return intent;
    }
    @Override
    public boolean stopBundle()
    {
        boolean stopped = false;
        try
        {
            ActivityManager activityManager = (ActivityManager) (mApplication.getAndroidContext().getSystemService(android.content.Context.ACTIVITY_SERVICE));
            // Only background processes are ended; stopped becomes true whenever this call returns
            // without throwing, even if nothing was killed.
            activityManager.killBackgroundProcesses(mPackageName);
            stopped = true;
        }
        catch (Exception e)
        {
          mApplication.getLogTool().e(TAG, "stopBundle have an Exception:", e);
        }
        return stopped;
    }
    @Override
    public int getBundleType(){
        return BundleType.EXTERNAL.getIndex();
    }

}
