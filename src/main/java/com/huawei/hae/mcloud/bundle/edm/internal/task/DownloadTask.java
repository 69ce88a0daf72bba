/*
 * Downloads an EDM document through Lark.download and relays the outcome to an EDMCallback.
 * performRequest first builds the target URL, whose last path segment is the document query (id,
 * version, sub type, thumbnail size) encrypted with the library's secret key. It also builds a
 * parameter map holding the HTTP headers, the save file name and the folder. Success, failure and
 * progress from the download are forwarded through Utils, and a BaseException raised while
 * preparing or starting the download becomes a failure callback instead of propagating.
 */
package com.huawei.hae.mcloud.bundle.edm.internal.task;

import android.text.TextUtils;

import com.huawei.hae.mcloud.bundle.base.Lark;
import com.huawei.hae.mcloud.bundle.base.common.BaseException;
import com.huawei.hae.mcloud.bundle.base.common.Callback;
import com.huawei.hae.mcloud.bundle.base.common.Progress;
import com.huawei.hae.mcloud.bundle.base.common.Request;
import com.huawei.hae.mcloud.bundle.base.common.Task;
import com.huawei.hae.mcloud.bundle.base.download.DownloadCallback;
import com.huawei.hae.mcloud.bundle.base.download.model.DownloadInfo;
import com.huawei.hae.mcloud.bundle.base.network.NetworkConstants;
import com.huawei.hae.mcloud.bundle.base.util.AppUtils;
import com.huawei.hae.mcloud.bundle.base.util.StringUtils;
import com.huawei.hae.mcloud.bundle.edm.EDMCallback;
import com.huawei.hae.mcloud.bundle.edm.EDMResult;
import com.huawei.hae.mcloud.bundle.edm.internal.EdmAESHelper;
import com.huawei.hae.mcloud.bundle.edm.internal.EdmInfoManager;
import com.huawei.hae.mcloud.bundle.edm.internal.LogUtils;
import com.huawei.hae.mcloud.bundle.edm.internal.Utils;

import java.util.HashMap;
import java.util.Map;

public class DownloadTask implements Task {

    /**
     * The callback is cast to EDMCallback on every path, so callers must pass one or a
     * ClassCastException follows.
     */
    @Override
    public void performRequest(final Request request, final Callback callback, Progress progress) {
        try {
            Lark.download(getDownloadUrl(request), getDownloadParams(request), new DownloadCallback() {
                @Override
                public void onSuccess(DownloadInfo downloadInfo) {
                    // The result echoes whatever the request's docId and docVersion headers hold,
                    // next to the saved path and file name reported by the download.
                    Utils.success((EDMCallback) callback, new EDMResult(request.header("docId"),
                            request.header("docVersion"), downloadInfo.getSavePath(),
                            downloadInfo.getFileName()));
                }

                @Override
                public void onFailure(int code, String result) {
                    Utils.fail((EDMCallback) callback, code, result);
                }

                @Override
                public void onProgress(int progress) {
                    Utils.progress((EDMCallback) callback, progress);
                }
            });
        } catch (BaseException e) {
            LogUtils.w(e);
            Utils.fail((EDMCallback) callback, e.code, e.getMessage());
        }

    }

    private String getDownloadUrl(Request request) throws BaseException {
        Map<String, String> map = new HashMap<>();
        map.put("docId", request.header("docId"));
        String docVersion = request.header("docVersion");
        // docVersion is left out of the query when empty, while docId, subType and thumbSize are
        // put unconditionally.
        if (!StringUtils.isEmpty(docVersion)) {
            map.put("docVersion", docVersion);
        }
        map.put("subType", request.header("subType"));
        map.put("thumbSize", request.header("thumbSize"));

        String lib = request.header("docLib");
        // The encrypted query is appended as one extra path segment, so a base URL ".../files"
        // becomes ".../files/<ciphertext>".
        return getUrl(lib, request) + "/" + EdmAESHelper.encrypt(
                EdmInfoManager.getInstance().getEdmSecretKey(lib), Utils.map2String(map));
    }

    private String getUrl(String lib, Request request) throws BaseException {
        String url = request.url();
        String finalSite = request.header("finalSite");
        String isHttps = request.header("isHttps");
        // The host is swapped only when a finalSite header is present; otherwise the request URL
        // is used as is.
        if (!TextUtils.isEmpty(finalSite)) {
            String host = EdmInfoManager.getInstance().getEdmHost(lib, finalSite,
                    "true".equalsIgnoreCase(isHttps));
            if (!url.startsWith(host)) {
                // When the URL is not already on the site's host, only its last segment survives:
                // URL ".../a/b/get" with host H becomes H + "/get".
                url = host + url.substring(url.lastIndexOf("/"));
            }
        }
        return url;
    }

    private Map<String, Object> getDownloadParams(Request request) {
        Map<String, Object> map = new HashMap<>();

        Map<String, String> headers = new HashMap<>();
        headers.put("Hw-Imei-Number", AppUtils.getDeviceId());
        headers.put("version", "V1");
        headers.put("Cache-Control", NetworkConstants.CACHE_CONTROL_FORCE_NETWORK);
        headers.put("taskId", request.header("taskId"));
        headers.put("EDM-Token", request.header("EDM-Token"));
        // The HTTP headers travel nested under the "header" key, next to the file name, the folder
        // taken from the folderPath header, and needCookie set to true.
        map.put("header", headers);

        map.put("fileName", request.header("fileName"));
        map.put("path", request.header("folderPath"));
        map.put("needCookie", true);
        return map;
    }

}
