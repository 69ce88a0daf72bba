/*
 * Launches a WebAppActivity2 screen for a URL by packing options into Intent extras, and forwards
 * web-view settings to SDKWebview2's static setters. The shorter openUrl overloads all funnel into
 * the five-argument form with defaults filled in. Input-view and security-warning choices live in
 * static fields of this class, so they apply process-wide.
 */
package com.huawei.anyoffice.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.huawei.anyoffice.sdk.log.Log;
import com.huawei.anyoffice.sdk.ui.ISDKWebViewSSO;
import com.huawei.anyoffice.sdk.ui.SDKWebview2;
import com.huawei.anyoffice.sdk.ui.WebAppActivity2;

/**
 * 第三方应用快速打开网页链接接口
 */
public class WebApp2 {

    /**
     * Only stored here and returned through getShowSecurityWarnings; the launch path in this class
     * does not read it.
     */
    private static boolean showSecurityWarnings = true;
    /**
     * Copied into each launch Intent, so setUseInputView only affects activities opened after the
     * call.
     */
    private static boolean shouldUseInputView = false;

    public static void openUrl(Context ctx, String url) {
        Log.i("SDK", "open url begin +" + url);
        openUrl(ctx, url, false, false, true);
    }

    public static void openUrlHW(Context ctx, String url, boolean usememory) {
        Log.i("SDK", "open url begin +" + url);
        openUrl(ctx, url, false, false, usememory);
    }

    public static void openUrl(Context ctx, String url, boolean sso) {
        openUrl(ctx, url, sso, false, true);

    }

    /**
     * A null context or URL logs an error and returns without starting anything.
     */
    public static void openUrl(Context ctx, String url, boolean sso,
                               boolean disableScreenShot, boolean usememory) {
        if (null == ctx || null == url) {
            Log.e("SDK", "open url failed, err param");
            return;
        }
        Log.i("SDK", "webapp open url");
        Intent intent = new Intent();
        intent.setClass(ctx, WebAppActivity2.class);
        intent.putExtra("url", url);
        intent.putExtra("sso", sso);
        intent.putExtra("disableScreenShot", disableScreenShot);
        intent.putExtra("shoulduseInputView", shouldUseInputView);
        intent.putExtra("usememory", usememory);
        // Starting an activity from a non-Activity context such as an Application or Service needs
        // NEW_TASK, otherwise startActivity throws.
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);

    }

    public static void setSSOCallback(ISDKWebViewSSO sso) {
        SDKWebview2.setSSOCallback(sso);
    }

    // 设置超时时间
    public static void setSSOCallback(ISDKWebViewSSO sso, long timeout) {
        SDKWebview2.setSSOCallback(sso, timeout);
    }

    public static void setUseInputView(boolean use) {
        shouldUseInputView = use;
    }

    public static void setUseCache(boolean use) {
        SDKWebview2.setUseCache(use);
    }

    public static void showSecurityWarnings(boolean show) {
        showSecurityWarnings = show;
    }

    public static boolean getShowSecurityWarnings() {
        return showSecurityWarnings;
    }
}
