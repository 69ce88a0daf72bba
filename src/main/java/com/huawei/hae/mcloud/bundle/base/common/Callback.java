package com.huawei.hae.mcloud.bundle.base.common;

/**
 * 结果回调
 *
 * @param <T> 成功时的结果类型
 */
public interface Callback<T> {

    void onSuccess(T result);

    void onFailure(int code, String message);
}
