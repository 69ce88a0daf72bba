/*
 * Callback for byte-level upload progress: bytes written so far and the total.
 */
package com.huawei.hae.mcloud.bundle.base.network;

/**
 * 请求体的上传进度：已写出的字节数和总字节数（未知时为-1）
 */
public interface NetworkProgress {

    void onProgress(long progress, long total);
}
