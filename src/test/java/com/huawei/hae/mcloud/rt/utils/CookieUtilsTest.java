/*
 * Saves four cookies for one domain and checks what reads back: "path=/; domain=x" and "b= " are
 * dropped, while "a=1" and "c=3" each get Path=/ and a Domain of the host without its first label,
 * .corp.example. The string form joins the entries with ##, and after removeAllSSOCookie the list
 * reads back null.
 */
package com.huawei.hae.mcloud.rt.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CookieUtilsTest {
    private static final String DOMAIN = "https://sso.corp.example";

    @Test
    public void savedCookiesReadBackAndEmptyOnesAreSkipped() {
        Context context = RuntimeEnvironment.getApplication();
        CookieUtils.saveSSOCookie(context, DOMAIN, new String[] {"a=1", "path=/; domain=x", "b= ", "c=3"});

        assertEquals(Arrays.asList("a=1; Path=/; Domain=.corp.example", " c=3; Path=/; Domain=.corp.example"),
                CookieUtils.getSSOCookies(context, DOMAIN));
        assertEquals("a=1; Path=/; Domain=.corp.example## c=3; Path=/; Domain=.corp.example",
                CookieUtils.getStringSSOCookies(context, DOMAIN));

        CookieUtils.removeAllSSOCookie(context);
        assertNull(CookieUtils.getSSOCookies(context, DOMAIN));
        assertNull(CookieUtils.getSSOCookie(context, ""));
    }
}
