/*
 * Reads the whole successful body as text. An I/O error while reading is reported through
 * onFailure by OkHttpHelper.
 */
package com.huawei.hae.mcloud.bundle.base.network.callback;

import okhttp3.Response;

/**
 * 结果为响应体字符串的回调
 */
public abstract class StringCallback extends NetworkCallback<String> {

    @Override
    public String parseNetworkResponse(Response response) throws Exception {
        return response.body().string();
    }
}
