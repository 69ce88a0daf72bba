/*
 * Passes the body stream to onSuccess without reading or buffering it, so large bodies are not
 * held in memory, but it must be read before onSuccess returns.
 */
package com.huawei.hae.mcloud.bundle.base.network.callback;

import java.io.InputStream;

import okhttp3.Response;

/**
 * 结果为响应体输入流的回调。流在onSuccess返回后关闭；onSuccess读取网络流，所以在网络线程回调
 */
public abstract class InputStreamCallback extends NetworkCallback<InputStream> {

    @Override
    public boolean isMainThread() {
        return false;
    }

    @Override
    public InputStream parseNetworkResponse(Response response) {
        return response.body().byteStream();
    }
}
