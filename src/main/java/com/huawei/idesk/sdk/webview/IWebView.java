package com.huawei.idesk.sdk.webview;

/**
 * 安全WebView。
 */
public interface IWebView {
}
