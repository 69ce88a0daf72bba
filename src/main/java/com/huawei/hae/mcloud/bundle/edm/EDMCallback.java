package com.huawei.hae.mcloud.bundle.edm;

import com.huawei.hae.mcloud.bundle.base.common.Callback;
import com.huawei.hae.mcloud.bundle.base.common.Progress;

/**
 * 单个文件上传、下载的回调，在主线程回调
 */
public interface EDMCallback extends Callback<EDMResult>, Progress {
}
