/*
 * Builds an immutable OkHttp Request paired with a connect timeout. build() first settles the URL:
 * it appends query parameters and may move mag URLs to https on a stored domain. It then fills
 * default headers and turns the "tag" entry into the request tag. Last, it picks the HTTP method
 * and, for POST, FORM and PUT, a body chosen in a fixed priority. Control entries such as timeout,
 * offset, length and Content-Type are removed from the header map as they are read, and that map
 * is the caller's own when headers() was given one.
 */
package com.huawei.hae.mcloud.bundle.base.network.okhttp.request;

import com.huawei.hae.mcloud.bundle.base.network.NetworkProgress;
import com.huawei.hae.mcloud.bundle.base.network.callback.NetworkCallback;
import com.huawei.hae.mcloud.bundle.base.util.AppUtils;
import com.huawei.hae.mcloud.bundle.base.util.SPUtils;
import com.huawei.hae.mcloud.bundle.base.util.StringUtils;
import com.huawei.hae.mcloud.bundle.log.MLog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.internal.Util;

/**
 * Instances come only from Builder.build(), as the constructor is private. connectTimeout holds a
 * parsed "timeout" header entry, or 0 when it is absent or not a number.
 */
public final class OkHttpRequest {

    private final Request request;

    private final long connectTimeout;

    private OkHttpRequest(final long connectTimeout, final Request request) {
        this.connectTimeout = connectTimeout;
        this.request = request;
    }

    public long getConnectTimeout() {
        return connectTimeout;
    }

    public Request getRequest() {
        return request;
    }

    /**
     * build() overwrites mUrl with the final URL and removes entries from the header map, so once
     * it has run the builder's fields no longer hold what the caller set.
     */
    public static class Builder {

        /**
         * Content type of every file body: single file, multipart part or block.
         */
        private static final MediaType MEDIA_TYPE_STREAM = MediaType.parse("application/octet-stream");

        private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

        private static final MediaType MEDIA_TYPE_FORM = MediaType.parse("application/x-www-form-urlencoded");

        private String mUrl;

        //url参数
        private Map<String, String> mParams;

        /**
         * build() recognises only GET, POST, DELETE, PUT and FORM; any other string passed to
         * method() is sent as GET.
         */
        private String mMethod = "GET";

        private Map<String, String> mHeaders;

        private Map<String, String> mFormParams;

        private String mBody;

        private File[] mFiles;

        private File mFile;

        private NetworkProgress mNetworkProgress;

        Builder method(String method) {
            mMethod = method;
            return this;
        }

        public Builder get() {
            return method("GET");
        }

        public Builder post() {
            return method("POST");
        }

        public Builder delete() {
            return method("DELETE");
        }

        public Builder put() {
            return method("PUT");
        }

        /**
         * FORM goes out as POST and differs only when no body source is set, where it sends an
         * empty form-urlencoded body.
         */
        public Builder form() {
            return method("FORM");
        }

        public Builder url(String url) {
            this.mUrl = url;
            return this;
        }

        public Builder params(Map<String, String> params) {
            this.mParams = params;
            return this;
        }

        public Builder headers(Map<String, String> headers) {
            this.mHeaders = headers;
            return this;
        }

        /**
         * Form fields win over body(String) when both are set, and lose to files() and file().
         */
        public Builder body(Map<String, String> formParams) {
            this.mFormParams = formParams;
            return this;
        }

        public Builder body(String body) {
            this.mBody = body;
            return this;
        }

        /**
         * files() wins over file(); each entry becomes a multipart form part whose name and
         * filename are both File.getName().
         */
        public Builder files(File[] files) {
            this.mFiles = files;
            return this;
        }

        public Builder file(File file) {
            this.mFile = file;
            return this;
        }

        public Builder progress(NetworkProgress networkProgress) {
            this.mNetworkProgress = networkProgress;
            return this;
        }

        /**
         * The current listener stays unchanged unless callback also implements NetworkProgress.
         */
        public Builder progress(NetworkCallback callback) {
            if (callback != null && (callback instanceof NetworkProgress)) {
                this.mNetworkProgress = (NetworkProgress) callback;
            }
            return this;
        }

        public OkHttpRequest build() {
            Request.Builder builder = new Request.Builder();
            // formatParams sets the URL on the OkHttp builder, and dealHeaders creates and fills
            // the header map, before the timeout and body reads below consult that same map.
            formatParams(builder);
            dealHeaders(builder);
            // DELETE is built without a body, so files, form fields and body text are ignored for
            // it.
            if ("POST".equals(mMethod) || "FORM".equals(mMethod)) {
                return new OkHttpRequest(connectTimeout(), builder.post(requestBody()).build());
            } else if ("DELETE".equals(mMethod)) {
                return new OkHttpRequest(connectTimeout(), builder.delete().build());
            } else if ("PUT".equals(mMethod)) {
                return new OkHttpRequest(connectTimeout(), builder.put(requestBody()).build());
            }
            return new OkHttpRequest(connectTimeout(), builder.get().build());
        }

        private RequestBody fileBody(File file) {
            RequestBody body;
            // A block upload needs both "offset" and "length" entries; they are removed as they
            // are read, and non-numeric text becomes 0. In a multi-file upload, only the first
            // file therefore sees them, and later files get whole-file bodies.
            if (mHeaders != null && mHeaders.containsKey("offset") && mHeaders.containsKey("length")) {
                long offset = getValueAndRemoveFromMap(mHeaders, "offset", 0);
                long length = getValueAndRemoveFromMap(mHeaders, "length", 0);
                body = new BlockRequestBody(file, offset, length, MEDIA_TYPE_STREAM);
            } else {
                body = new FileRequestBody(file, MEDIA_TYPE_STREAM);
            }
            return body;
        }
        private RequestBody requestBody() {
            RequestBody body;
            // Body priority is files, then single file, then non-empty form fields, then body
            // text, then an empty body; only the first source present is used, and any progress
            // listener wraps the result.
            if (mFiles != null && mFiles.length > 0) { // 上传多个文件
                MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
                for (File file : mFiles) {
                    builder.addFormDataPart(file.getName(), file.getName(), fileBody(file));
                }
                body = builder.build();
            } else if (mFile != null) { // 上传单个文件
                body = fileBody(mFile);
            } else if ((mFormParams != null) && !mFormParams.isEmpty()) { // 上传表单
                FormBody.Builder formBody = new FormBody.Builder();
                for (Map.Entry<String, String> item : mFormParams.entrySet()) {
                    // addEncoded sends keys and values as given, so callers must pass them already
                    // URL-encoded; null ones go through StringUtils.null2String.
                    formBody.addEncoded(StringUtils.null2String(item.getKey()), StringUtils.null2String(item.getValue()));
                }
                body = formBody.build();
            } else if (mBody != null) { // 提交body自定义内容
                // A "Content-Type" header entry, when present, sets the body type and is removed
                // from the map; otherwise JSON with UTF-8 is used.
                body = RequestBody.create(getContentType(mHeaders, MEDIA_TYPE_JSON), mBody);
            } else {
                body = emptyRequestBody();
            }
            if (mNetworkProgress != null) {
                return new ProgressRequestBody(body, mNetworkProgress);
            }
            return body;
        }

        /**
         * Util.EMPTY_REQUEST is OkHttp's shared zero-length body without a content type; FORM
         * instead gets a zero-length body typed as form-urlencoded.
         */
        private RequestBody emptyRequestBody() {
            RequestBody body;
            if ("FORM".equals(mMethod)) {
                body = RequestBody.create(MEDIA_TYPE_FORM, Util.EMPTY_BYTE_ARRAY);
            } else {
                body = Util.EMPTY_REQUEST;
            }
            return body;
        }

        private long connectTimeout() {
            return getValueAndRemoveFromMap(mHeaders, "timeout", 0);
        }

        /**
         * MediaType.parse returns null for text it cannot parse, and a null type sends the body
         * without a content type.
         */
        private MediaType getContentType(Map<String, String> headers, MediaType defaultMediaType) {
            String contentType = getValueAndRemoveFromMap(headers, "Content-Type", null);
            return contentType != null ? MediaType.parse(contentType) : defaultMediaType;
        }

        private void dealHeaders(Request.Builder builder) {
            defaultHeaders();
            // 添加tag
            String tag = getValueAndRemoveFromMap(mHeaders, "tag", null);
            builder.tag(tag);
            for (Map.Entry<String, String> item : mHeaders.entrySet()) {
                builder.addHeader(item.getKey(), StringUtils.null2String(item.getValue()));
            }
        }

        /**
         * Creates the map when none was given and adds each default only when its key is missing,
         * so caller-supplied values always win.
         */
        private void defaultHeaders() {
            if (mHeaders == null) {
                mHeaders = new HashMap<String, String>();
            }
            if (!mHeaders.containsKey("osTarget")) {
                mHeaders.put("osTarget", "0");
            }
            if (!mHeaders.containsKey("traceId")) {
                mHeaders.put("traceId", AppUtils.getTraceId());
            }
            if (!mHeaders.containsKey("lang")) {
                mHeaders.put("lang", AppUtils.getLanguage());
            }
            if (!mHeaders.containsKey("uuid")) {
                mHeaders.put("uuid", AppUtils.getDeviceId());
            }
            if (!mHeaders.containsKey("needCookie")) {
                mHeaders.put("needCookie", "true");
            }
            if (!mHeaders.containsKey("appName")) {
                // A failed encoding is logged and leaves appName out of the headers.
                try {
                    mHeaders.put("appName", URLEncoder.encode(AppUtils.getAppName(), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    MLog.w("Network", "", e);
                }
            }
            if (!mHeaders.containsKey("appVersion")) {
                mHeaders.put("appVersion", AppUtils.getVersionName());
            }
            if (!mHeaders.containsKey("buildCode")) {
                mHeaders.put("buildCode", AppUtils.getVersionCode());
            }
            if (!mHeaders.containsKey("deviceName")) {
                mHeaders.put("deviceName", AppUtils.getDeviceName());
            }
            MLog.d("Network", StringUtils.formatWithDefault("tradeId = %s, uuid = %s", mHeaders.get("traceId"), mHeaders.get("uuid")));
        }
        /**
         * 表单参数拼接到url中
         *
         * @param builder
         */
        private void formatParams(Request.Builder builder) {
            if (mParams != null && !mParams.isEmpty()) {
                boolean hasQuery = mUrl.contains("?");
                StringBuilder content = new StringBuilder();
                for (Map.Entry<String, String> item : mParams.entrySet()) {
                    if (content.length() == 0) {
                        content.append(hasQuery ? "&" : "?");
                    } else {
                        content.append("&");
                    }
                    content.append(item.getKey()).append("=").append(item.getValue());
                }
                content.insert(0, mUrl);
                mUrl = content.toString();
            }

            String httpProtocol = SPUtils.getString(AppUtils.getContext(), "http", null);
            String domain = SPUtils.getString(AppUtils.getContext(), "domain", null);
            // The rewrite applies only when the stored "http" value is "2.0", a "domain" value is
            // stored, and the URL holds /mcloud/mag/ or /mcloud/umag/.
            if (StringUtils.isNotEmpty(httpProtocol, domain) && isFromMag(mUrl) && "2.0".equals(httpProtocol)) {
                try {
                    URL parsedUrl = new URL(mUrl);
                    String host = parsedUrl.getHost();
                    mUrl = parsedUrl.getProtocol().equalsIgnoreCase("https") ? mUrl : replaceHttp2Https(mUrl);
                    mUrl = mUrl.replaceFirst(host, domain);
                } catch (MalformedURLException e) {
                    MLog.e("Network", e.getMessage(), e);
                }
            }
            builder.url(mUrl);
        }

        private boolean isFromMag(String url) {
            return url.contains("/mcloud/mag/") || url.contains("/mcloud/umag/");
        }

        private String replaceHttp2Https(String url) {
            return url.replaceFirst("http:", "https:");
        }

        /**
         * The key is removed before parsing, so even an unparsable value leaves the map. A null or
         * empty map, or a missing key, gives defValue. Example: "timeout"="abc" is removed and 0
         * is returned.
         */
        private long getValueAndRemoveFromMap(Map<String, String> map, String key, long defValue) {
            if (map != null && !map.isEmpty() && map.containsKey(key)) {
                try {
                    return Long.parseLong(map.remove(key));
                } catch (Exception ex) {
                    MLog.w("Network", "", ex);
                    return defValue;
                }
            }
            return defValue;
        }

        /**
         * Removes and returns the entry; a key mapped to null returns null rather than defValue.
         */
        private String getValueAndRemoveFromMap(Map<String, String> map, String key, String defValue) {
            if (map != null && !map.isEmpty() && map.containsKey(key)) {
                return map.remove(key);
            }
            return defValue;
        }
    }
}
