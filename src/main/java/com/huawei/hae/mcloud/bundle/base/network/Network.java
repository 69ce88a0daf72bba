package com.huawei.hae.mcloud.bundle.base.network;

import com.huawei.hae.mcloud.bundle.base.network.callback.NetworkCallback;
import com.huawei.hae.mcloud.bundle.base.network.okhttp.OkHttpHelper;
import com.huawei.hae.mcloud.bundle.base.util.AppUtils;
import com.huawei.hae.mcloud.bundle.log.MLog;

import java.io.File;
import java.util.Map;

/**
 * 
 * 网络层模块门面类
 *
 */

public class Network {

    /**
     * 私有构造方法
     */
    private Network() {

    }

    /**
     * HTTP {@code GET}异步方法，使用默认的连接超时时间{@code 10}秒和读写超时时间{@code 1}分钟
     * 
     * 请求结果是java对象，使用callback参数回调
     * 
     * @param url 请求地址，必须
     * @param headers 请求头，可选
     * @param parameters 请求参数，可选
     * @param callback 结果回调，可选
     */
    public static void get(String url, Map<String, String> headers, Map<String, String> parameters,
            NetworkCallback callback) {
        // Returns immediately, and the outcome arrives through the callback. A null or blank url
        // is rejected before the request is built. GET skips the network and cookie pre-check that
        // the other async methods run.
        NetworkAsync.getInstance().get(url, headers, parameters, callback);
    }

    /**
     * HTTP {@code POST}异步方法，使用默认的连接超时时间{@code 10}秒和读写超时时间{@code 1}分钟
     * 
     * 请求结果是java对象，使用callback参数返回
     * 
     * @param url 请求地址，必须
     * @param headers 请求头，可选
     * @param body 请求体，可选
     * @param callback 结果回调，可选
     */
    public static void post(String url, Map<String, String> headers, String body, NetworkCallback callback) {
        // Before sending, NetworkAsync checks connectivity and cookies. If either check fails, the
        // callback gets a failure code and no request goes out.
        NetworkAsync.getInstance().post(url, headers, body, callback);
    }

    /**
     * HTTP {@code POST} 异步方法（表单），使用默认的连接超时时间{@code 10}秒和读写超时时间{@code 1}分钟
     * 
     * 请求结果是java对象，使用callback参数返回
     * 
     * @param url 请求地址，必须
     * @param headers 请求头，可选
     * @param body 请求体，可选
     * @param callback 结果回调，可选
     */
    public static void post(String url, Map<String, String> headers, Map<String, String> body,
            NetworkCallback callback) {
        // The map is sent as a form body. The pre-check is the same as for the string POST.
        NetworkAsync.getInstance().post(url, headers, body, callback);
    }

    /**
     * HTTP {@code PUT} 异步方法，使用默认的连接超时时间{@code 10}秒和读写超时时间{@code 1}分钟
     * 
     * 请求结果是java对象，使用callback参数返回
     * 
     * @param url 请求地址，必须
     * @param headers 请求头，可选
     * @param body 请求体，可选
     * @param callback 结果回调，可选
     */
    public static void put(String url, Map<String, String> headers, String body, NetworkCallback callback) {
        // The pre-check is the same as for POST. The body is sent as given.
        NetworkAsync.getInstance().put(url, headers, body, callback);
    }

    /**
     * HTTP {@code DELETE}异步方法，使用默认的连接超时时间{@code 10}秒和读写超时时间{@code 1}分钟
     * 
     * 请求结果是java对象，使用callback参数返回
     * 
     * @param url 请求地址，必须
     * @param headers 请求头，可选
     * @param parameters 请求参数，可选
     * @param callback 结果回调，可选
     */
    public static void delete(String url, Map<String, String> headers, Map<String, String> parameters,
            NetworkCallback callback) {
        // Runs the same network and cookie pre-check as POST before anything is sent.
        NetworkAsync.getInstance().delete(url, headers, parameters, callback);
    }

    /**
     * 上传文件异步方法，使用默认的连接超时时间{@code 10}秒和读写超时时间{@code 1}分钟
     * 
     * 请求结果是java对象，使用callback参数返回
     * 
     * @param url 请求地址，必须
     * @param headers 请求头，可选
     * @param file 文件，必须
     * @param callback 结果回调，可选
     */
    public static void upload(String url, Map<String, String> headers, File file, NetworkCallback callback) {
        // The file must be non-null, exist and not be a directory. This is validated before the
        // request is logged or checked.
        NetworkAsync.getInstance().upload(url, headers, file, callback);
    }

    /**
     * 
     * 上传文件异步方法（批量），使用默认的连接超时时间{@code 10}秒和读写超时时间{@code 1}分钟
     * 
     * 请求结果是java对象，使用callback参数返回
     * 
     * @param url 请求地址，必须
     * @param headers 请求头，可选
     * @param files 文件，必须
     * @param callback 结果回调，可选
     */
    public static void upload(String url, Map<String, String> headers, File[] files, NetworkCallback callback) {
        // Every element gets the single-file validation. A null or empty array is rejected before
        // any element is looked at.
        NetworkAsync.getInstance().upload(url, headers, files, callback);
    }

    /**
     * HTTP {@code GET}同步方法，使用默认的连接超时时间{@code 10}秒和读写超时时间{@code 1}分钟.
     *
     * 请求结果是java对象，通过返回值返回
     * 
     * @param url 请求地址，必须
     * @param headers 请求头，可选
     * @param parameters 请求参数，可选
     * @param resultType 返回类型，必须
     * @param <T> 返回类型
     * @return 返回的java对象
     */
    public static <T> NetworkResponse<T> get(String url, Map<String, String> headers, Map<String, String> parameters,
            Class<T> resultType) {
        // Blocks the calling thread until NetworkSync returns the response.
        return NetworkSync.getInstance().get(url, headers, parameters, resultType);
    }

    /**
     * HTTP {@code GET}同步方法，使用默认的连接超时时间{@code 10}秒和读写超时时间{@code 1}分钟.
     *
     * 请求结果是字符串，通过返回值返回
     * 
     * @param url 请求地址，必须
     * @param headers 请求头，可选
     * @param parameters 请求参数，可选
     * @return 返回的String字符串
     */
    public static NetworkResponse<String> get(String url, Map<String, String> headers, Map<String, String> parameters) {
        // Shorthand that fixes the result type to String.
        return get(url, headers, parameters, String.class);
    }

    /**
     * HTTP {@code POST}同步方法，使用默认的连接超时时间{@code 10}秒和读写超时时间{@code 1}分钟.
     *
     * 请求结果是java对象，通过返回值返回
     * 
     * @param url 请求地址，必须
     * @param headers 请求头，可选
     * @param body 请求体，可选
     * @param resultType 返回类型，必须
     * @param networkProgress 进度监听器
     * @param <T> 返回类型
     * @return 返回的java对象
     */
    public static <T> NetworkResponse<T> post(String url, Map<String, String> headers, String body, Class<T> resultType,
            NetworkProgress networkProgress) {
        // networkProgress may be null; the shorthand overloads below pass null.
        return NetworkSync.getInstance().post(url, headers, body, resultType, networkProgress);
    }

    /**
     * HTTP {@code POST}同步方法，使用默认的连接超时时间{@code 10}秒和读写超时时间{@code 1}分钟.
     *
     * 请求结果是字符串，通过返回值返回
     * 
     * @param url 请求地址，必须
     * @param headers 请求头，可选
     * @param body 请求体，可选
     * @return 返回的String字符串
     */
    public static NetworkResponse<String> post(String url, Map<String, String> headers, String body) {
        // String result with no progress listener.
        return post(url, headers, body, String.class, null);
    }

    /**
     * HTTP {@code POST}同步方法，使用默认的连接超时时间{@code 10}秒和读写超时时间{@code 1}分钟.
     *
     * 请求结果是字符串，通过返回值返回
     * 
     * @param url 请求地址，必须
     * @param headers 请求头，可选
     * @param body 请求体，可选
     * @param networkProgress 进度监听器
     * @return 返回的String字符串
     */
    public static NetworkResponse<String> post(String url, Map<String, String> headers, String body,
            NetworkProgress networkProgress) {
        // String result, with progress reported to the given listener.
        return post(url, headers, body, String.class, networkProgress);
    }

    /**
     * HTTP {@code POST}同步方法（表单），使用默认的连接超时时间{@code 10}秒和读写超时时间{@code 1}分钟.
     *
     * 请求结果是java对象，通过返回值返回
     * 
     * @param url 请求地址，必须
     * @param headers 请求头，可选
     * @param body 请求体，可选
     * @param resultType 返回类型，必须
     * @param networkProgress 进度监听器
     * @param <T> 返回类型
     * @return 返回的java对象
     */
    public static <T> NetworkResponse<T> post(String url, Map<String, String> headers, Map<String, String> body,
            Class<T> resultType, NetworkProgress networkProgress) {
        // Form variant of the blocking POST. The map becomes the form fields.
        return NetworkSync.getInstance().post(url, headers, body, resultType, networkProgress);
    }

    /**
     * HTTP {@code POST}同步方法（表单），使用默认的连接超时时间{@code 10}秒和读写超时时间{@code 1}分钟.
     *
     * 请求结果是字符串类型，通过返回值返回
     * 
     * @param url 请求地址，必须
     * @param headers 请求头，可选
     * @param body 请求体，可选
     * @return 返回的String字符串
     */
    public static NetworkResponse<String> post(String url, Map<String, String> headers, Map<String, String> body) {
        // Form POST with a String result and no progress listener.
        return post(url, headers, body, String.class, null);
    }

    /**
     * HTTP {@code POST}同步方法（表单），使用默认的连接超时时间{@code 10}秒和读写超时时间{@code 1}分钟.
     *
     * 请求结果是字符串类型，通过返回值返回
     * 
     * @param url 请求地址，必须
     * @param headers 请求头，可选
     * @param body 请求体，可选
     * @param networkProgress 进度监听器
     * @return 返回的String字符串
     */
    public static NetworkResponse<String> post(String url, Map<String, String> headers, Map<String, String> body,
            NetworkProgress networkProgress) {
        // Form POST with a String result and a progress listener.
        return post(url, headers, body, String.class, networkProgress);
    }

    /**
     * HTTP {@code PUT} 同步方法，使用默认的连接超时时间{@code 10}秒和读写超时时间{@code 1}分钟.
     *
     * 请求结果是java对象，通过返回值返回
     * 
     * @param url 请求地址，必须
     * @param headers 请求头，可选
     * @param body 请求体，可选
     * @param resultType 返回类型，必须
     * @param networkProgress 进度监听器
     * @param <T> 返回类型
     * @return 返回的java对象
     */
    public static <T> NetworkResponse<T> put(String url, Map<String, String> headers, String body, Class<T> resultType,
            NetworkProgress networkProgress) {
        // Blocking PUT. networkProgress may be null, as the shorthand overloads pass.
        return NetworkSync.getInstance().put(url, headers, body, resultType, networkProgress);
    }

    /**
     * HTTP {@code PUT} 同步方法，使用默认的连接超时时间{@code 10}秒和读写超时时间{@code 1}分钟.
     *
     * 请求结果是字符串类型，通过返回值返回
     * 
     * @param url 请求地址，必须
     * @param headers 请求头，可选
     * @param body 请求体，可选
     * @param networkProgress 进度监听器
     * @return 返回的String字符串
     */
    public static NetworkResponse<String> put(String url, Map<String, String> headers, String body,
            NetworkProgress networkProgress) {
        // String result, with progress reported to the given listener.
        return put(url, headers, body, String.class, networkProgress);
    }

    /**
     * HTTP {@code PUT} 同步方法，使用默认的连接超时时间{@code 10}秒和读写超时时间{@code 1}分钟.
     *
     * 请求结果是字符串类型，通过返回值返回
     * 
     * @param url 请求地址，必须
     * @param headers 请求头，可选
     * @param body 请求体，可选
     * @return 返回的String字符串
     */
    public static NetworkResponse<String> put(String url, Map<String, String> headers, String body) {
        // String result with no progress listener.
        return put(url, headers, body, String.class, null);
    }

    /**
     * HTTP {@code DELETE} 同步方法，使用默认的连接超时时间{@code 10}秒和读写超时时间{@code 1}分钟.
     *
     * 请求结果是java类型，通过返回值返回
     * 
     * @param url 请求地址，必须
     * @param headers 请求头，可选
     * @param parameters 请求参数，可选
     * @param resultType 返回类型，必须
     * @param <T> 返回类型
     * @return 返回的java对象
     */
    public static <T> NetworkResponse<T> delete(String url, Map<String, String> headers, Map<String, String> parameters,
            Class<T> resultType) {
        // Blocking DELETE. It takes no progress listener, unlike the body-carrying methods.
        return NetworkSync.getInstance().delete(url, headers, parameters, resultType);
    }

    /**
     * HTTP {@code DELETE} 同步方法，使用默认的连接超时时间{@code 10}秒和读写超时时间{@code 1}分钟.
     *
     * 请求结果是字符串类型，通过返回值返回
     * 
     * @param url 请求地址，必须
     * @param headers 请求头，可选
     * @param parameters 请求参数，可选
     * @return 返回的String字符串
     */
    public static NetworkResponse<String> delete(String url, Map<String, String> headers,
            Map<String, String> parameters) {
        // Shorthand that fixes the result type to String.
        return delete(url, headers, parameters, String.class);
    }

    /**
     * 上传文件同步方法，使用默认的连接超时时间{@code 10}秒和读写超时时间{@code 1}分钟.
     *
     * 请求结果是java类型，通过返回值返回
     * 
     * @param url 请求地址，必须
     * @param headers 请求头，可选
     * @param file 文件，必须
     * @param resultType 返回类型，必须
     * @param networkProgress 进度监听器
     * @param <T> 返回类型
     * @return 返回的java对象
     */
    public static <T> NetworkResponse<T> upload(String url, Map<String, String> headers, File file, Class<T> resultType,
            NetworkProgress networkProgress) {
        // Blocking single-file upload. The file rules match the async upload.
        return NetworkSync.getInstance().upload(url, headers, file, resultType, networkProgress);
    }

    /**
     * 上传文件同步方法，使用默认的连接超时时间{@code 10}秒和读写超时时间{@code 1}分钟.
     *
     * 请求结果是字符串类型，通过返回值返回
     * 
     * @param url 请求地址，必须
     * @param headers 请求头，可选
     * @param file 文件，必须
     * @return 返回的String字符串
     */
    public static NetworkResponse<String> upload(String url, Map<String, String> headers, File file) {
        // String result with no progress listener.
        return upload(url, headers, file, String.class, null);
    }

    /**
     * 上传文件同步方法，使用默认的连接超时时间{@code 10}秒和读写超时时间{@code 1}分钟.
     *
     * 请求结果是字符串类型，通过返回值返回
     * 
     * @param url 请求地址，必须
     * @param headers 请求头，可选
     * @param file 文件，必须
     * @param networkProgress 进度监听器
     * @return 返回的String字符串
     */
    public static NetworkResponse<String> upload(String url, Map<String, String> headers, File file,
            NetworkProgress networkProgress) {
        // String result, with progress reported to the given listener.
        return upload(url, headers, file, String.class, networkProgress);
    }

    /**
     * 上传文件同步方法(批量)，使用默认的连接超时时间{@code 10}秒和读写超时时间{@code 1}分钟.
     *
     * 请求结果是java类型，通过返回值返回
     * 
     * @param url 请求地址，必须
     * @param headers 请求头，可选
     * @param files 文件，必须
     * @param resultType 返回类型，必须
     * @param networkProgress 进度监听器
     * @param <T> 返回类型
     * @return 返回的java对象
     */
    public static <T> NetworkResponse<T> upload(String url, Map<String, String> headers, File[] files,
            Class<T> resultType, NetworkProgress networkProgress) {
        // Blocking batch upload of every file in the array.
        return NetworkSync.getInstance().upload(url, headers, files, resultType, networkProgress);
    }

    /**
     * 上传文件同步方法(批量)，使用默认的连接超时时间{@code 10}秒和读写超时时间{@code 1}分钟.
     *
     * 请求结果是字符串类型，通过返回值返回
     * 
     * @param url 请求地址，必须
     * @param headers 请求头，可选
     * @param files 文件，必须
     * @return 返回的String字符串
     */
    public static NetworkResponse<String> upload(String url, Map<String, String> headers, File[] files) {
        // String result with no progress listener.
        return upload(url, headers, files, String.class, null);
    }

    /**
     * 上传文件同步方法(批量)，使用默认的连接超时时间{@code 10}秒和读写超时时间{@code 1}分钟.
     *
     * 请求结果是字符串类型，通过返回值返回
     * 
     * @param url 请求地址，必须
     * @param headers 请求头，可选
     * @param files 文件，必须
     * @param networkProgress 进度监听器
     * @return 返回的String字符串
     */
    public static NetworkResponse<String> upload(String url, Map<String, String> headers, File[] files,
            NetworkProgress networkProgress) {
        // String result, with progress reported to the given listener.
        return upload(url, headers, files, String.class, networkProgress);
    }

    /**
     * 通过tag取消所有通过此tag设置的请求
     * 
     * @param tag tag标签，取消必须
     */
    public static void cancel(String tag) {
        // Start and end log entries bracket the cancel so that the tag shows up in both.
        MLog.i(NetworkConstants.TAG, AppUtils.buildStart(Network.class, "cancel", tag));
        OkHttpHelper.getInstance().cancel(tag);
        MLog.i(NetworkConstants.TAG, AppUtils.buildEnd(Network.class, "cancel", tag));
    }
}
