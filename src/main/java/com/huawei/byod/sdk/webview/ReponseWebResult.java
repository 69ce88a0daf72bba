/*
 * Holds the four string fields of a decrypted server reply, filled only through getReponseResult.
 */
package com.huawei.byod.sdk.webview;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资产登记服务解密后的应答：msgcode、action、resultDesc、apendData。
 */
public class ReponseWebResult {
	private String msgcode;
	private String action;
	private String resultDesc;
	private String apendData;

	/**
	 * Works as a factory: the receiver is left unchanged and a new object is returned. optString
	 * turns missing keys into "", so a parsed result never holds null. Malformed JSON throws
	 * JSONException.
	 */
	public ReponseWebResult getReponseResult(String reponseStr) throws JSONException {
		JSONObject json = new JSONObject(reponseStr);
		ReponseWebResult result = new ReponseWebResult();
		result.msgcode = json.optString("msgcode");
		result.action = json.optString("action");
		result.resultDesc = json.optString("resultDesc");
		result.apendData = json.optString("apendData");
		return result;
	}

	public String getMsgcode() {
		return msgcode;
	}

	public String getAction() {
		return action;
	}

	public String getResultDesc() {
		return resultDesc;
	}

	public String getApendData() {
		return apendData;
	}
}
