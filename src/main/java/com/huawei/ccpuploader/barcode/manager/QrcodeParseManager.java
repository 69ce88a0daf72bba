/*
 * Turns the text of a scanned QR code into a QrcodeBean and, given a non-null listener, reports
 * the outcome through exactly one of the two IQrcodeResultListener callbacks. getQrcodeResult
 * validates the input and stores the listener in a field of the shared singleton.
 * parseQrcodeResult then reads that field, so it must only run after the store. Failures are
 * reported as QrcodeConstant ids: unknown error for empty text, not-ours error for text that fails
 * a cheap substring check, and format error for invalid JSON or a missing "P" key.
 */
package com.huawei.ccpuploader.barcode.manager;

import android.text.TextUtils;
import android.util.Log;

import com.huawei.ccpuploader.constant.QrcodeConstant;
import com.huawei.ccpuploader.uploader.entity.QrcodeBean;
import com.huawei.ccpuploader.utils.LogTools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于二维码绑定的数据格式封装
 */
public class QrcodeParseManager {
    private static final String TAG = QrcodeParseManager.class.getSimpleName();
    private static QrcodeParseManager INSTANCE = new QrcodeParseManager();

    public static QrcodeParseManager getInstance() {
        return INSTANCE;
    }

    private QrcodeParseManager() {
    }

    private IQrcodeResultListener mIQrcodeResultListener;

    /**
     * @param qrcodeResult:这个是二维码的扫码结果
     * @param iQrcodeResultListener
     */
    public void getQrcodeResult(String qrcodeResult, IQrcodeResultListener iQrcodeResultListener) {
        // A null listener ends the call silently, because there is nothing to report to.
        if (iQrcodeResultListener == null) {
            Log.e(TAG, TAG + " getQrcodeResult iQrcodeResultListener is null.");
            return;
        }

        mIQrcodeResultListener = iQrcodeResultListener;
        if (TextUtils.isEmpty(qrcodeResult)) {
            Log.e(TAG, TAG + " getQrcodeResult qrcodeResult is null.");
            //2003: 扫码结果为空
            mIQrcodeResultListener.onCallBackFail(QrcodeConstant.QRCODE_TYPE_UNKNOW_ERROR);
            return;
        }

        parseQrcodeResult(qrcodeResult);
    }

    /**
     * @param qrcodeContent
     */
    private void parseQrcodeResult(String qrcodeContent) {
        if (TextUtils.isEmpty(qrcodeContent)) {
            Log.e(TAG, TAG + " getQrcodeResult qrcodeContent is null.");
            mIQrcodeResultListener.onCallBackFail(QrcodeConstant.QRCODE_TYPE_UNKNOW_ERROR);
            return;
        }
        //如果不识别 就是其他二维码，提示二维码无效
        if (!(qrcodeContent.contains("uniqueID") && qrcodeContent.contains("{"))) {
            mIQrcodeResultListener.onCallBackFail(QrcodeConstant.QRCODE_TYPE_NOT_CCPUPLOADER_ERROR);
            return;
        }
        JSONObject jsonObject;
        try {
            //解析成JSONObject
            jsonObject = new JSONObject(qrcodeContent);

            //实例化Bean将解析到的数据封装
            QrcodeBean qrcodeBean = new QrcodeBean();

            //二维码值
            String uniqueID = jsonObject.optString("uniqueID");
            // uniqueID and UID are read before the "P" check and default to empty strings when
            // absent. They are not validated.
            qrcodeBean.setUniqueID(uniqueID);
            //UID就是uniportalID
            String uniportalID = jsonObject.optString("UID");
            qrcodeBean.setUniportalID(uniportalID);

            //如果没有P节点 就是其他的二维码，提示二维码格式无效
            if (!jsonObject.has("P")) {
                mIQrcodeResultListener.onCallBackFail(QrcodeConstant.QRCODE_TYPE_FORMAT_ERROR);
                LogTools.i(TAG + " parseQrcodeResult result not P.");
                Log.i(TAG, "parseQrcodeResult result not P.");
                return;
            }

            //解析P字段
            String fileName = jsonObject.optString("P");
            qrcodeBean.setFileName(fileName);

            //上传类型
            String uploadType = jsonObject.optString("T");
            qrcodeBean.setUploadType(uploadType);

            //如果之前的操作都没走失败的流程到这里成功
            mIQrcodeResultListener.onCallBackSuccess(qrcodeBean);
        } catch (JSONException e) {
            e.printStackTrace();
            //走到异常说明扫的就是其他二维码
            Log.e(TAG, TAG + "---> parseQrcodeResult JSONException.");
            mIQrcodeResultListener.onCallBackFail(QrcodeConstant.QRCODE_TYPE_FORMAT_ERROR);
        }
    }


    /**
     * 二维码解析结果监听器，只会走错误回调或者成功回调其中的一个方法
     */
    public interface IQrcodeResultListener {

        /**
         * 二维码解析成功
         *
         * @param qrcodeBean
         */
        void onCallBackSuccess(QrcodeBean qrcodeBean);

        /**
         * 二维码解析失败
         *
         * @param reasonId:原因Id
         */
        void onCallBackFail(int reasonId);
    }
}
