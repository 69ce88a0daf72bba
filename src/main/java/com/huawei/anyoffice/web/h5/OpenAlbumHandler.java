package com.huawei.anyoffice.web.h5;

import android.content.Intent;

import com.huawei.anyoffice.sdk.ui.SDKWebview2;
import com.huawei.anyoffice.sdk.ui.WebAppActivity2;

import java.net.URI;

import org.json.JSONObject;

public class OpenAlbumHandler implements IMessageHandler {
	
	private SDKWebview2 mWebView;
	private String mUri;
	
	@Override
	public void handleReq(SDKWebview2 webView, JSONObject message) {
		mWebView = webView;
		mUri = message.optString("uri");
		Intent i = new Intent(webView.getContext(), WebAppActivity2.class);
		i.putExtra("h5_uri", message.optString("uri"));
		webView.getContext().startActivity(i);
	}

	@Override
	public void handleRsp(Object obj) {
		try {
			String path = obj == null ? "" : obj.toString();
			JSONObject js = new JSONObject();
			URI uri = URI.create(mUri);
			String id = uri.getQuery();
			js.put("id", id);
			JSONObject dataObj = new JSONObject();
			dataObj.put("path", path);
			js.put("data", dataObj);
			mWebView.loadUrl("javascript:App.nativeCallback(" + js + ")");
			mUri = null;
			mWebView = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
