/*
 * Asynchronous task contract: the result comes through the callback, progress through Progress.
 */
package com.huawei.hae.mcloud.bundle.base.common;

/**
 * 异步任务：结果通过callback返回，进度通过progress返回
 */
public interface Task {

    void performRequest(Request request, Callback callback, Progress progress);
}
