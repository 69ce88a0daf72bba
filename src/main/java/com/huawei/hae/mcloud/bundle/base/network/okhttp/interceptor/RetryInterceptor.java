/*
 * Retries a request whose call fails with SocketTimeoutException, up to MAX_RETRY_COUNT times.
 * Each retry calls intercept again after a 100 ms pause. Other IOExceptions pass straight out. If
 * the network is gone when a timeout happens, a local CODE_NO_NETWORK response is returned instead
 * of retrying.
 */
package com.huawei.hae.mcloud.bundle.base.network.okhttp.interceptor;

import com.huawei.hae.mcloud.bundle.base.network.NetworkConstants;
import com.huawei.hae.mcloud.bundle.base.util.NetUtils;
import com.huawei.hae.mcloud.bundle.log.MLog;

import java.io.IOException;
import java.net.SocketTimeoutException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 重试拦截器
 * 备注: 对socket超时进行重试
 */

public class RetryInterceptor implements Interceptor {

    /**
     * This counter belongs to the interceptor, not to each request. Any successful proceed, the
     * last timeout and a missing network reset it to 0.
     */
    private int retryCount;
    private final int maxRetry = NetworkConstants.MAX_RETRY_COUNT;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response;
        Request request = chain.request();
        MLog.d("Network", "retryCount:" + retryCount);
        try {
            response = chain.proceed(request);
            retryCount = 0;
        } catch (SocketTimeoutException ste) {
            response = retry(chain, ste);
        }
        return response;
    }

    private Response retry(Chain chain, IOException ste) throws IOException {
        // Example with maxRetry 2: the first two timeouts raise the count to 1 and then 2, each
        // followed by a retry. The third timeout finds 2 ≥ 2, resets the count and rethrows, so
        // three attempts are made in all.
        if (retryCount >= maxRetry) {
            retryCount = 0;
            throw ste;
        }
        retryCount++;
        Response response;
        if (NetUtils.isAvailableNetwork()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                MLog.w("Network", "", e);
            }
            // Recursion: a further timeout is caught in intercept and lands back here, so each
            // retry adds one stack level.
            response = intercept(chain);
        } else {
            retryCount = 0;
            response = new Response.Builder()
                    .request(chain.request())
                    .protocol(chain.connection() != null ? chain.connection().protocol() : Protocol.HTTP_1_1)
                    .code(NetworkConstants.CODE_NO_NETWORK)
                    .body(ResponseBody.create(MediaType.parse("application/text; charset=utf-8"), "no network."))
                    .build();
        }
        return response;
    }
}
