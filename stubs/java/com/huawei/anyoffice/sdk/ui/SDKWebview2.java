/*
 * Stand-in for the secure-access SDK's secure web view (v2): the v1 stand-in with its own single
 * sign-on callback and a JavaScript bridge, window.AnyOfficeJSBridge.postMessage(json), that hands the
 * page's messages to the MessageCenter.
 */
package com.huawei.anyoffice.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;

import com.huawei.anyoffice.web.h5.MessageCenter;

public class SDKWebview2 extends SDKWebview {
    private static ISDKWebViewSSO ssoCallback;

    public SDKWebview2(Context context) {
        super(context);
        addBridge();
    }

    public SDKWebview2(Context context, AttributeSet attrs) {
        super(context, attrs);
        addBridge();
    }

    public SDKWebview2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addBridge();
    }

    private void addBridge() {
        addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void postMessage(String message) {
                MessageCenter.getInstance().onMessage(SDKWebview2.this, message);
            }
        }, "AnyOfficeJSBridge");
    }

    public static void setSSOCallback(ISDKWebViewSSO sso) {
        ssoCallback = sso;
    }

    public static void setSSOCallback(ISDKWebViewSSO sso, long timeout) {
        ssoCallback = sso;
    }

    /** The stand-in view calls back nothing, so the callback is not kept. */
    public static void setWebViewCallback(IDeskWebViewCallback callback) {
    }

    @Override
    protected ISDKWebViewSSO getSSOCallback() {
        return ssoCallback;
    }
}
