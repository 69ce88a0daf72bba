/*
 * Plain holder filled by NetworkSync.execute; code keeps its default until a response arrives.
 */
package com.huawei.hae.mcloud.bundle.base.network;

/**
 * 同步请求的结果：响应码，成功（2xx）时解析出的结果，失败时的异常
 *
 * @param <T> 结果类型
 */
public class NetworkResponse<T> {

    public int code = NetworkConstants.DEFAULT_RESPONSE_CODE;

    public T result;

    public Exception exception;
}
