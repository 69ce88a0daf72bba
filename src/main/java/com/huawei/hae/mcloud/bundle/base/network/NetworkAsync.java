/*
 * Asynchronous implementation of NetworkContract.INetworkAsync, held as one instance created
 * eagerly. Each request method validates its arguments through AppUtils.illegalArgument and logs
 * the start. Every method except get then runs check(), which fails the callback through
 * OkHttpHelper.sendFailCallback when there is no network or no cookie for the url. Requests that
 * pass are built with OkHttpRequest.Builder and handed to OkHttpHelper.execute. The same callback
 * is registered as both the progress listener and the result callback.
 */
package com.huawei.hae.mcloud.bundle.base.network;

import com.huawei.hae.mcloud.bundle.base.network.callback.NetworkCallback;
import com.huawei.hae.mcloud.bundle.base.network.okhttp.OkHttpHelper;
import com.huawei.hae.mcloud.bundle.base.network.okhttp.request.OkHttpRequest;
import com.huawei.hae.mcloud.bundle.base.util.AppUtils;
import com.huawei.hae.mcloud.bundle.base.util.CookieUtils;
import com.huawei.hae.mcloud.bundle.base.util.MapUtils;
import com.huawei.hae.mcloud.bundle.base.util.NetUtils;
import com.huawei.hae.mcloud.bundle.log.MLog;

import java.io.File;
import java.util.Map;

/**
 * 异步实现类,单例
 *
 */

public class NetworkAsync implements NetworkContract.INetworkAsync {

    // 静态工厂对象
    private static final NetworkAsync sInstance = new NetworkAsync();

    /**
     * 私有构造方法
     */
    private NetworkAsync() {

    }

    /**
     * 实例获取方法
     */
    public static NetworkAsync getInstance() {
        // The instance is created during class initialization, so every caller gets the same
        // object without locking.
        return sInstance;
    }

    /**
     * Network代理入口调用
     */
    @Override
    public void get(String url, Map<String, String> headers, Map<String, String> parameters, NetworkCallback callback) {
        // Because of trim, a url made only of spaces is also treated as empty.
        if (url == null || "".equals(url.trim())) {
            AppUtils.illegalArgument("url is empty.");
        }
        MLog.i(NetworkConstants.TAG, AppUtils.buildStart(Network.class, "get", url, headers));

        // get is the only method here that does not call check(), so it is sent without the
        // network and cookie tests and never receives CODE_NO_NETWORK or CODE_COOKIE_EXPIRED from
        // this class.
        OkHttpHelper.getInstance().execute(
                new OkHttpRequest.Builder().url(url).params(parameters).headers(headers).progress(callback).get()
                        .build(), callback);
    }

    /**
     * Network代理入口调用
     */
    @Override
    public void post(String url, Map<String, String> headers, String body, NetworkCallback callback) {
        if (url == null || "".equals(url.trim())) {
            AppUtils.illegalArgument("url is empty.");
        }
        MLog.i(NetworkConstants.TAG, AppUtils.buildStart(Network.class, "post", url, headers));
        // When check() returns false it has already reported the failure to the callback, so
        // nothing is sent and nothing more is signaled here.
        if (check(url, headers, callback)) {
            OkHttpHelper.getInstance().execute(
                    new OkHttpRequest.Builder().url(url).headers(headers).body(body).progress(callback).post().build(),
                    callback);
        }
    }

    /**
     * Network代理入口调用
     */
    @Override
    public void post(String url, Map<String, String> headers, Map<String, String> body, NetworkCallback callback) {
        if (url == null || "".equals(url.trim())) {
            AppUtils.illegalArgument("url is empty.");
        }
        MLog.i(NetworkConstants.TAG, AppUtils.buildStart(Network.class, "form", url, headers));
        if (check(url, headers, callback)) {
            // Same as the String post, except the map is built with form() instead of post(), and
            // the log line tags it "form".
            OkHttpHelper.getInstance().execute(
                    new OkHttpRequest.Builder().url(url).headers(headers).body(body).progress(callback).form().build(),
                    callback);
        }
    }

    /**
     * Network代理入口调用
     */
    @Override
    public void put(String url, Map<String, String> headers, String body, NetworkCallback callback) {
        if (url == null || "".equals(url.trim())) {
            AppUtils.illegalArgument("url is empty.");
        }
        MLog.i(NetworkConstants.TAG, AppUtils.buildStart(Network.class, "put", url, headers));
        if (check(url, headers, callback)) {
            OkHttpHelper.getInstance().execute(
                    new OkHttpRequest.Builder().url(url).headers(headers).body(body).progress(callback).put().build(),
                    callback);
        }
    }

    /**
     * Network代理入口调用
     */
    @Override
    public void delete(String url, Map<String, String> headers, Map<String, String> parameters,
            NetworkCallback callback) {
        if (url == null || "".equals(url.trim())) {
            AppUtils.illegalArgument("url is empty.");
        }
        MLog.i(NetworkConstants.TAG, AppUtils.buildStart(Network.class, "delete", url, headers));
        if (check(url, headers, callback)) {
            // Unlike get, delete does run check() before sending.
            OkHttpHelper.getInstance().execute(
                    new OkHttpRequest.Builder().url(url).params(parameters).headers(headers).progress(callback).delete()
                            .build(), callback);
        }
    }

    /**
     * Network代理入口调用
     */
    @Override
    public void upload(String url, Map<String, String> headers, File file, NetworkCallback callback) {
        // checkParameters replaces the plain url test here and adds checks that the file is
        // non-null, exists and is not a directory.
        checkParameters(url, file);
        MLog.i(NetworkConstants.TAG, AppUtils.buildStart(Network.class, "upload", url, headers, file));
        if (check(url, headers, callback)) {
            OkHttpHelper.getInstance().execute(
                    new OkHttpRequest.Builder().url(url).headers(headers).file(file).progress(callback).post().build(),
                    callback);
        }
    }

    /**
     * Network代理入口调用
     */
    @Override
    public void upload(String url, Map<String, String> headers, File[] files, NetworkCallback callback) {
        checkParameters(url, files);
        MLog.i(NetworkConstants.TAG, AppUtils.buildStart(Network.class, "upload", url, headers, files));
        if (check(url, headers, callback)) {
            // files() puts the whole array into one request, whereas LogUpload sends one request
            // per file.
            OkHttpHelper.getInstance().execute(
                    new OkHttpRequest.Builder().url(url).headers(headers).files(files).progress(callback).post()
                            .build(), callback);
        }
    }

    /**
     * Static and package-visible, so other classes in this package can reuse these checks. Order
     * matters: the exists and isDirectory calls depend on the null test before them.
     */
    static void checkParameters(String url, File file) {
        if (url == null || "".equals(url.trim())) {
            AppUtils.illegalArgument("url is empty.");
        }
        if (file == null) {
            AppUtils.illegalArgument("file is null.");
        }
        if (!file.exists()) {
            AppUtils.illegalArgument(file.toString() + " isn't exists.");
        }
        if (file.isDirectory()) {
            AppUtils.illegalArgument(file.toString() + " is directory.");
        }
    }

    static void checkParameters(String url, File[] files) {
        if (url == null || "".equals(url.trim())) {
            AppUtils.illegalArgument("url is empty.");
        }
        // An empty array is flagged the same as a null one, so a batch upload must name at least
        // one file.
        if (files == null || files.length == 0) {
            AppUtils.illegalArgument("there hasn't files.");
        }
        // Every element gets the same null, existence and directory checks as the single-file
        // version.
        for (File file : files) {
            if (file == null) {
                AppUtils.illegalArgument("file is null.");
            }
            if (!file.exists()) {
                AppUtils.illegalArgument(file.toString() + " isn't exists.");
            }
            if (file.isDirectory()) {
                AppUtils.illegalArgument(file.toString() + " is directory.");
            }
        }
    }

    private boolean check(String url, Map<String, String> headers, NetworkCallback callback) {
        // 客户端网络连接提示，网络连接异常直接不发请求，并进行回调
        if (!NetUtils.isAvailableNetwork()) {
            OkHttpHelper.getInstance().sendFailCallback(AppUtils.callbackIsInMainThread(callback),
                    NetworkConstants.CODE_NO_NETWORK, new RuntimeException(NetworkConstants.MESSAGE_NO_NETWORK),
                    callback);
            return false;
        }

        // 如果头部指明不需要 Cookie，则不验证cookie
        if (headers != null && !headers.isEmpty() && headers.containsKey(NetworkConstants.HEADER_NEED_COOKIE)
                && !"true".equals(headers.get(NetworkConstants.HEADER_NEED_COOKIE))) {
            return true;
        }

        // cookie验证代码块，如果cookie过期，回调失败(NetworkConstants.CODE_COOKIE_EXPIRED)并返回false
        if (!CookieUtils.hasCookie(url, MapUtils.getString(headers, NetworkConstants.HEADER_GROUP))) {
            OkHttpHelper.getInstance().sendFailCallback(AppUtils.callbackIsInMainThread(callback),
                    NetworkConstants.CODE_COOKIE_EXPIRED, new RuntimeException(NetworkConstants.MESSAGE_COOKIE_EXPIRED),
                    callback);
            return false;
        }

        return true;
    }
}
