/*
 * Each opening method has a short and an extended form: iOpenUrl adds single sign-on and
 * screenshot-blocking switches, and iOpenUrlHW adds a usememory flag. The other calls set an
 * environment string, security warnings, caching, and the web view and share callbacks.
 */
package com.huawei.idesk.sdk.webview;

import android.content.Context;

import com.huawei.anyoffice.sdk.ui.IDeskShareCallback;
import com.huawei.anyoffice.sdk.ui.IDeskWebViewCallback;

/**
 * 安全Web应用：打开网页（v1与v2）、初始化例外地址、网页选项。
 */
public interface IWebApp {
    void iOpenUrl(Context context, String url);

    void iOpenUrl(Context context, String url, boolean isSingleSignOn, boolean isDisableScreenShot);

    void init(String env);

    void iShowSecurityWarnings(boolean warning);

    void iSetUseCache(boolean isUseCache);

    void iOpenUrlHW(Context context, String url);

    void iOpenUrlHW(Context context, String url, boolean usememory);

    void setWebViewCallback(IDeskWebViewCallback webViewCallback);

    void setIDeskShareCallback(IDeskShareCallback shareCallbacks);
}
