package com.huawei.hae.mcloud.bundle.base.download;

import com.huawei.hae.mcloud.bundle.base.common.Callback;
import com.huawei.hae.mcloud.bundle.base.common.Progress;
import com.huawei.hae.mcloud.bundle.base.download.model.DownloadInfo;

/**
 * 下载回调：成功时带下载信息，失败时带响应码（-1请求异常，-2已暂停或已取消）和消息，进度为百分比。
 * 都在主线程回调
 */
public interface DownloadCallback extends Callback<DownloadInfo>, Progress {
}
