package com.huawei.hae.mcloud.bundle.base.network.callback;

import java.util.Map;

import okhttp3.Response;

/**
 * 异步请求的回调：成功时带响应头和解析后的结果，失败时带响应码（或10001无网络、1000 cookie失效、-1请求异常、
 * -2已取消）和消息
 *
 * @param <T> 结果类型
 */
public abstract class NetworkCallback<T> {

    /**
     * 回调是否在主线程执行，默认是
     */
    public boolean isMainThread() {
        return true;
    }

    /**
     * Turns a 2xx response into the result; runs on the network thread.
     */
    public abstract T parseNetworkResponse(Response response) throws Exception;

    public abstract void onSuccess(Map<String, String> headers, T result);

    public abstract void onFailure(int code, String message);
}
