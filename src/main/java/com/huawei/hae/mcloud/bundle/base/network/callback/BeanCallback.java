/*
 * Parses a successful response's body text as JSON into the class given at construction, with a
 * new Gson per call. A parse exception makes OkHttpHelper report onFailure with its default code.
 */
package com.huawei.hae.mcloud.bundle.base.network.callback;

import com.google.gson.Gson;

import okhttp3.Response;

/**
 * 结果为java对象的回调：响应体按JSON解析成构造时给出的类型，空响应体得到null
 *
 * @param <T> 结果类型
 */
public abstract class BeanCallback<T> extends NetworkCallback<T> {

    private final Class<T> mClass;

    public BeanCallback(Class<T> clazz) {
        mClass = clazz;
    }

    @Override
    public T parseNetworkResponse(Response response) throws Exception {
        return new Gson().fromJson(response.body().string(), mClass);
    }
}
