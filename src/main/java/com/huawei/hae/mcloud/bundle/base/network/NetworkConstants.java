/*
 * Shared header names, keys, error codes, timeouts and cache settings for the network layer; the
 * class holds only constants and has a private constructor, so it cannot be instantiated.
 */
package com.huawei.hae.mcloud.bundle.base.network;

import okhttp3.CacheControl;

public class NetworkConstants {

    public static final String TAG = "Network";

    public static final String DEVICE_NAME = "deviceName";
    public static final String LANG = "lang";
    public static final String APP_VERSION = "appVersion";
    public static final String APP_NAME = "appName";
    public static final String BUILD_CODE = "buildCode";
    public static final String OS_TARGET = "osTarget";

    public static final String UUID = "uuid";
    public static final String TRACE_ID = "traceId";

    /**
     * Timeouts are in seconds, going by the Network facade's stated 10-second connect and
     * one-minute read/write defaults.
     */
    public static final long DEFAULT_CONNECT_TIMEOUT = 10L;
    public static final long DEFAULT_READ_TIMEOUT = 60L;
    public static final long DEFAULT_WRITE_TIMEOUT = 60L;

    private NetworkConstants() {

    }

    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes, the cache size limit.
     */
    public static final long CACHE_SIZE = 10 * 1024 * 1024;

    public static final String CACHE_DIR = "networkCache";

    public static final String COOKIE = "cookie";

    public static final String SET_COOKIE = "Set-Cookie";

    public static final String HTTP_2 = "2.0";

    public static final String PROTOCOL_HTTP = "http:";

    public static final String PROTOCOL_HTTPS = "https:";

    public static final String CONTEXT_ROOT_MAG = "/mcloud/mag/";

    /**
     * Computed from OkHttp's CacheControl at class load, so the header text is whatever that
     * library produces for its forced-cache and forced-network policies.
     */
    public static final String CACHE_CONTROL_FORCE_CACHE = CacheControl.FORCE_CACHE.toString();

    public static final String CACHE_CONTROL_FORCE_NETWORK = CacheControl.FORCE_NETWORK.toString();

    public static final String HEADER_CACHE_CONTROL = "Cache-Control";

    public static final String KEY_COOKIE_EXPIRED_DATE_TIME = "_cookieExpiredDateTime";

    public static final String HEADER_COOKIE_EXPIRED_DATE_TIME = "magot3";

    public static final int COOKIE_EXPIRED_DATE_TIME = 28;

    public static final String COOKIE_EXPIRED = "magRequestStatus";

    /**
     * NetworkAsync.check reports this code when no cookie exists for the url and group.
     */
    public static final int CODE_COOKIE_EXPIRED = 1000;

    public static final String MESSAGE_COOKIE_EXPIRED = "cookie expired.";

    public static final String MESSAGE_MODIFIED_PASSWORD = "You may be modified password.";

    /**
     * NetworkAsync.check reports this code, before any cookie test, when no network is available.
     */
    public static final int CODE_NO_NETWORK = 10001;

    public static final String MESSAGE_NO_NETWORK = "no network.";

    /**
     * NetworkAsync.check skips its cookie test only when this header is present and its value is
     * not exactly "true".
     */
    public static final String HEADER_NEED_COOKIE = "needCookie";

    public static final String CONTEXT_ROOT_UMAG = "/mcloud/umag/";

    public static final int CODE_CANCELED = -2;

    /**
     * 请求默认的响应码
     */
    public static final int DEFAULT_RESPONSE_CODE = -1;

    public static final String MESSAGE_NEED_COOKIE_PARAM_ERROR = "this url need cookies,please set 'needCookie' to true.";

    public static final String HEADER_ACCEPT_ENCODING = "Accept-Encoding";

    public static final String HEADER_CONTENT_ENCODING = "Content-Encoding";

    public static final String HEADER_CONTENT_TYPE = "Content-Type";

    /**
     * LogUpload sends the same "Lark-Encoding" and "br" pair as string literals rather than
     * through these constants.
     */
    public static final String ENCODING_BROTLI = "br";

    public static final String HEADER_TAG = "tag";

    public static final String HEADER_CONNECT_TIMEOUT = "timeout";

    /**
     * NetworkAsync.check reads this header to choose the cookie group for its lookup.
     */
    public static final String HEADER_GROUP = "group";

    public static final String HEADER_LARK_ENCODING = "Lark-Encoding";

    public static final String HEADER_UPLOAD_OFFSET = "offset";

    public static final String HEADER_UPLOAD_LENGTH = "length";

    public static final int MAX_RETRY_COUNT = 2;

    /**
     * 自动登录的最大等待时间
     */
    public static final int AUTO_LOGIN_WAIT_TIME = 6000;
}
