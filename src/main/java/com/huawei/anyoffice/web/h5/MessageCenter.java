package com.huawei.anyoffice.web.h5;

import android.util.Log;

import com.huawei.anyoffice.sdk.ui.SDKWebview2;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageCenter {

	private static MessageCenter instance;
	private static final URI URI_OPEN_CAMERA = URI.create("app://browser/openCamera");
	private static final URI URI_OPEN_ALBUM = URI.create("app://browser/openAlbum");
	private static final URI URI_OPEN_SCHEME = URI.create("app://welink/openSchema");

	private Map<String, IMessageHandler> handles;

	private MessageCenter() {
		handles = new HashMap<String, IMessageHandler>();
		
		registHandler(URI_OPEN_CAMERA.getPath(), new OpenCameraHandler());
		registHandler(URI_OPEN_ALBUM.getPath(), new OpenAlbumHandler());
		registHandler(URI_OPEN_SCHEME.getPath(), new WelinkHandler());
	}

	public static MessageCenter getInstance() {
		if (instance == null) {
			instance = new MessageCenter();
		}
		return instance;
	}

	public void registHandler(String path, IMessageHandler handler) {
		handles.put(path, handler);
	}

	public IMessageHandler getHandler(String key) {
		return handles.get(key);
	}
	
	public void onMessage(SDKWebview2 webView, String msg) {
		try {
			JSONObject jsonMsg = new JSONObject(msg);
			dispatchMessage(webView, jsonMsg);
		} catch (JSONException | IllegalArgumentException e) {
			Log.d("MessageCenter", "~ message dropped: " + e);
		}
	}
	
	private void dispatchMessage(SDKWebview2 webView, JSONObject msg) {
		URI msgURI = URI.create(msg.optString("uri"));
		Log.d("MessageCenter", "~" + msgURI.toString());
		IMessageHandler handler = handles.get(msgURI.getPath());
		if (handler != null) {
			handler.handleReq(webView, msg);
		} else {
			Log.d("MessageCenter", "~ handler = null");
		}
	}

}
