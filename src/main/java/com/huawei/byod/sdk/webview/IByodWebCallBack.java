/*
 * Listener for a single report request; ByodManager leaves onPrepare empty.
 */
package com.huawei.byod.sdk.webview;

/**
 * 上报请求的回调，在发送请求的子线程上调用。
 */
public interface IByodWebCallBack {
	void onPrepare();

	void onSuccess(ReponseWebResult result);

	void onFailed(Exception e);
}
