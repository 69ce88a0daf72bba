/*
 * Holds one shared OkHttpClient, built once with a disk cache, timeouts and four interceptors in a
 * fixed order, and runs OkHttpRequests on it either synchronously or asynchronously. In the
 * asynchronous path, non-2xx responses and I/O failures become onFailure with a code and message.
 * 2xx responses are parsed by the callback on the network thread and delivered to onSuccess
 * through the Dispatcher, on the thread chosen for that callback. The response is closed on every
 * asynchronous path, after onSuccess when one runs. cancel matches queued and running calls by
 * their request tag.
 */
package com.huawei.hae.mcloud.bundle.base.network.okhttp;

import com.huawei.hae.mcloud.bundle.base.network.Dispatcher;
import com.huawei.hae.mcloud.bundle.base.network.NetworkConstants;
import com.huawei.hae.mcloud.bundle.base.network.callback.NetworkCallback;
import com.huawei.hae.mcloud.bundle.base.network.okhttp.interceptor.BrotliInterceptor;
import com.huawei.hae.mcloud.bundle.base.network.okhttp.interceptor.CookieInterceptor;
import com.huawei.hae.mcloud.bundle.base.network.okhttp.interceptor.OfflineInterceptor;
import com.huawei.hae.mcloud.bundle.base.network.okhttp.interceptor.RetryInterceptor;
import com.huawei.hae.mcloud.bundle.base.network.okhttp.request.OkHttpRequest;
import com.huawei.hae.mcloud.bundle.base.util.AppUtils;
import com.huawei.hae.mcloud.bundle.log.MLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * 持有唯一的OkHttpClient（缓存、超时、拦截器），执行请求并分发回调
 */
public final class OkHttpHelper {

    /**
     * volatile is needed for the double-checked locking in getInstance, so another thread never
     * sees a partly built helper.
     */
    private static volatile OkHttpHelper sInstance;

    private final OkHttpClient mClient;

    private OkHttpHelper() {
        // The same Cache object is given to the client and to OfflineInterceptor, so both work on
        // one cache directory.
        Cache cache = new Cache(AppUtils.getNetworkCachePath(), NetworkConstants.CACHE_SIZE);
        mClient = new OkHttpClient.Builder()
                .connectTimeout(NetworkConstants.DEFAULT_CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(NetworkConstants.DEFAULT_READ_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(NetworkConstants.DEFAULT_WRITE_TIMEOUT, TimeUnit.SECONDS)
                .cache(cache)
                // first: it reads the needCookie header, which CookieInterceptor takes off
                .addInterceptor(new OfflineInterceptor(cache))
                .addInterceptor(new CookieInterceptor())
                .addInterceptor(new RetryInterceptor())
                .addInterceptor(new BrotliInterceptor())
                .build();
    }

    public static OkHttpHelper getInstance() {
        if (sInstance == null) {
            synchronized (OkHttpHelper.class) {
                if (sInstance == null) {
                    sInstance = new OkHttpHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * 异步执行：2xx的响应由callback解析后回调onSuccess，其他响应码回调onFailure（消息为响应体），
     * 请求异常为-1，取消为-2
     */
    public void execute(OkHttpRequest request, final NetworkCallback callback) {
        // Decided once before enqueueing and captured by both outcomes below, so success and
        // failure are delivered the same way.
        final boolean mainThread = AppUtils.callbackIsInMainThread(callback);
        client(request).newCall(request.getRequest()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MLog.w(NetworkConstants.TAG, "", e);
                // A call stopped by cancel(tag) is reported as CODE_CANCELED; any other I/O
                // failure gets DEFAULT_RESPONSE_CODE.
                int code = call.isCanceled() ? NetworkConstants.CODE_CANCELED : NetworkConstants.DEFAULT_RESPONSE_CODE;
                sendFailCallback(mainThread, code, new RuntimeException(e.getMessage(), e), callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                sendResponseCallback(mainThread, response, callback);
            }
        });
    }

    /**
     * 同步执行，调用方负责关闭响应
     */
    public Response execute(OkHttpRequest request) throws IOException {
        // Uses the same per-request client choice as the asynchronous path but returns the raw
        // response, whatever its status code.
        return client(request).newCall(request.getRequest()).execute();
    }

    public void sendFailCallback(boolean mainThread, final int code, final RuntimeException exception,
            final NetworkCallback callback) {
        // Without a callback the failure is dropped, and nothing is dispatched.
        if (callback != null) {
            Dispatcher.get().execute(mainThread, new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(code, exception.getMessage());
                }
            });
        }
    }

    /**
     * 取消所有以tag标记的请求（排队中和执行中）
     */
    public void cancel(String tag) {
        // A call can be either still waiting or already executing, so both lists of the client's
        // dispatcher are searched.
        cancel(tag, mClient.dispatcher().queuedCalls());
        cancel(tag, mClient.dispatcher().runningCalls());
    }

    private void cancel(String tag, List<Call> calls) {
        for (Call call : calls) {
            // A null tag cancels nothing, and tags are compared with equals, so a request tag of
            // another type or value never matches.
            if (tag != null && tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    /**
     * A request with its own connect timeout (seconds) gets a client derived from the one client,
     * sharing its pool, cache, dispatcher and interceptors.
     */
    private OkHttpClient client(OkHttpRequest request) {
        long connectTimeout = request.getConnectTimeout();
        // Zero or a negative value keeps the shared client. For example, a request asking for 30
        // gets a derived client with a 30-second connect timeout and everything else unchanged.
        if (connectTimeout > 0) {
            return mClient.newBuilder().connectTimeout(connectTimeout, TimeUnit.SECONDS).build();
        }
        return mClient;
    }

    @SuppressWarnings("unchecked")
    private void sendResponseCallback(boolean mainThread, final Response response, final NetworkCallback callback) {
        // Even with no one to tell, the response is closed so its connection is released.
        if (callback == null) {
            response.close();
            return;
        }
        if (!response.isSuccessful()) {
            String message;
            try {
                // The error body becomes the message, and the status code is the failure code, so
                // a 500 whose body is error gives onFailure(500, "error"). The response is closed
                // in finally, before the failure is dispatched.
                message = response.body().string();
            } catch (IOException e) {
                message = response.message();
            } finally {
                response.close();
            }
            sendFailCallback(mainThread, response.code(), new RuntimeException(message), callback);
            return;
        }
        final Object result;
        try {
            // Parsing runs here on the network thread. For InputStreamCallback it returns the
            // unread body stream, so the response must stay open until onSuccess has run.
            result = callback.parseNetworkResponse(response);
        } catch (Exception e) {
            MLog.w(NetworkConstants.TAG, "", e);
            // A parse error gets DEFAULT_RESPONSE_CODE. Because RuntimeException(e) takes
            // e.toString() as its message, the callback sees the exception's class name followed
            // by its message.
            response.close();
            sendFailCallback(mainThread, NetworkConstants.DEFAULT_RESPONSE_CODE, new RuntimeException(e), callback);
            return;
        }
        // Headers are copied into a plain map before dispatch, so onSuccess does not need the
        // response for them.
        final Map<String, String> headers = toMap(response.headers());
        Dispatcher.get().execute(mainThread, new Runnable() {
            @Override
            public void run() {
                try {
                    callback.onSuccess(headers, result);
                } finally {
                    // Closing in finally keeps a streamed body readable for the whole of onSuccess
                    // and still releases the response if onSuccess throws.
                    response.close();
                }
            }
        });
    }

    /**
     * Headers that repeat a name keep only the last value. For example, two Set-Cookie headers
     * leave just the second one in the map.
     */
    private static Map<String, String> toMap(Headers headers) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < headers.size(); i++) {
            map.put(headers.name(i), headers.value(i));
        }
        return map;
    }
}
