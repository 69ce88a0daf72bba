/*
 * Shows a YES/NO dialog asking whether to upgrade or download bundles, taking the upgrade flag,
 * service aliases and bundle paths from the launching intent and keeping them in static fields. On
 * YES it clears the upgrade notification and then either installs the given bundle files through
 * upgradeBundles or queues a download of the aliases on the thread pool. On NO or cancel the
 * activity finishes with no transition animation. upgradeBundles runs on a pool thread: it marks
 * each alias as synchronized and exiting, sends the exit command, installs each path and then
 * clears those marks.
 */
package com.huawei.hae.mcloud.rt.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.hae.mcloud.rt.MCloudRunTime;
import com.huawei.hae.mcloud.rt.bundle.midl.ThreadPoolService;
import com.huawei.hae.mcloud.rt.helper.BundleVersionCheckHelper;
import com.huawei.hae.mcloud.rt.service.MCloudRunTimeBundleServiceImpl;
import com.huawei.hae.mcloud.rt.utils.Constants;

import java.util.concurrent.Callable;

public class DialogActivity extends Activity {
    private static final String TAG = "DialogActivity";
    private AlertDialog mAlertDialog;
    /**
     * Static so the download callable can still reach the application after this activity has
     * finished.
     */
    private static MCloudRunTime sApplication;

    /**
     * Each onCreate overwrites these static arrays, so a later launch replaces the values of an
     * earlier one; they are null when the intent lacks the extra.
     */
    private static String[] sServiceAlias;
    private static String[] sBundlePath;
    private boolean mUpgrade;//true安装bundlePath中的bundle，false下载serviceAlias对应的bundle

    /**
     * Holds the most recently created instance; assigned in onCreate.
     */
    private static DialogActivity sDialogActivity;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sDialogActivity = this;

        sApplication = (MCloudRunTime) getApplicationContext();
        Intent intent = getIntent();
        mUpgrade = intent.getBooleanExtra("upgrade", false);
        sServiceAlias = intent.getStringArrayExtra("serviceAlias");
        sBundlePath = intent.getStringArrayExtra("bundlePath");
        
        // For example, with upgrade true the text reads "Do you want to upgrade all bundles?".
        String msg = "Do you want to " + (mUpgrade ? "upgrade " : "download ") + "all bundles?";
        // In no-popup mode the download prompt explains why a download is offered;
        // InitRuntimeAsyncTask launches this activity with upgrade false in that mode.
        if (BundleVersionCheckHelper.isUpgradeBundleWithNoPopup() && !mUpgrade) {
            msg = "Some bundles need to upgrade, do you want to download all bundles to upgrade?";
        }
        mAlertDialog = new AlertDialog.Builder(this)
            .setTitle("Warning")
            .setMessage(msg)
            .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    handleClickPositiveButton();
                }
            })
            .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // cancel() fires the OnCancelListener below, so NO ends the activity the same
                    // way that backing out of the dialog does.
                    mAlertDialog.cancel();
                }
            })
            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Zero animations, so the host activity disappears without a visible
                    // transition.
                    DialogActivity.this.overridePendingTransition(0, 0);
                    DialogActivity.this.finish();
                }
            })
            .create();
        
        mAlertDialog.show();
    }

    private void handleClickPositiveButton() {
        //去掉最新版本通知栏
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(Constants.UPGRADE_NOTIFY_ID);
        if(mUpgrade) {
            upgradeBundles(sApplication,sServiceAlias,sBundlePath);
        } else{
            // Copies the static array into a final local, so the queued task keeps this array even
            // if a later onCreate replaces sServiceAlias.
            final String[] serviceAlias = sServiceAlias;
            Callable<Void> downloadBundleCallable = new Callable<Void>() {
                @Override
                public Void call() {
                    sApplication.getBundleHelper().downloadUpgradedBundles(serviceAlias);
                    return null;
                }
            };
            ThreadPoolService.Proxy.asInterface().submitTaskAsync(
                    null,
                    downloadBundleCallable,
                    null);
        }

        // Finishes at once; the install or download continues on the pool thread after the
        // activity is gone.
        finish();
    }

    /**
     * Static, so it can be called without a dialog. Aliases are marked before the exit command is
     * sent, and the marks stay set until every path has been tried. A failed install is only
     * logged and the loop goes on. The exiting set is cleared as a whole, not per alias, while
     * each synchronized mark is removed one by one.
     */
    public static void upgradeBundles(final MCloudRunTime application, final String[] serviceAlias, final String[] bundlePath) {
        ThreadPoolService.Proxy.asInterface().submitTaskAsync(
                null,
                new Callable<Void>() {
                    @Override
                    public Void call() {
                        MCloudRunTimeBundleServiceImpl bundleService = new MCloudRunTimeBundleServiceImpl(application);

                        for (int i = 0; i < serviceAlias.length; i++) {
                            application.getGlobalDataManager().addSynchronizedBundleSet(serviceAlias[i]);
                            application.getGlobalDataManager().addExitingBundleSet(serviceAlias[i]);
                        }

                        application.getBundleDataManager().sendExitCommand(serviceAlias);

                        for (int i = 0; i < bundlePath.length; i++) {
                            boolean installed = bundleService.installBundle(bundlePath[i]);
                            if (!installed) {
                                application.getLogTool().w(TAG, "upgrade bundle with path: " + bundlePath[i] + " failed~");
                            }
                        }

                        application.getGlobalDataManager().clearExitingBundleSet();
                        for (int i = 0; i < serviceAlias.length; i++) {
                            application.getGlobalDataManager().removeSynchronizedBundleSet(serviceAlias[i]);
                        }

                        return null;
                    }
                },
                null);
    }
}
