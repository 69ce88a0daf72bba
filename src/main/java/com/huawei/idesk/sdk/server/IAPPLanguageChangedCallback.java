/*
 * One hook that receives the Context affected by the application's language change.
 */
package com.huawei.idesk.sdk.server;

import android.content.Context;

/**
 * 应用语言变化回调，WebView创建时调用。
 */
public interface IAPPLanguageChangedCallback {
    void onAPPLanguageChanged(Context context);
}
