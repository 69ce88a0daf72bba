/*
 * Implementations pair a request coming from a page with the result that is later sent back to it.
 */
package com.huawei.anyoffice.web.h5;

import com.huawei.anyoffice.sdk.ui.SDKWebview2;

import org.json.JSONObject;

/**
 * 处理网页经JS桥发来的一类消息：handleReq处理请求，handleRsp把结果回调给网页。
 */
public interface IMessageHandler {
	void handleReq(SDKWebview2 webView, JSONObject message);

	void handleRsp(Object result);
}
