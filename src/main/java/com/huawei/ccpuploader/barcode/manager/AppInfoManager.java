/*
 * Parses a server JSON reply into an AppBaseInfos object and hands it to a caller-supplied
 * listener. The single shared instance keeps the most recent listener in a field, so each call to
 * getAppBaseInfo replaces it, and only that listener hears the result. A "200" responseCode fills
 * the bean from responseData and triggers onSuccess. Any other non-empty code triggers onFail with
 * responseDesc. Unparseable JSON triggers onFail with SERVER_APPINFO_FORMAT_ERROR.
 */
package com.huawei.ccpuploader.barcode.manager;

import android.text.TextUtils;
import android.util.Log;

import com.huawei.ccpuploader.uploader.entity.AppBaseInfos;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于服务器返回的数据格式封装
 */
public class AppInfoManager {
    private static final String TAG = AppInfoManager.class.getSimpleName();
    /**
     * Created eagerly when the class loads, and the private constructor keeps it the only
     * instance.
     */
    private static AppInfoManager INSTANCE = new AppInfoManager();

    public static AppInfoManager getInstance() {
        return INSTANCE;
    }

    private AppInfoManager() {
    }

    private IAppBaseInfoListener mIAppBaseInfoListener;

    /**
     * @param appInfoStr:接口返回的
     * @param iAppBaseInfoListener
     */
    public void getAppBaseInfo(String appInfoStr, IAppBaseInfoListener iAppBaseInfoListener) {
        Log.i(TAG, "getAppBaseInfo.");
        // With a null listener or empty input, the method returns before parsing and no callback
        // of any kind fires.
        if (iAppBaseInfoListener == null) {
            Log.e(TAG, "getAppBaseInfo iAppBaseInfoListener is null.");
            return;
        }
        if (TextUtils.isEmpty(appInfoStr)) {
            Log.e(TAG, "getAppBaseInfo appInfoStr is null.");
            return;
        }
        mIAppBaseInfoListener = iAppBaseInfoListener;

        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(appInfoStr);
            //服务器响应的Code
            String responseCode = jsonObject.optString("responseCode");
            Log.i(TAG, "getAppBaseInfo from server responseCode---->" + responseCode);
            //服务器响应的Desc
            String responseDesc = jsonObject.optString("responseDesc");
            Log.i(TAG, "getAppBaseInfo from server responseDesc---->" + responseDesc);
            // A missing or empty responseCode also ends the call without invoking onSuccess or
            // onFail.
            if (TextUtils.isEmpty(responseCode)) {
                return;
            }
            //取出 responseData 对象
            JSONObject jsonObjectData = jsonObject.optJSONObject("responseData");
            //判断服务器是否响应成功
            if (responseCode.equals("200")) {
                //实例化bean 设置值
                AppBaseInfos appBaseInfos = new AppBaseInfos();
                appBaseInfos.setBizCode(jsonObjectData.optString("bizCode"));//查得编码
                // optInt yields 0 when the key is absent or not numeric, so picCount and picSize
                // fall back to 0. optString yields an empty string for a missing bizCode or
                // verifyFlag.
                appBaseInfos.setPicCount(jsonObjectData.optInt("picCount"));//支持的图片路数
                appBaseInfos.setPicSize(jsonObjectData.optInt("picSize"));//图片的大小
                appBaseInfos.setVerifyFlag(jsonObjectData.optString("verifyFlag"));//是否验签
                mIAppBaseInfoListener.onSuccess(appBaseInfos);
            } else {
                mIAppBaseInfoListener.onFail(jsonObject.optString("responseDesc"));//失败提示语
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "getAppBaseInfo JSONException.");
            mIAppBaseInfoListener.onFail(SERVER_APPINFO_FORMAT_ERROR);
        }
    }

    public static final String SERVER_APPINFO_FORMAT_ERROR = "server appinfo format error";
    public static final String APP_VERIFY_FLAG_Y = "Y";
    public static final String APP_VERIFY_FLAG_N = "N";

    public interface IAppBaseInfoListener {
        /**
         * 获取AppBaseInfo成功
         *
         * @param appBaseInfos
         */
        void onSuccess(AppBaseInfos appBaseInfos);

        /**
         * 获取AppBaseInfo失败,
         * 不设置类型值，给出提示语
         *
         * @param reason
         */
        void onFail(String reason);
    }
}
