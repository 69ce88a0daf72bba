/*
 * Holds a language-change callback that stays null until the application assigns it.
 */
package com.huawei.byod.sdk.server;

import com.huawei.idesk.sdk.server.IAPPLanguageChangedCallback;

/**
 * 应用设置的回调，供SDK的WebView读取。
 */
public class IDeskCallbacks {
    public static IAPPLanguageChangedCallback appLanguageChangedCallback;
}
