package com.huawei.hae.mcloud.bundle.base.network.okhttp.interceptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;


import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.huawei.hae.mcloud.bundle.base.LarkTesting;
import com.huawei.hae.mcloud.bundle.base.LarkTesting.Answer;
import com.huawei.hae.mcloud.bundle.base.network.Network;
import com.huawei.hae.mcloud.bundle.base.util.AppUtils;
import com.huawei.hae.mcloud.bundle.base.util.CookieUtils;
import com.huawei.hae.mcloud.bundle.base.util.DateUtils;
import com.huawei.hae.mcloud.bundle.base.util.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.Collections;

import okhttp3.Connection;
import okhttp3.Interceptor;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Session cookies: stored from the sign-in answer and sent; a stale or unknown session is renewed
 * by logging in again with the stored login, and the request goes through.
 */
@RunWith(RobolectricTestRunner.class)
public class CookieInterceptorTest {

    /** The cookie header the session echo received, after a call that needs the session. */
    private static String sentCookie(String url) {
        Answer answer = new Answer();
        Network.post(url, null, "x", answer.text());
        assertEquals(answer.message, 0, answer.await().code);
        return new Gson().fromJson(answer.<String>result(), JsonObject.class).getAsJsonObject("headers")
                .get("cookie").getAsString();
    }

    @Test
    public void staleOrUnknownSessionIsRenewedByLoggingInAgain() throws Exception {
        LarkTesting.start();
        LarkTesting.login("z00100001");
        String url = AppUtils.getHostUrl() + "/session/echo";
        String cookie = CookieUtils.getCookie(url);
        assertEquals(cookie, sentCookie(url));

        // the local session date is older than 28 minutes: a new session before sending
        SPUtils.put("_cookieExpiredDateTime", "2000-01-01 00:00:00");
        String renewed = sentCookie(url);
        assertNotEquals(cookie, renewed);
        assertTrue(DateUtils.isInDateTime((String) SPUtils.get("_cookieExpiredDateTime", ""), 1));

        // the server doesn't know the session (1000): log in again and send once more; logins are at
        // least 6 s apart
        Thread.sleep(6100);
        CookieUtils.saveCookie(url, Collections.singletonList("magot3=made-up; Path=/"));
        String again = sentCookie(url);
        assertTrue(again.startsWith("magot3="));
        assertNotEquals("magot3=made-up", again);
        assertNotEquals(renewed, again);
    }

    @Test
    public void aCallToTheSameUrlEndingMeanwhileLeavesTheOtherItsRenewal() throws Exception {
        LarkTesting.start();
        LarkTesting.login("z00100001");
        final CookieInterceptor interceptor = new CookieInterceptor();
        final Request request = new Request.Builder().url(AppUtils.getHostUrl() + "/session/echo")
                .header("needCookie", "true").build();
        final int[] sent = {0};
        final Interceptor.Chain chain = new Interceptor.Chain() {
            @Override
            public Request request() {
                return request;
            }

            @Override
            public Connection connection() {
                return null;
            }

            @Override
            public Response proceed(Request sending) throws IOException {
                Response.Builder answer = new Response.Builder().request(sending).protocol(Protocol.HTTP_1_1)
                        .code(200).body(ResponseBody.create(null, "ok"));
                if (++sent[0] == 1) {
                    // a second call to the same URL goes and ends before the first one's answer:
                    // the server no longer knows the session
                    interceptor.intercept(this);
                    answer.header("magRequestStatus", "1000");
                }
                return answer.build();
            }
        };
        final Response[] result = new Response[1];
        Thread call = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    result[0] = interceptor.intercept(chain);
                } catch (IOException e) {
                    throw new AssertionError(e);
                }
            }
        });
        call.start();
        call.join(20000);
        // logged in again and sent once more
        assertEquals(200, result[0].code());
        assertEquals(3, sent[0]);
    }
}
