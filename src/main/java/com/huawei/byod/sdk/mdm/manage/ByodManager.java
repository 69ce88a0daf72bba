/*
 * Reports and queries device BYOD state through one shared WebAppReport, built once from the
 * application context. reportData sends a 0/1 root flag, and queryByodState only logs what the
 * server returns.
 */
package com.huawei.byod.sdk.mdm.manage;

import android.content.Context;

import com.huawei.byod.sdk.webview.IByodWebCallBack;
import com.huawei.byod.sdk.webview.ReponseWebResult;
import com.huawei.byod.sdk.webview.WebAppReport;
import com.huawei.byod.util.IdeskSDKLog;

/**
 * BYOD管理：上报设备的BYOD状态（是否root），查询服务器记录的设备状态。
 */
public class ByodManager {
    private static ByodManager instance;

    private final WebAppReport webAppReport;

    /**
     * Receives the application context from getInstance, so the singleton holds no activity.
     */
    private ByodManager(Context context) {
        webAppReport = new WebAppReport(context);
    }

    /**
     * Only the first caller's context is used; contexts passed later are ignored.
     */
    public static synchronized ByodManager getInstance(Context context) {
        if (instance == null) {
            instance = new ByodManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 上报BYOD状态：root设备为1，否则为0。
     */
    public void reportData(String userId, boolean isRoot) {
        webAppReport.updateByodState(userId, isRoot ? 1 : 0);
    }

    /**
     * 查询服务器记录的设备状态并写入日志。
     */
    public void queryByodState(String userId, final boolean isRoot) {
        // The callbacks run on the request's worker thread. isRoot is captured only so it can
        // appear in the log line.
        webAppReport.queryDeviceState(userId, new IByodWebCallBack() {
            @Override
            public void onPrepare() {
            }

            @Override
            public void onSuccess(ReponseWebResult result) {
                IdeskSDKLog.d("ByodManager", "byod state: " + result.getAction() + ", root: " + isRoot);
            }

            @Override
            public void onFailed(Exception e) {
                IdeskSDKLog.e("queryByodState: " + e);
            }
        });
    }
}
