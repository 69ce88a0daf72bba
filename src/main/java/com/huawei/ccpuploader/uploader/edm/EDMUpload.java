/*
 * Uploads a local file through the EDM library after a connectivity check. The file path, a token
 * URL, a document type and fixed library settings go to the library in one string map. The two
 * public upload methods differ only in whether the caller supplies the result and progress
 * callback, and both route to one private method. The token URL and document type are static
 * fields shared by every later upload, so setTokenUrlAndType changes them for the whole process.
 */
package com.huawei.ccpuploader.uploader.edm;

import android.content.Context;

import com.huawei.ccpuploader.utils.LogTools;
import com.huawei.ccpuploader.utils.NetworkTools;
import com.huawei.hae.mcloud.bundle.edm.EDM;
import com.huawei.hae.mcloud.bundle.edm.EDMCallback;
import com.huawei.hae.mcloud.bundle.edm.EDMResult;

import java.util.HashMap;
import java.util.Map;

/**
 * Description：EDM上传文件
 */

public class EDMUpload {
    /**
     * Shared by all uploads and replaced only through setTokenUrlAndType.
     */
    private static String tokenUrl = "http://token-service.example/mcloud/umag/ProxyForText/irmiddle_uat/anonymous/irportal/EN/portal/getToken/1";
    private static String docType = "hw_delivery_ca";

    /**
     * 上传文件接口，默认提供上传回调
     *
     * @param context  上下文
     * @param fullPath 文件路径
     * @return 文件ID
     */
    public static String upload(Context context, String fullPath) {
        String fileID = "";
        // Returns the empty string when the network is unusable, after canConnectivity has already
        // shown a toast saying why.
        if (!NetworkTools.canConnectivity(context)) {
            return fileID;
        }

        // The default callback only logs the result, the failure code and message, or the
        // progress, so it never changes the returned file ID.
        EDMCallback edmCallback = new EDMCallback() {
            @Override
            public void onSuccess(EDMResult edmResult) {
                LogTools.i("EDMUpload--" + edmResult.toString());
            }

            @Override
            public void onFailure(int code, String message) {
                LogTools.i("EDMUpload--" + code + ":" + message);
            }

            @Override
            public void onProgress(int progress) {
                LogTools.i("EDMUpload--" + progress);
            }
        };
        fileID = doUpload(fullPath, edmCallback);
        return fileID;
    }

    /**
     * 上传文件接口，指定回调函数
     *
     * @param context     上下文
     * @param fullPath    文件路径
     * @param edmCallback 上传回调
     * @return 文件ID
     */
    public static String upload(Context context, String fullPath, EDMCallback edmCallback) {
        String fileID = "";
        if (!NetworkTools.canConnectivity(context)) {
            return fileID;
        }

        fileID = doUpload(fullPath, edmCallback);
        return fileID;
    }

    /**
     * 上传文件具体实现方法
     *
     * @param fullPath    文件路径
     * @param edmCallback 上传回调
     * @return 文件ID
     */
    private static String doUpload(String fullPath, EDMCallback edmCallback) {
        LogTools.i("EDMUpload--tokenUrl==" + tokenUrl + "--docType==" + docType);
        Map<String, String> extend = new HashMap<>();
        extend.put("fullPath", fullPath);
        extend.put("tokenUrl", tokenUrl);
        extend.put("docType", docType);
        extend.put("docLib", "ccp");
        extend.put("isHttps", "true");
        // Whatever EDM.upload returns is passed straight back to the caller as the file ID.
        return EDM.upload(extend, edmCallback);
    }

    /**
     * 设置上传文件需要的tokenUrl和文档类型
     *
     * @param url      tokenUrl
     * @param doucType 文档类型
     */
    public static void setTokenUrlAndType(String url, String doucType) {
        tokenUrl = url;
        docType = doucType;
    }
}
