/*
 * Decides how GET requests are served depending on connectivity, and lets every other method
 * through unchanged. Online, a GET that needs cookies but has none stored for its URL and group
 * gets a local CODE_COOKIE_EXPIRED response instead of being sent. Offline, the entry for the
 * request is read straight out of the given OkHttp cache by reflection and gunzipped if it was
 * stored compressed. A local CODE_NO_NETWORK response stands in when nothing usable is found.
 */
package com.huawei.hae.mcloud.bundle.base.network.okhttp.interceptor;

import com.huawei.hae.mcloud.bundle.base.network.NetworkConstants;
import com.huawei.hae.mcloud.bundle.base.util.AppUtils;
import com.huawei.hae.mcloud.bundle.base.util.CookieUtils;
import com.huawei.hae.mcloud.bundle.base.util.NetUtils;
import com.huawei.hae.mcloud.bundle.log.MLog;

import java.io.IOException;
import java.lang.reflect.Method;

import okhttp3.Cache;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpHeaders;
import okhttp3.internal.http.RealResponseBody;

import okio.GzipSource;
import okio.Okio;

public final class OfflineInterceptor implements Interceptor {

    /**
     * May be null; then every offline GET gets the no-network response.
     */
    private final Cache mCache;

    public OfflineInterceptor(Cache cache) {
        mCache = cache;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response;
        if ("get".equalsIgnoreCase(request.method())) {
            if (NetUtils.isAvailableNetwork()) {
                boolean cacheOnly = AppUtils.onlyIfCached(request);
                // Cache-only requests, and requests without the needCookie marker, are sent
                // without checking for stored cookies.
                if (cacheOnly
                        || !AppUtils.needCookie(request.headers())
                        || CookieUtils.hasCookie(request.url().toString(),
                        request.headers().get("group"))) {
                    response = chain.proceed(request);
                } else {
                    response = noCookiesResponse(chain);
                }
            } else {
                response = getFromCache(request);
                // A cached 504 is treated like a miss.
                if (response == null || 504 == response.code()) {
                    response = noNetworkResponse(chain);
                }
            }
        } else {
            response = chain.proceed(request);
        }
        return response;
    }

    private Response noNetworkResponse(Chain chain) {
        return new Response.Builder()
                .request(chain.request())
                .protocol(chain.connection() != null ? chain.connection().protocol() : Protocol.HTTP_1_1)
                .code(NetworkConstants.CODE_NO_NETWORK)
                .body(ResponseBody.create(MediaType.parse("application/text; charset=utf-8"), "no network."))
                .build();
    }

    private Response noCookiesResponse(Chain chain) {
        return new Response.Builder()
                .request(chain.request())
                .protocol(chain.connection() != null ? chain.connection().protocol() : Protocol.HTTP_1_1)
                .code(NetworkConstants.CODE_COOKIE_EXPIRED)
                .body(ResponseBody.create(MediaType.parse("application/text; charset=utf-8"), "cookie expired."))
                .build();
    }

    /**
     * 获取okhttp中的缓存
     */
    private Response getFromCache(Request request) {
        if (mCache != null) {
            try {
                // Any failure in the lookup is caught below and yields null, which counts as a
                // cache miss. This includes findMethod returning null.
                Method method = findMethod(Cache.class, "get", Request.class);
                method.setAccessible(true);
                // The cache's get method is called with access checks disabled by setAccessible.
                Response response = (Response) method.invoke(mCache, request);
                if (response != null) {
                    return stripResponse(response);
                }
            } catch (Exception e) {
                MLog.w("Network", "", e);
            }
        }
        return null;
    }

    private Response stripResponse(Response response) {
        Response.Builder newBuilder = response.newBuilder();
        // The cached body keeps the encoding it arrived with. A gzip body is unwrapped here, and
        // Content-Encoding and Content-Length are dropped because the length no longer matches the
        // decompressed bytes.
        if ("gzip".equalsIgnoreCase(response.header("Content-Encoding"))
                && HttpHeaders.hasBody(response)) {
            GzipSource responseBody = new GzipSource(response.body().source());
            Headers strippedHeaders = response.headers().newBuilder()
                    .removeAll("Content-Encoding")
                    .removeAll("Content-Length")
                    .build();
            newBuilder.headers(strippedHeaders);
            newBuilder.body(new RealResponseBody(strippedHeaders, Okio.buffer(responseBody)));
        }
        return newBuilder.build();
    }

    private Method findMethod(Class<?> clazz, String methodName, Class<?>... parameterTypes) {
        Method method = null;
        try {
            // getDeclaredMethod finds methods of any visibility, but only on this class. The
            // superclass search below uses getMethod, which finds public methods only.
            method = clazz.getDeclaredMethod(methodName, parameterTypes);
        } catch (Exception e) {
            MLog.w("Network", "", e);
        }
        if (method == null) {
            Class<?> superCls = clazz.getSuperclass();
            // The walk does not stop on a match, so a match higher up replaces one found lower
            // down.
            while (superCls != null && superCls != Object.class) {
                try {
                    method = superCls.getMethod(methodName, parameterTypes);
                } catch (Exception e) {
                    MLog.w("Network", "", e);
                }
                superCls = superCls.getSuperclass();
            }
        }
        if (method == null) {
            MLog.d("Network", "can not be found method: " + methodName);
        }
        return method;
    }
}
