/*
 * Turns the WebView cookie string for a URL into IDeskCookie objects held in a shared list. It
 * records the login time in preferences and flags progress so w3SSOready reports false meanwhile.
 * getiDeskCookies hands out copies, and w3ClearSSO empties the list.
 */
package com.huawei.byod.sdk.sso;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.huawei.byod.util.ClientConfig;
import com.huawei.byod.util.IdeskSDKLog;
import com.huawei.idesk.sdk.webview.IDeskCookie;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * W3单点登录：把应用登录后存入WebView Cookie区的会话Cookie取作SSO Cookie，供安全浏览器使用。
 */
public class iDeskSSOUtils {
    /**
     * Copy-on-write lets readers iterate a stable snapshot while w3LoginSSO replaces the contents.
     */
    private static final List<IDeskCookie> cookies = new CopyOnWriteArrayList<IDeskCookie>();

    /**
     * volatile so that w3SSOready on another thread sees the flag set by w3LoginSSO.
     */
    private static volatile boolean isLoggingIn = false;

    /**
     * 执行W3 SSO：取该网址的Cookie（"test"或空串不是网址，取不到Cookie），并记下登录时间，
     * 供iDeskWebApp.ssologinsleep间隔登录。
     */
    public static void w3LoginSSO(Context context, String url) {
        isLoggingIn = true;
        try {
            // A null or empty url skips the CookieManager lookup and leaves cookie null.
            String cookie = TextUtils.isEmpty(url) ? null : CookieManager.getInstance().getCookie(url);
            List<IDeskCookie> found = new ArrayList<IDeskCookie>();
            if (cookie != null) {
                // "a=1; b=x=y" splits into "a"="1" and "b"="x=y", because only the first "="
                // separates. Pairs without "=" are dropped.
                for (String pair : cookie.split(";")) {
                    String[] nameValue = pair.trim().split("=", 2);
                    if (nameValue.length == 2) {
                        found.add(new IDeskCookie(nameValue[0], nameValue[1], url));
                    }
                }
            }
            IdeskSDKLog.d("w3LoginSSO cookies: " + found.size());
            // When nothing was found, the previously held cookies stay in place.
            if (!found.isEmpty()) {
                cookies.clear();
                cookies.addAll(found);
            }
            // commit writes synchronously, so the date is stored before the method returns.
            context.getSharedPreferences(ClientConfig.MDMSHAREPREFERENCESUSERNAME, Context.MODE_PRIVATE).edit()
                    .putString(ClientConfig.SSOLOGINDATE, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
                    .putBoolean(ClientConfig.SSOLOGINISONE, true)
                    .commit();
        } finally {
            // Runs even if an exception escapes, so w3SSOready cannot stay false forever.
            isLoggingIn = false;
        }
    }

    /**
     * 没有正在进行的SSO时可以执行。
     */
    public static boolean w3SSOready() {
        return !isLoggingIn;
    }

    public static void w3ClearSSO() {
        cookies.clear();
    }

    public static List<IDeskCookie> getiDeskCookies() {
        // The caller gets a copy, so changing it leaves the shared list untouched.
        return new ArrayList<IDeskCookie>(cookies);
    }
}
