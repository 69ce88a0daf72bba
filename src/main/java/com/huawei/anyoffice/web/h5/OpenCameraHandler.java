/*
 * Handles an open-camera request by starting WebAppActivity2 with the request URI, then returns
 * the captured path to the page through App.nativeCallback. handleRsp depends on the view and URI
 * stored by handleReq, clears them after one reply, and a newer request overwrites them.
 */
package com.huawei.anyoffice.web.h5;

import android.content.Intent;

import com.huawei.anyoffice.sdk.ui.SDKWebview2;
import com.huawei.anyoffice.sdk.ui.WebAppActivity2;

import java.net.URI;

import org.json.JSONObject;

public class OpenCameraHandler implements IMessageHandler {
	
	private SDKWebview2 mWebView;
	private String mUri;

	@Override
	public void handleReq(SDKWebview2 webView, JSONObject message) {
		mWebView = webView;
		mUri = message.optString("uri");
		Intent intent = new Intent(webView.getContext(), WebAppActivity2.class);
		intent.putExtra("h5_uri", message.optString("uri"));
		webView.getContext().startActivity(intent);
	}

	@Override
	public void handleRsp(Object result) {
		try {
			String path = result == null ? "" : result.toString();
			JSONObject callbackArgs = new JSONObject();
			URI uri = URI.create(mUri);
			String id = uri.getQuery();
			callbackArgs.put("id", id);
			JSONObject data = new JSONObject();
			data.put("path", path);
			callbackArgs.put("data", data);
			mWebView.loadUrl("javascript:App.nativeCallback(" + callbackArgs + ")");
			mUri = null;
			mWebView = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
