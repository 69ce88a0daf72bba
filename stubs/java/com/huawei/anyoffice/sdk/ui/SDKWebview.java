/*
 * Stand-in for the secure-access SDK's secure web view (v1): a plain WebView with JavaScript on. Before
 * a page loads it runs the single sign-on callback (at once, so the timeout is not used); the cache
 * settings apply to views made after they are set.
 */
package com.huawei.anyoffice.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class SDKWebview extends WebView {
    private static ISDKWebViewSSO ssoCallback;
    private static boolean useCache = true;
    private static boolean clearAppCache;
    private static boolean clearLocalStorage;

    public SDKWebview(Context context) {
        super(context);
        init();
    }

    public SDKWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SDKWebview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setCacheMode(useCache ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_NO_CACHE);
        if (clearAppCache) {
            clearCache(true);
        }
        if (clearLocalStorage) {
            WebStorage.getInstance().deleteAllData();
        }
        setWebViewClient(new WebViewClient());
    }

    public static void setSSOCallback(ISDKWebViewSSO sso, long timeout) {
        ssoCallback = sso;
    }

    public static void setUseCache(boolean use) {
        useCache = use;
    }

    public static void shouldClearAppCache(boolean clear) {
        clearAppCache = clear;
    }

    public static void shouldClearLocalStorage(boolean clear) {
        clearLocalStorage = clear;
    }

    /** The single sign-on callback of this kind of view. */
    protected ISDKWebViewSSO getSSOCallback() {
        return ssoCallback;
    }

    @Override
    public void loadUrl(String url) {
        ISDKWebViewSSO sso = getSSOCallback();
        if (sso != null && !url.startsWith("javascript:") && sso.shouldExcuteCallback(url)) {
            sso.ssoCallback(url);
        }
        super.loadUrl(url);
    }
}
