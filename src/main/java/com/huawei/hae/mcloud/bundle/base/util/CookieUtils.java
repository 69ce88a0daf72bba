/*
 * Keeps cookies in one of two places. With no group, they go to the WebView CookieManager keyed by
 * URL; with a group name, they are stored as one "name=value;" string per group in SPUtils, and
 * the url argument goes unused. Each group-taking method picks the path by whether the group is
 * empty. CookieManager work is wrapped in CookieSyncManager startSync, sync and stopSync so
 * changes are flushed to storage. The group path keeps only the first ';'-segment of each cookie,
 * its name=value part.
 */
package com.huawei.hae.mcloud.bundle.base.util;

import android.text.TextUtils;
import android.util.ArrayMap;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.huawei.hae.mcloud.bundle.log.MLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class CookieUtils {
    private static final String TAG = "CookieUtils";
    private static final String COOKIE_SEPARATOR = "=";

    /**
     * Scratch map for the grouped save. It is cleared at the start of each grouped save and by
     * removeAllCookie(group), and between calls it holds the last merged set.
     */
    private static ArrayMap<String, String> cacheCookies = new ArrayMap<>();

    private CookieUtils() {
        // DO NOT instantiate CookieUtils
    }

    /**
     * Attributes such as Path are passed to CookieManager along with the cookie. Only strings that
     * are empty or made solely of ';' are dropped.
     */
    public static void saveCookie(String url, List<String> cookies) {
        if (cookies == null || cookies.isEmpty()) {
            return; // no cookie
        }

        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(AppUtils.getContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieSyncManager.startSync();

        for (String cookie : cookies) {
            if (isValid(cookie)) {
                cookieManager.setCookie(url, cookie);
            }
        }

        cookieSyncManager.sync();
        cookieSyncManager.stopSync();
    }

    public static String getCookie(String url) {
        String cookie = null;
        if (!TextUtils.isEmpty(url)) {
            CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(AppUtils.getContext());
            cookieSyncManager.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookie = cookieManager.getCookie(url);
            MLog.d(TAG, "getCookie, hasCookie: " + !TextUtils.isEmpty(cookie));
            cookieSyncManager.sync();
            cookieSyncManager.stopSync();
        }
        return cookie;
    }

    public static boolean hasCookie(String url) {
        return !TextUtils.isEmpty(getCookie(url));
    }

    public static boolean hasCookie(String url, String group) {
        return StringUtils.isNotEmpty(getCookie(url, group));
    }

    public static void removeAllCookie() {
        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(AppUtils.getContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieSyncManager.startSync();
        cookieManager.removeAllCookie();
        cookieSyncManager.sync();
        cookieSyncManager.stopSync();
    }

    /**
     * An empty group wipes every WebView cookie; a named group only loses its own stored string.
     */
    public static void removeAllCookie(String group) {
        if (StringUtils.isEmpty(group)) {
            removeAllCookie();
        } else {
            cacheCookies.clear();
            SPUtils.remove(group);
        }
    }

    public static String getCookie(String url, String group) {
        // With a group, the url is ignored and the stored string for that group, or null if none,
        // is returned.
        return StringUtils.isEmpty(group) ? getCookie(url) : SPUtils.getString(AppUtils.getContext(), group, null);
    }

    /**
     * Synchronized because it rebuilds the shared cacheCookies map. Example: stored "a=1;b=2;"
     * plus new "a=3; Path=/" gives the entries a=3 and b=2, written back as "a=3;b=2;" in the
     * map's order. Entries without '=' are dropped.
     */
    public static synchronized void saveCookie(String url, List<String> cookies, String group) {
        if (StringUtils.isEmpty(group)) {
            saveCookie(url, cookies);
        } else if (cookies != null && !cookies.isEmpty()) {
            // the group's stored cookies first, so no other group's get in and a new one replaces
            // the stored one of its name
            cacheCookies.clear();
            List<String> groupCookies = new ArrayList<>(
                    Arrays.asList(StringUtils.null2String(getCookie(url, group)).split(";")));
            groupCookies.addAll(cookies);
            for (String cookie : groupCookies) {
                String validCookie = getValidCookie(cookie);
                if (StringUtils.isNotEmpty(validCookie)) {
                    // split only at the first separator so values containing '=' stay whole
                    String[] keyAndValues = validCookie.split(COOKIE_SEPARATOR, 2);
                    if (keyAndValues.length == 2) {
                        cacheCookies.put(keyAndValues[0], keyAndValues[1]);
                    }
                }
            }

            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> entry : cacheCookies.entrySet()) {
                sb.append(entry.getKey()).append(COOKIE_SEPARATOR).append(entry.getValue()).append(";");
            }
            SPUtils.put(group, sb.toString());
        }
    }

    /**
     * StringTokenizer skips empty tokens, so ";a=1" yields "a=1" while ";;" yields null.
     */
    private static String getValidCookie(String cookie) {
        if (StringUtils.isNotEmpty(cookie)) {
            StringTokenizer st = new StringTokenizer(cookie, ";");
            if (st.hasMoreTokens()) {
                return st.nextToken();
            }
        }
        return null;
    }

    private static boolean isValid(String cookie) {
        return StringUtils.isNotEmpty(getValidCookie(cookie));
    }
}
