/*
 * Opens another app by turning a schema URI into an ACTION_VIEW browsable Intent whose data is
 * only scheme and host, passing the target as the "uri" extra. handleReq takes the URI from the
 * message's "data" field and launches from the web view's context; handleMessage does the same for
 * a plain string and any Context. No response is sent back to the page.
 */
package com.huawei.anyoffice.web.h5;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.anyoffice.sdk.ui.SDKWebview2;

import java.net.URI;
import java.net.URLDecoder;

import org.json.JSONObject;

public class WelinkHandler implements IMessageHandler {
	
	private SDKWebview2 mWebView;
	private String mUri;
	
	@Override
	public void handleReq(SDKWebview2 webView, JSONObject message) {
		mWebView = webView;
		
		// Reads "data", not "uri": the "uri" field only selected this handler in MessageCenter.
		mUri = message.optString("data");
		
		URI msgURI = URI.create(mUri);
		String root = msgURI.getScheme() + "://" + msgURI.getHost();
		String param = msgURI.getQuery();
		String packageName = null;
		if(!TextUtils.isEmpty(param)) {
			if(param.contains("uri=")) {
				// Takes everything after the first "uri=" to the end of the query, so "uri=a&x=1"
				// yields "a&x=1"; "uri=" wins when both keys appear.
				packageName = param.substring(param.indexOf("uri=") + "uri=".length());
			} else if(param.contains("packageName=")) {
				packageName = param.substring(param.indexOf("packageName=") + "packageName=".length());
			}
			if(packageName != null) {
				packageName = URLDecoder.decode(packageName);
			}
		}
		
		
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(root));
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.putExtra("src", 202);
			intent.putExtra("target", 103);
			intent.putExtra("uri", packageName);
			webView.getContext().startActivity(intent);
		} catch (Exception e) {
			// A failed launch, such as no matching activity, is only logged.
			Log.w("WelinkHandler", "open " + root + ": " + e);
		}
	}

	@Override
	public void handleRsp(Object result) {
	}
	
	public void handleMessage(Context ctx, String message) {
		// URI.create sits outside the try here, so a malformed message throws
		// IllegalArgumentException to the caller.
		URI msgURI = URI.create(message);
		String root = msgURI.getScheme() + "://" + msgURI.getHost();
		String param = msgURI.getQuery();
		String packageName = null;
		if(!TextUtils.isEmpty(param)) {
			if(param.contains("uri=")) {
				packageName = param.substring(param.indexOf("uri=") + "uri=".length());
			} else if(param.contains("packageName=")) {
				packageName = param.substring(param.indexOf("packageName=") + "packageName=".length());
			}
			if(packageName != null) {
				packageName = URLDecoder.decode(packageName);
			}
		}
		
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(root));
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.putExtra("src", 202);
			intent.putExtra("target", 103);
			intent.putExtra("uri", packageName);
			ctx.startActivity(intent);
		} catch (Exception e) {
			Log.w("WelinkHandler", "open " + root + ": " + e);
		}
	}

}
