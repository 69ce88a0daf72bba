/*
 * Static helpers that save, read, split, join and clear cookies in the Android WebView
 * CookieManager. Each method that touches the store wraps its work in CookieSyncManager startSync,
 * sync and stopSync, creating the sync manager from the application context. The read path is
 * layered: getSSOCookie returns the raw header string, getSSOCookies splits it into one string per
 * cookie with Path and Domain attributes added, and getStringSSOCookies joins those with "##".
 */
package com.huawei.hae.mcloud.rt.utils;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.huawei.hae.mcloud.bundle.logbundle.utils.LogTools;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class CookieUtils {

    private static final String TAG = CookieUtils.class.getSimpleName();

    /**
     * Private constructor; all members are static.
     */
    private CookieUtils() {
    }

    /**
     * Does nothing for a null or empty array. Otherwise it stores each cookie under the given
     * domain, skipping any that isCookieEmpty rejects.
     */
    public static void saveSSOCookie(Context context, String domain, String[] cookies) {
        if (cookies != null && cookies.length > 0) {
            CookieSyncManager syncManager = CookieSyncManager.createInstance(context.getApplicationContext());
            CookieManager cookieManager = CookieManager.getInstance();
            syncManager.startSync();
            for (String cookie : cookies) {
                if (!isCookieEmpty(cookie)) {
                    cookieManager.setCookie(domain, cookie);
                    LogTools.getInstance().d(TAG, "CookieUtils: cookie saved");
                }

            }
            // Flushes the stored cookies before ending the sync session opened above.
            syncManager.sync();
            syncManager.stopSync();
        }
    }

    /**
     * Returns null when the domain is null or empty, and otherwise whatever
     * CookieManager.getCookie yields for it.
     */
    public static String getSSOCookie(Context context, String domain) {
        String cookies = null;
        if (!TextUtils.isEmpty(domain)) {
            CookieSyncManager syncManager = CookieSyncManager.createInstance(context.getApplicationContext());
            syncManager.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookies = cookieManager.getCookie(domain);
            // Logs only whether a cookie was found, never the cookie text.
            LogTools.getInstance().d(TAG, "cookie found:" + !TextUtils.isEmpty(cookies));
            syncManager.sync();
            syncManager.stopSync();
        }
        return cookies;
    }

    /**
     * Returns null when no cookie string is found. Otherwise it splits on ';' and appends a Path
     * of / and a fixed Domain to each token. For example, "a=1; b=2" gives "a=1; Path=/; Domain=…"
     * and " b=2; Path=/; Domain=…", keeping the leading space because only ';' is a delimiter.
     */
    public static List<String> getSSOCookies(Context context, String domain) {
        List<String> cookies = null;
        String cookie = getSSOCookie(context, domain);
        if (!TextUtils.isEmpty(cookie)) {
            cookies = new ArrayList<String>();
            StringTokenizer st = new StringTokenizer(cookie, ";");
            StringBuilder cookieBuild = null;
            while (st.hasMoreTokens()) {
                cookieBuild = new StringBuilder();
                cookieBuild.append(st.nextToken()).append("; ").append("Path=/")
                    .append("; ").append("Domain=.corp.example");
                cookies.add(cookieBuild.toString());
            }
        }
        return cookies;
    }

    /**
     * Joins the list from getSSOCookies with "##" between entries, so ["x", "y"] becomes "x##y".
     * When that list is null, the result is an empty string rather than null.
     */
    public static String getStringSSOCookies(Context context, String domain) {
        List<String> cookies = getSSOCookies(context, domain);
        StringBuffer stringBuffer = new StringBuffer();
        if (cookies != null) {
            for (int i = 0; i < cookies.size(); i++) {
                stringBuffer.append(cookies.get(i));
                // Adds the separator after every entry except the last, so no "##" trails the
                // result.
                if (i != cookies.size() - 1) {
                    stringBuffer.append("##");
                }
            }
        }

        return stringBuffer.toString();
    }

    /**
     * A cookie string counts as empty unless it has a name/value pair, other than
     * path or domain, with a non-blank value.
     */
    private static boolean isCookieEmpty(String cookieString) {
        boolean empty = true;
        if (!TextUtils.isEmpty(cookieString)) {
            StringTokenizer st = new StringTokenizer(cookieString, ";");
            while (st.hasMoreTokens()) {
                String cookieValue = st.nextToken();
                // Skips tokens without '=', such as flags like "Secure", because they carry no
                // value.
                if (cookieValue.indexOf("=") < 0) {
                    continue;
                }
                // The name is the text before the first '=', so "a=b=c" has name "a" and value
                // "b=c".
                String cookieName = cookieValue.substring(0,
                    cookieValue.indexOf("="));
                if (cookieName != null && !TextUtils.isEmpty(cookieName.trim())) {
                    // Path and domain attributes never make a cookie count as non-empty, whatever
                    // their case. For example, "Path=/; Domain=x" stays empty.
                    if ("path".equalsIgnoreCase(cookieName.trim())) {
                        continue;
                    }
                    if ("domain".equalsIgnoreCase(cookieName.trim())) {
                        continue;
                    }
                    String value = cookieValue.substring(cookieValue.indexOf("=") + 1, cookieValue.length());
                    // A value of only whitespace, as in "sid= ", still leaves the cookie empty,
                    // while "sid=1" marks it non-empty and stops the scan.
                    if (value != null && !TextUtils.isEmpty(value.trim())) {
                        empty = false;
                        break;
                    }

                }

            }
        }
        return empty;
    }

    public static void removeAllSSOCookie(Context context) {
        CookieSyncManager syncManager = CookieSyncManager.createInstance(context.getApplicationContext());
        CookieManager cookieManager = CookieManager.getInstance();
        syncManager.startSync();
        // removeAllCookie clears every cookie in the WebView store, not only those saved through
        // saveSSOCookie.
        cookieManager.removeAllCookie();
        syncManager.sync();

        syncManager.stopSync();
    }

}
