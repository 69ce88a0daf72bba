/*
 * Single-method callback that reports progress as one integer percentage.
 */
package com.huawei.hae.mcloud.bundle.base.common;

/**
 * 进度回调，progress为百分比
 */
public interface Progress {

    void onProgress(int progress);
}
