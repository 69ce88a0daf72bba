/*
 * Generic single-method callback that receives an integer result code and a typed result.
 */
package com.huawei.hae.mcloud.rt.mbus.access;

/**
 * 子包连接与异步调用的回调，resultCode为0表示成功
 */
public interface CallbackEx<T> {
    void callResult(int resultCode, T result);
}
