/*
 * Stand-in for the secure-access SDK's web app entry (v1): opens a URL in the stand-in web activity
 * (single sign-on there follows the view's callback alone).
 */
package com.huawei.anyoffice.sdk.web;

import android.content.Context;
import android.content.Intent;

import com.huawei.anyoffice.sdk.ui.SDKWebview;
import com.huawei.anyoffice.sdk.ui.WebAppActivity;

public class WebApp {
    public static void openUrl(Context context, String url) {
        openUrl(context, url, false, false);
    }

    public static void openUrl(Context context, String url, boolean sso, boolean disableScreenShot) {
        Intent intent = new Intent(context, WebAppActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("disableScreenShot", disableScreenShot);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The stand-in view shows no certificate warnings: a page with a certificate error does not load. */
    public static void showSecurityWarnings(boolean show) {
    }

    public static void setUseCache(boolean use) {
        SDKWebview.setUseCache(use);
    }
}
