/*
 * Interprets the server's reply to a QR code binding request and reports it as a bare success or a
 * failure reason string. On each call the singleton stores the caller's listener in a field and
 * then maps responseCode. "200" calls onSuccess, and "4000" calls onFail with responseData.cause,
 * or with responseDesc when there is no cause. Any other non-empty code calls onFail with
 * SERVER_RESPON_EXCEPTION_ERROR. An empty code is treated as a server exception too, while a body
 * that is not JSON yields SERVER_DATA_FORMAT_ERROR.
 */
package com.huawei.ccpuploader.barcode.manager;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 二维码绑定服务器结果的判断
 */
public class QrcodeStatusManager {
    private static final String TAG = QrcodeStatusManager.class.getSimpleName();
    private static QrcodeStatusManager INSTANCE = new QrcodeStatusManager();

    public static QrcodeStatusManager getInstance() {
        return INSTANCE;
    }

    private QrcodeStatusManager() {
    }

    private IQrcodeStatusManager mIQrcodeStatusManager;

    /**
     * @param serverAppInfoStr
     * @param iQrcodeStatusManager
     */
    public void getQrcodeStatus(String serverAppInfoStr, IQrcodeStatusManager iQrcodeStatusManager) {
        Log.i(TAG, "getQrcodeStatus.");
        // When the listener is null or the string is empty, the method returns before storing the
        // listener, and no callback fires.
        if (iQrcodeStatusManager == null) {
            Log.e(TAG, "getQrcodeStatus iQrcodeStatusManager is null.");
            return;
        }
        if (TextUtils.isEmpty(serverAppInfoStr)) {
            Log.e(TAG, "getQrcodeStatus serverAppInfoStr is null.");
            return;
        }
        mIQrcodeStatusManager = iQrcodeStatusManager;

        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(serverAppInfoStr);
            //服务器响应的Code
            String responseCode = jsonObject.optString("responseCode");
            Log.i(TAG, "getQrcodeStatus from server responseCode---->" + responseCode);
            //服务器响应的Desc
            String responseDesc = jsonObject.optString("responseDesc");
            Log.i(TAG, "getQrcodeStatus from server responseDesc---->" + responseDesc);
            // Unlike AppInfoManager, an empty or missing code here still reports a failure instead
            // of returning silently.
            if (TextUtils.isEmpty(responseCode)) {
                //如果没有responseCode,就是服务器异常
                mIQrcodeStatusManager.onFail(SERVER_RESPON_EXCEPTION_ERROR);
                return;
            }
            //取出 responseData 对象
            JSONObject jsonObjectData = jsonObject.optJSONObject("responseData");
            //判断服务器是否响应成功
            if (responseCode.equals("200")) {
                //服务器成功返回包，回调onSuccess
                mIQrcodeStatusManager.onSuccess();
            } else if (responseCode.equals("4000")) {
                //code码是4000的应该是接口逻辑处理部分错误,走到这可能会有多种原因：
                if (jsonObjectData != null && jsonObjectData.has("cause")) {
                    // For example, {"responseCode":"4000","responseData":{"cause":"expiry"}}
                    // reports "expiry" to onFail.
                    Log.i(TAG, "getQrcodeStatus jsonObjectData have cause.");
                    //如果有cause属性,直接取值
                    mIQrcodeStatusManager.onFail(jsonObjectData.optString("cause"));
                } else {
                    //如果没有cause属性,走responseDesc
                    Log.i(TAG, "getQrcodeStatus jsonObjectData have not cause.");
                    // Reached when responseData is absent, so optJSONObject returned null, or when
                    // it lacks "cause". For example, {"responseCode":"4000","responseDesc":"busy"}
                    // reports "busy".
                    mIQrcodeStatusManager.onFail(jsonObject.optString("responseDesc"));
                }
            } else {
                //非200和4000都属于服务器异常
                mIQrcodeStatusManager.onFail(SERVER_RESPON_EXCEPTION_ERROR);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "getQrcodeStatus JSONException.");
            // Only the JSONObject constructor can throw here, since every field read uses opt
            // methods that return defaults instead of throwing.
            mIQrcodeStatusManager.onFail(SERVER_DATA_FORMAT_ERROR);
        }
    }

    /**
     * 二维码过期描述
     */
    public static final String QRCODE_STATUS_EXPIRY = "expiry";
    public static final String QRCODE_STATUS_END = "end";
    /**
     * 没有查到对应二维码的描述
     */
    public static final String QRCODE_STATUS_NOTFOUND = "notFound";
    /**
     * 服务器返回异常描述
     */
    public static final String SERVER_RESPON_EXCEPTION_ERROR = "server respon exception error";
    /**
     * 服务器数据异常描述
     */
    public static final String SERVER_DATA_FORMAT_ERROR = "server data format error";

    /**
     * Implementations receive exactly one call for each request that passes the input checks.
     */
    public interface IQrcodeStatusManager {
        void onSuccess();

        void onFail(String reason);
    }
}
