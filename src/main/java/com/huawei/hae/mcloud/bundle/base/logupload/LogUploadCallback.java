package com.huawei.hae.mcloud.bundle.base.logupload;

import com.huawei.hae.mcloud.bundle.base.common.Callback;

/**
 * 日志上传的回调：全部成功时onSuccess，否则onFailure(27003, 各文件的结果)
 */
public interface LogUploadCallback extends Callback<String> {
}
