/*
 * Adds stored cookies to requests whose headers ask for them, and triggers an automatic login when
 * those cookies are judged expired. Expiry is judged locally from the saved time of the last
 * "magot3" cookie, or remotely from a "magRequestStatus" header equal to CODE_COOKIE_EXPIRED.
 * After a server-reported expiry, it logs in and retries the request once with new cookies.
 * Threads share the isAutoLogin flag: the one thread running autoLogin blocks on LOCK until
 * onSuccess or onFailure clears it, while other requests poll it in waitAutoLogin. A stored login
 * code of 1103 stops all of this and answers with a local CODE_COOKIE_EXPIRED response.
 */
package com.huawei.hae.mcloud.bundle.base.network.okhttp.interceptor;

import android.text.TextUtils;

import com.huawei.hae.mcloud.bundle.base.Lark;
import com.huawei.hae.mcloud.bundle.base.login.LoginCallback;
import com.huawei.hae.mcloud.bundle.base.login.model.User;
import com.huawei.hae.mcloud.bundle.base.network.NetworkConstants;
import com.huawei.hae.mcloud.bundle.base.util.AppUtils;
import com.huawei.hae.mcloud.bundle.base.util.CookieUtils;
import com.huawei.hae.mcloud.bundle.base.util.DateUtils;
import com.huawei.hae.mcloud.bundle.base.util.SPUtils;
import com.huawei.hae.mcloud.bundle.base.util.StringUtils;
import com.huawei.hae.mcloud.bundle.base.util.UrlUtils;
import com.huawei.hae.mcloud.bundle.log.MLog;

import java.io.IOException;
import java.util.List;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class CookieInterceptor implements Interceptor, LoginCallback {
    private static final Object LOCK = new Object();
    /**
     * Starts at 0, so the first autoLogin always runs. Later calls within 6000 ms of the last
     * start are skipped.
     */
    private long mLastAutoLoginTime;
    /**
     * Volatile because request threads read it without holding LOCK, in intercept and in
     * waitAutoLogin.
     */
    private volatile boolean isAutoLogin;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request oldRequest = chain.request();
        String reqUrl = oldRequest.url().toString();
        Headers headers = oldRequest.headers();
        String group = headers.get("group");
        // Cache-only requests skip cookie attachment, login and cookie saving.
        boolean cacheOnly = AppUtils.onlyIfCached(oldRequest);
        Request.Builder newBuilder = oldRequest.newBuilder();
        Response response = null;
        if (AppUtils.needCookie(headers) && !cacheOnly) {
            if (!isModifiedPasswordError()) {
                boolean localCookieExpired = localCookieIsExpired();
                // If another thread is already logging in, this one only waits for it. If the
                // local cookie is stale and nobody is logging in, this thread logs in itself and
                // blocks until it is done, so the wait that follows returns at once.
                if (isAutoLogin || localCookieExpired) {
                    if (localCookieExpired && !isAutoLogin) {
                        MLog.d("Network", "local cookie expired.");
                        response = startLogin(chain, group);
                    }
                    waitAutoLogin();
                }
                // Added after any login so the freshest stored cookie is used. When startLogin
                // returned a local response, this request is not sent at all.
                addCookie(reqUrl, newBuilder, group);
            } else {
                response = buildResponse(chain, NetworkConstants.CODE_COOKIE_EXPIRED, "You may be modified password.");
            }
        }
        if (response == null) {
            // The header is stripped before sending; the original request's headers still hold it
            // for the retry decision.
            newBuilder.removeHeader("needCookie");
            response = chain.proceed(newBuilder.build());
            // Server-side expiry is signalled by the magRequestStatus header, not by the HTTP
            // status code.
            if (isResponseCookieExpired(response.headers()) && !cacheOnly) {
                // the expired answer is replaced below, so its connection is released first
                response.close();
                // Checked on the original headers, because needCookie was removed from the
                // builder.
                if (AppUtils.needCookie(headers)) {
                    response = startLogin(chain, group);
                    if (response == null && !isModifiedPasswordError()) {
                        Request.Builder retryBuilder = oldRequest.newBuilder();
                        addCookie(reqUrl, retryBuilder, group);
                        retryBuilder.addHeader("needCookie", "true");
                        // Only one retry is made. If it again reports expiry, it is returned as
                        // is.
                        response = chain.proceed(retryBuilder.build());
                    } else if (response == null) {
                        // the login itself found the password changed
                        response = buildResponse(chain, NetworkConstants.CODE_COOKIE_EXPIRED, "You may be modified password.");
                    }
                } else {
                    // No login is attempted for a request that did not ask for cookies. The caller
                    // gets a local error telling it to set needCookie.
                    response = buildResponse(chain, NetworkConstants.CODE_COOKIE_EXPIRED,
                            "this url need cookies,please set 'needCookie' to true.");
                }
            }
            if (!cacheOnly) {
                // Runs for local error responses too; saveCookie decides what is actually stored.
                saveCookie(reqUrl, response, group);
            }
        }
        return response;
    }

    @Override
    public void onSuccess(User user) {
        MLog.d("Network", "autoLogin success");
        synchronized (LOCK) {
            isAutoLogin = false;
            // notify wakes the single thread waiting in autoLogin. Pollers in waitAutoLogin see
            // the volatile flag on their next check.
            LOCK.notify();
        }
    }

    @Override
    public void onFailure(int errorCode, String errorMsg) {
        MLog.d("Network", "autoLogin failure:" + errorMsg);
        synchronized (LOCK) {
            isAutoLogin = false;
            LOCK.notify();
        }
    }

    private void addCookie(String url, Request.Builder newBuilder, String group) {
        String cookies = StringUtils.null2String(CookieUtils.getCookie(url, group));
        newBuilder.addHeader("cookie", cookies);
    }

    /**
     * Builds an answer locally without contacting the server. When the chain has no connection,
     * HTTP/1.1 is reported.
     */
    private Response buildResponse(Chain chain, int errorCode, String message) {
        return new Response.Builder()
                .request(chain.request())
                .protocol(chain.connection() != null ? chain.connection().protocol() : Protocol.HTTP_1_1)
                .code(errorCode)
                .body(ResponseBody.create(MediaType.parse("application/text; charset=utf-8"), message))
                .build();
    }

    private void saveCookie(String url, Response response, String group) {
        // Cookies are stored only from successful responses and never for a logout URL. The expiry
        // time below is refreshed from any non-null response.
        if (response != null && response.isSuccessful()) {
            if (!UrlUtils.isLogout(url)) {
                CookieUtils.saveCookie(url, response.headers("Set-Cookie"), group);
            }
        }
        if (response != null) {
            saveCookieExpiredDate(response.headers("Set-Cookie"));
        }
    }

    /**
     * 判断是不是已经修改了密码
     *
     * @return true：修改了密码，false：未修改密码
     */
    private boolean isModifiedPasswordError() {
        // A missing value defaults to 0, which is not the 1103 code.
        Integer loginCode = (Integer) SPUtils.get("loginCode", Integer.valueOf(0));
        return loginCode != null && 1103 == loginCode.intValue();
    }

    /**
     * 自动登陆
     */
    private synchronized Response startLogin(Chain chain, String group) {
        // Returns null after a login attempt, whatever its outcome, so callers go on to send the
        // request. A non-null result means the password-change state was found and nothing should
        // be sent.
        Response response = null;
        if (!isModifiedPasswordError()) {
            autoLogin(group);
        } else {
            response = buildResponse(chain, NetworkConstants.CODE_COOKIE_EXPIRED, "You may be modified password.");
        }
        return response;
    }

    private synchronized void autoLogin(String group) {
        long currentTimeMillis = System.currentTimeMillis();
        // Example: a login started at 10,000 ms blocks a call at 14,000 ms (gap 4,000 ≤ 6,000) but
        // not one at 16,500 ms.
        if (mLastAutoLoginTime != -1L && (currentTimeMillis - mLastAutoLoginTime) <= 6000) {
            MLog.d("Network", "skip autoLogin");
            return;
        }
        mLastAutoLoginTime = currentTimeMillis;
        MLog.d("Network", "autoLogin");
        // Set before the login call so that a callback arriving at once still clears it. The loop
        // below tests the flag under LOCK, so it then does not wait.
        isAutoLogin = true;
        if (StringUtils.isEmpty(group)) {
            Lark.autoLogin(this);
        } else {
            Lark.autoLogin(group, this);
        }
        // The instance monitor stays held while waiting here, because LOCK.wait releases only
        // LOCK. Other threads entering startLogin queue up, and they are skipped if they enter
        // within 6000 ms of this start.
        synchronized (LOCK) {
            while (isAutoLogin) {
                try {
                    LOCK.wait();
                } catch (InterruptedException e) {
                    // An interrupt is logged, and the wait resumes while the flag is still set.
                    MLog.w("Network", "", e);
                }
            }
        }
    }

    private void waitAutoLogin() {
        long startTime = System.currentTimeMillis();
        MLog.d("Network", "waitAutoLogin");
        // Polls every 100 ms and gives up after AUTO_LOGIN_WAIT_TIME. The request goes on either
        // way, with whatever cookie is stored.
        while ((System.currentTimeMillis() - startTime) < NetworkConstants.AUTO_LOGIN_WAIT_TIME && isAutoLogin) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                MLog.w("Network", "", e);
            }
        }
        MLog.d("Network", "waitAutoLogin, continue");
    }

    /**
     * 本地cookie是否失效
     */
    private boolean localCookieIsExpired() {
        String dateTime = (String) SPUtils.get("_cookieExpiredDateTime", "");
        // No saved time counts as not expired, so this check triggers no login before a magot3
        // cookie has been seen.
        return !TextUtils.isEmpty(dateTime) && !DateUtils.isInDateTime(dateTime, NetworkConstants.COOKIE_EXPIRED_DATE_TIME);
    }

    private void saveCookieExpiredDate(List<String> cookies) {
        if (cookies == null || cookies.isEmpty()) {
            return;
        }
        boolean found = false;
        for (String cookie : cookies) {
            // Only a Set-Cookie value beginning with "magot3" refreshes the stored time. The value
            // saved is the current time, not any expiry carried in the cookie.
            if (cookie != null && cookie.startsWith("magot3")) {
                found = true;
                break;
            }
        }
        if (found) {
            SPUtils.put("_cookieExpiredDateTime", DateUtils.getCurrentDateTime());
        }
    }

    private boolean isResponseCookieExpired(Headers headers) {
        if (headers != null) {
            String magRequestStatus = headers.get("magRequestStatus");
            if (String.valueOf(NetworkConstants.CODE_COOKIE_EXPIRED).equals(magRequestStatus)) {
                return true;
            }
        }
        return false;
    }
}
