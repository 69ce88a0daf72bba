/*
 * The same as iDeskWebView but built on SDKWebview2. Each of its three constructors calls the
 * IDeskCallbacks app-language callback after super, but only when one is registered and the device
 * is above Android M.
 */
package com.huawei.byod.sdk.webview;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import com.huawei.anyoffice.sdk.ui.SDKWebview2;
import com.huawei.byod.sdk.server.IDeskCallbacks;
import com.huawei.idesk.sdk.webview.IWebView;

public class iDeskWebView2 extends SDKWebview2 implements IWebView{

	public iDeskWebView2(Context context) {
		super(context);
		
		changeAppLanguage(context);
		
	}
	
	
	
	public iDeskWebView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		changeAppLanguage(context);
	}



	public iDeskWebView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		changeAppLanguage(context);
	}



	private void changeAppLanguage(Context context){
		if(IDeskCallbacks.appLanguageChangedCallback!=null){
			// Because the check is strictly greater than M, M itself is excluded. The callback
			// receives the context passed to the constructor.
			if(Build.VERSION.SDK_INT>Build.VERSION_CODES.M){
				IDeskCallbacks.appLanguageChangedCallback.onAPPLanguageChanged(context);
			}
		}
	}
	

}
