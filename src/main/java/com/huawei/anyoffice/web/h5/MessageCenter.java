/*
 * Parses JSON messages from an SDKWebview2 and routes each to an IMessageHandler chosen by the
 * path of its "uri" field. The lazily created singleton registers the camera, album and
 * open-schema handlers at construction; a handler added later with registerHandler replaces any
 * earlier one on the same path.
 */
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

	private Map<String, IMessageHandler> handlers;

	private MessageCenter() {
		handlers = new HashMap<String, IMessageHandler>();
		
		registerHandler(URI_OPEN_CAMERA.getPath(), new OpenCameraHandler());
		registerHandler(URI_OPEN_ALBUM.getPath(), new OpenAlbumHandler());
		registerHandler(URI_OPEN_SCHEME.getPath(), new WelinkHandler());
	}

	public static MessageCenter getInstance() {
		if (instance == null) {
			instance = new MessageCenter();
		}
		return instance;
	}

	public void registerHandler(String path, IMessageHandler handler) {
		handlers.put(path, handler);
	}

	public IMessageHandler getHandler(String key) {
		return handlers.get(key);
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
		IMessageHandler handler = handlers.get(msgURI.getPath());
		if (handler != null) {
			handler.handleReq(webView, msg);
		} else {
			Log.d("MessageCenter", "~ handler = null");
		}
	}

}
