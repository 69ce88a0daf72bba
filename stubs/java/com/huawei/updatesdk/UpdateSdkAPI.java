/*
 * Stand-in for the app-store update SDK (not served; an app store is not rebuilt here). Every check
 * answers through CheckUpdateCallBack.onUpdateInfo, with the extras the app reads, that there is no
 * update: a "status" of no update, no "updatesdk_update_info", and no cancelled compulsory update.
 */
package com.huawei.updatesdk;

import android.content.Context;
import android.content.Intent;

import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

public final class UpdateSdkAPI {
    /** The app's UpdateFragment names this status STORESTATU_NO_UPDATE. */
    private static final int STATUS_NO_UPDATE = 1;

    private UpdateSdkAPI() {
    }

    /** The check the app runs at launch. */
    public static void checkClientOTAUpdate(Context context, CheckUpdateCallBack callBack, boolean showDialog,
            int delay, boolean isAutoUpdate) {
        answerNoUpdate(callBack);
    }

    /** The check the user starts from the update screen. */
    public static void checkAppUpdate(Context context, CheckUpdateCallBack callBack, boolean showDialog,
            boolean isForce) {
        answerNoUpdate(callBack);
    }

    /** Only called with upgrade info, which this stand-in never sends. */
    public static void showUpdateDialog(Context context, ApkUpgradeInfo info, boolean isForce) {
    }

    private static void answerNoUpdate(CheckUpdateCallBack callBack) {
        Intent intent = new Intent();
        intent.putExtra("status", STATUS_NO_UPDATE);
        intent.putExtra("compulsoryUpdateCancel", false);
        callBack.onUpdateInfo(intent);
    }
}
