/*
 * Blocking HTTP client built over OkHttpHelper. Each public method checks its arguments, logs the
 * call, and builds an OkHttpRequest with the matching verb: get, post, form, put, delete, or post
 * for uploads. It then hands the request to execute, which runs it on the calling thread. execute
 * folds the outcome into a NetworkResponse instead of throwing, so callers inspect code, result
 * and exception.
 */
package com.huawei.hae.mcloud.bundle.base.network;

import com.google.gson.Gson;
import com.huawei.hae.mcloud.bundle.base.network.okhttp.OkHttpHelper;
import com.huawei.hae.mcloud.bundle.base.network.okhttp.request.OkHttpRequest;
import com.huawei.hae.mcloud.bundle.base.util.AppUtils;
import com.huawei.hae.mcloud.bundle.base.util.IOUtils;
import com.huawei.hae.mcloud.bundle.log.MLog;

import java.io.File;
import java.util.Map;

import okhttp3.Response;

/**
 * 同步实现类,单例：在调用线程上执行请求，结果放在NetworkResponse中返回
 */
public class NetworkSync implements NetworkContract.INetworkSync {

    // 静态工厂对象
    private static final NetworkSync sInstance = new NetworkSync();

    private NetworkSync() {

    }

    public static NetworkSync getInstance() {
        return sInstance;
    }

    @Override
    public <T> NetworkResponse<T> get(String url, Map<String, String> headers, Map<String, String> parameters,
            Class<T> clazz) {
        // Rejects null, empty or blank urls through AppUtils.illegalArgument before anything is
        // logged or sent.
        checkUrl(url);
        MLog.i(NetworkConstants.TAG, AppUtils.buildStart(Network.class, "get", url, headers));
        // GET and DELETE carry their map through params(); the body-bearing verbs use body()
        // instead.
        return execute(new OkHttpRequest.Builder().url(url).params(parameters).headers(headers).get().build(), clazz);
    }

    @Override
    public <T> NetworkResponse<T> post(String url, Map<String, String> headers, String body, Class<T> clazz,
            NetworkProgress networkProgress) {
        checkUrl(url);
        MLog.i(NetworkConstants.TAG, AppUtils.buildStart(Network.class, "post", url, headers));
        return execute(new OkHttpRequest.Builder().url(url).headers(headers).body(body).progress(networkProgress)
                .post().build(), clazz);
    }

    @Override
    public <T> NetworkResponse<T> post(String url, Map<String, String> headers, Map<String, String> body,
            Class<T> clazz, NetworkProgress networkProgress) {
        checkUrl(url);
        // Same signature shape as the String post, but the map body is built with form() instead
        // of post(), and the log labels it "form".
        MLog.i(NetworkConstants.TAG, AppUtils.buildStart(Network.class, "form", url, headers));
        return execute(new OkHttpRequest.Builder().url(url).headers(headers).body(body).progress(networkProgress)
                .form().build(), clazz);
    }

    @Override
    public <T> NetworkResponse<T> put(String url, Map<String, String> headers, String body, Class<T> clazz,
            NetworkProgress networkProgress) {
        checkUrl(url);
        MLog.i(NetworkConstants.TAG, AppUtils.buildStart(Network.class, "put", url, headers));
        return execute(new OkHttpRequest.Builder().url(url).headers(headers).body(body).progress(networkProgress)
                .put().build(), clazz);
    }

    @Override
    public <T> NetworkResponse<T> delete(String url, Map<String, String> headers, Map<String, String> parameters,
            Class<T> clazz) {
        checkUrl(url);
        MLog.i(NetworkConstants.TAG, AppUtils.buildStart(Network.class, "delete", url, headers));
        return execute(new OkHttpRequest.Builder().url(url).params(parameters).headers(headers).delete().build(),
                clazz);
    }

    @Override
    public <T> NetworkResponse<T> upload(String url, Map<String, String> headers, File file, Class<T> clazz,
            NetworkProgress networkProgress) {
        // Uploads validate through NetworkAsync.checkParameters, which also receives the file or
        // files, instead of checkUrl.
        NetworkAsync.checkParameters(url, file);
        MLog.i(NetworkConstants.TAG, AppUtils.buildStart(Network.class, "upload", url, headers, file));
        return execute(new OkHttpRequest.Builder().url(url).headers(headers).file(file).progress(networkProgress)
                .post().build(), clazz);
    }

    @Override
    public <T> NetworkResponse<T> upload(String url, Map<String, String> headers, File[] files, Class<T> clazz,
            NetworkProgress networkProgress) {
        NetworkAsync.checkParameters(url, files);
        MLog.i(NetworkConstants.TAG, AppUtils.buildStart(Network.class, "upload", url, headers, files));
        return execute(new OkHttpRequest.Builder().url(url).headers(headers).files(files).progress(networkProgress)
                .post().build(), clazz);
    }

    private static void checkUrl(String url) {
        // Trimming makes a url of only spaces count as empty.
        if (url == null || "".equals(url.trim())) {
            AppUtils.illegalArgument("url is empty.");
        }
    }

    /**
     * A 2xx body becomes the result (a String as it is, any other type from JSON); any other code
     * keeps the body as the exception's message. Failures to send or to parse land in exception.
     */
    private <T> NetworkResponse<T> execute(OkHttpRequest request, Class<T> clazz) {
        NetworkResponse<T> networkResponse = new NetworkResponse<>();
        Response response = null;
        try {
            response = OkHttpHelper.getInstance().execute(request);
            // The code is recorded before the body is read, so a later read or parse failure still
            // keeps the HTTP code.
            networkResponse.code = response.code();
            // The whole body is read into memory once; the response is closed in finally.
            String body = response.body().string();
            if (response.isSuccessful()) {
                // For example, a 200 with {"uid":"u1"} and a class with a uid field gives that
                // object, while a String class returns the text untouched.
                networkResponse.result = parse(body, clazz);
            } else {
                // A non-2xx answer leaves result null. A 401 with body "denied" gives code 401 and
                // an exception whose message is "denied", which Login.Reply passes on.
                networkResponse.exception = new RuntimeException(body);
            }
        } catch (Exception e) {
            // A send failure leaves code at its default. A Gson failure on a 2xx body leaves the
            // 2xx code with result null.
            MLog.w(NetworkConstants.TAG, "", e);
            networkResponse.exception = e;
        } finally {
            // response may still be null here when the request never produced one.
            IOUtils.closeSilently(response);
        }
        MLog.i(NetworkConstants.TAG, AppUtils.buildEnd(Network.class, "execute", networkResponse.code));
        return networkResponse;
    }

    @SuppressWarnings("unchecked")
    private <T> T parse(String body, Class<T> clazz) {
        return clazz == String.class ? (T) body : new Gson().fromJson(body, clazz);
    }
}
