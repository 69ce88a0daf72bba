/*
 * Loaded by class name, it returns the shared iDeskWebApp instance on every call regardless of the
 * context.
 */
package com.huawei.byod.sdk.webview;

import android.content.Context;

import com.huawei.idesk.sdk.webview.IWebApp;
import com.huawei.idesk.sdk.webview.IWebAppProvider;

/**
 * IDeskService按类名加载的安全Web应用提供者。
 */
public class iDeskWebAppProvider implements IWebAppProvider {

	@Override
	public IWebApp iDeskIWebApp(Context context) {
		return iDeskWebApp.getInstance();
	}
}
