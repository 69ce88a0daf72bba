/*
 * One factory method returns the IWebApp for a given Context.
 */
package com.huawei.idesk.sdk.webview;

import android.content.Context;

/**
 * 提供安全Web应用。
 */
public interface IWebAppProvider {
    IWebApp iDeskIWebApp(Context context);
}
