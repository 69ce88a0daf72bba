/*
 * Callback contract for multi-file uploads: onSuccess and onFailure fire once per file, onProgress
 * reports the overall percentage, and onResult fires once at the end.
 */
package com.huawei.hae.mcloud.bundle.edm;

import java.util.List;

/**
 * 多文件上传的回调，在主线程回调：每个文件成功或失败各回调一次，全部结束（或暂停、取消）时回调onResult
 */
public interface EDMResultsCallback {

    /**
     * 全部文件的上传进度（百分比）
     */
    void onProgress(int progress);

    void onSuccess(EDMResult result);

    void onFailure(FailedDetails details);

    /**
     * code为200（全部成功，failed为null）或14004（有失败的文件）；参数错误时为14001，两个列表为null
     */
    void onResult(int code, String msg, List<FailedDetails> failed, List<EDMResult> results);
}
