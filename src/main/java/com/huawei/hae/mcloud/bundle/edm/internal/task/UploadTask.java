/*
 * Uploads one block of a file to EDM with a blocking call and returns the server's decrypted reply
 * as an UploadResult. Each task is built for a single FileBlock: the block's offset, length, type
 * and checksum go into the request headers alongside document metadata. The same block is read in
 * onProgress, which the network layer calls during the transfer, so progress is reported as a
 * share of the whole file. The library's secret key both encrypts the outgoing header payloads and
 * decrypts the response body.
 */
package com.huawei.hae.mcloud.bundle.edm.internal.task;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.huawei.hae.mcloud.bundle.base.common.BaseException;
import com.huawei.hae.mcloud.bundle.base.common.Request;
import com.huawei.hae.mcloud.bundle.base.common.TaskSync;
import com.huawei.hae.mcloud.bundle.base.network.Network;
import com.huawei.hae.mcloud.bundle.base.network.NetworkProgress;
import com.huawei.hae.mcloud.bundle.base.network.NetworkResponse;
import com.huawei.hae.mcloud.bundle.base.util.AppUtils;
import com.huawei.hae.mcloud.bundle.edm.EDMCallback;
import com.huawei.hae.mcloud.bundle.edm.internal.BlockManager;
import com.huawei.hae.mcloud.bundle.edm.internal.EdmAESHelper;
import com.huawei.hae.mcloud.bundle.edm.internal.EdmInfoManager;
import com.huawei.hae.mcloud.bundle.edm.internal.LogUtils;
import com.huawei.hae.mcloud.bundle.edm.internal.Utils;
import com.huawei.hae.mcloud.bundle.edm.internal.entity.FileBlock;
import com.huawei.hae.mcloud.bundle.edm.internal.entity.UploadResult;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UploadTask implements TaskSync<UploadResult>, NetworkProgress {

    private FileBlock mFileBlock;
    private EDMCallback mCallback;

    public UploadTask(FileBlock fileBlock, EDMCallback callback) {
        this.mFileBlock = fileBlock;
        this.mCallback = callback;
    }

    @Override
    public UploadResult performRequest(Request request) throws BaseException {
        String lib = request.header("docLib");

        NetworkResponse<String> result = Network.upload(getUrl(lib, request), getHeaders(lib, request),
                getFile(request), this);

        // Any 2xx status is accepted: 201 / 100 is 2, while 304 gives 3 and throws with the
        // network exception.
        if (result.code / 100 != 2) {
            throw new BaseException(result.code, result.exception);
        }
        // Only JsonSyntaxException is caught here and rewrapped as a BaseException carrying the
        // HTTP code; other failures from decryption propagate unchanged.
        try {
            String json = EdmAESHelper.decrypt(
                    EdmInfoManager.getInstance().getEdmSecretKey(lib), result.result);
            return new Gson().fromJson(json, UploadResult.class);
        } catch (JsonSyntaxException e) {
            LogUtils.w(e);
            throw new BaseException(result.code, e);
        }
    }

    @Override
    public void onProgress(long progress, long total) {
        if (mCallback != null) {
            // The block's offset is added so the percentage spans the whole file: offset 500, 250
            // bytes sent and a file size of 1000 give (750 * 100) / 1000 = 75. The 100L keeps the
            // multiplication in long arithmetic.
            Utils.progress(mCallback, (int) ((mFileBlock.offset + progress) * 100L / mFileBlock.fileSize));
        }
    }

    private File getFile(Request request) {
        return new File(request.header("fullPath"));
    }

    /**
     * Applies the same rewrite as the download URL: with a finalSite header and a URL not on that
     * site's host, only the URL's last segment is kept and appended to the host.
     */
    private String getUrl(String lib, Request request) throws BaseException {
        String url = request.url();
        String finalSite = request.header("finalSite");
        String isHttps = request.header("isHttps");
        if (!TextUtils.isEmpty(finalSite)) {
            String host = EdmInfoManager.getInstance().getEdmHost(lib, finalSite,
                    "true".equalsIgnoreCase(isHttps));
            if (!url.startsWith(host)) {
                url = host + url.substring(url.lastIndexOf("/"));
            }
        }
        return url;
    }

    // EDM-BIZ and EDM-CTL are sent AES-encrypted with the library's secret key
    private Map<String, String> getHeaders(String lib, Request request) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Hw-Imei-Number", AppUtils.getDeviceId());
        headers.put("version", "V1");
        headers.put("EDM-Token", request.header("EDM-Token"));

        // Plain offset and length headers are sent only when BlockManager.only is false for this
        // block; the encrypted EDM-CTL payload carries them either way.
        if (!BlockManager.only(mFileBlock)) {
            headers.put("offset", String.valueOf(mFileBlock.offset));
            headers.put("length", String.valueOf(mFileBlock.length));
        }

        Map<String, String> bizMap = new HashMap<>();
        bizMap.put("docType", request.header("docType"));
        bizMap.put("docName", Utils.getFileName(request));

        // docId and finalSite enter the business payload only when non-empty, so an upload without
        // a docId sends no such key.
        String docId = request.header("docId");
        if (!TextUtils.isEmpty(docId)) {
            bizMap.put("docId", docId);
        }

        String finalSite = request.header("finalSite");
        if (!TextUtils.isEmpty(finalSite)) {
            bizMap.put("finalSite", finalSite);
        }
        headers.put("EDM-BIZ", EdmAESHelper.encrypt(
                EdmInfoManager.getInstance().getEdmSecretKey(lib), Utils.map2String(bizMap)));

        // 文件分块传输信息
        Map<String, Object> ctlMap = new HashMap<>();
        ctlMap.put("type", mFileBlock.type);
        ctlMap.put("offset", mFileBlock.offset);
        ctlMap.put("length", mFileBlock.length);
        ctlMap.put("crc", mFileBlock.crc32);
        if (!TextUtils.isEmpty(mFileBlock.cid)) {
            ctlMap.put("cid", mFileBlock.cid);
        }
        headers.put("EDM-CTL", EdmAESHelper.encrypt(
                EdmInfoManager.getInstance().getEdmSecretKey(lib), Utils.map2String(ctlMap)));

        headers.put("tag", request.header("tag"));
        return headers;
    }
}
