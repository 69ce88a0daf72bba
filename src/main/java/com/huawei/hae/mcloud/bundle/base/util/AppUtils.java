/*
 * Static helpers that give the rest of the bundle app identity, device, environment and server
 * address values, plus log text. The Context-based methods read the Context stored by setContext,
 * so setContext must run first; before that getContext returns null and those methods throw.
 * Package values, the environment and a built host address are computed on first use and kept in
 * MemoryCache under fixed keys, and a blank cached value counts as absent. The "env" meta-data
 * value picks both the host address, through sDomains, and whether isProduct is true. buildStart
 * and buildEnd share generateMessage and map2String to format call logs.
 */
package com.huawei.hae.mcloud.bundle.base.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.huawei.hae.mcloud.bundle.base.network.callback.NetworkCallback;
import com.huawei.hae.mcloud.bundle.log.MLog;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import okhttp3.Headers;
import okhttp3.Request;

public class AppUtils {
    
    private AppUtils() {
    }
    
    private static Context sContext;
    
    /**
     * Stores the application Context, not the one passed in, and hands it to MLog.init before any
     * method here logs.
     */
    public static void setContext(Context appContext) {
        sContext = appContext.getApplicationContext();
        MLog.init(sContext);
    }

    public static Context getContext() {
        return sContext;
    }
    
    /**
     * Reads the application label from PackageManager once and caches it under "appName". If the
     * package lookup fails, the warning is logged, nothing is cached and the earlier cached value
     * (null or blank) is returned.
     */
    public static String getAppName() {
        String appName = MemoryCache.get("appName");
        if (appName == null || "".equals(appName.trim())) {
            try {
                PackageManager pm = getContext().getPackageManager();
                ApplicationInfo info = pm.getApplicationInfo(getContext().getPackageName(), 0);
                appName = pm.getApplicationLabel(info).toString();
                MemoryCache.put("appName", appName);
            } catch (PackageManager.NameNotFoundException e) {
                MLog.w(LOG_TAG, "", e);
            }
        }

        return appName;
    }

    public static String getDeviceName() {
        // Example: model "X1" on release "13" gives "android_X1_13".
        return "android" + "_" + Build.MODEL + "_" + Build.VERSION.RELEASE;
    }

    private static final String LOG_TAG = "AppUtils";
    
    /**
     * Follows the same cache-then-PackageManager pattern as getAppName, under the key
     * "appVersion". versionName itself is null when the manifest sets none.
     */
    public static String getVersionName() {
        String appVersion = MemoryCache.get("appVersion");
        if (appVersion == null || "".equals(appVersion.trim())) {
            try {
                PackageInfo pi = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
                appVersion = pi.versionName;
                MemoryCache.put("appVersion", appVersion);
            } catch (PackageManager.NameNotFoundException e) {
                MLog.w(LOG_TAG, "", e);
            }
        }
        return appVersion;
    }

    public static boolean getTwoFactorEnabled() {
        return getBooleanFromMetaData("TFEnabled");
    }

    /**
     * Returns the integer versionCode as a decimal string cached under "buildCode", e.g. 42
     * becomes "42".
     */
    public static String getVersionCode() {
        String buildCode = MemoryCache.get("buildCode");
        if (buildCode == null || "".equals(buildCode.trim())) {
            try {
                PackageInfo pi = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
                buildCode = String.valueOf(pi.versionCode);
                MemoryCache.put("buildCode", buildCode);
            } catch (PackageManager.NameNotFoundException e) {
                MLog.w(LOG_TAG, "", e);
            }
        }
        return buildCode;
    }

    /**
     * Uses TextUtils.isEmpty, so unlike the other cached getters, a whitespace-only cached id
     * counts as present. A fresh id comes from DeviceUtils.getDeviceId and is cached under
     * "deviceId".
     */
    public static String getDeviceId() {
        String deviceId = MemoryCache.get("deviceId");
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = new DeviceUtils().getDeviceId();
            MemoryCache.put("deviceId", deviceId);
        }
        return deviceId;
    }

    /**
     * Maps each environment name from meta-data to a base address; getDomain appends the login
     * path to it.
     */
    private static final Map<String, String> sDomains = new HashMap<>();
    static {
        sDomains.put("dev", "http://dev.corp.example");
        sDomains.put("it", "http://it.corp.example");
        sDomains.put("sit", "http://sit.corp.example");
        sDomains.put("uat", "http://uat.corp.example");
        sDomains.put("pro", "http://prod.corp.example"); // 内网
    }

    /**
     * 获取当前APK安装运行时的环境dev it sit uat pro
     */
    public static String getRuntimeEnvironment() {
        // Reads the "env" meta-data string once and caches it. The value is the lookup key into
        // sDomains and is also what isProduct compares with "pro".
        String environment = MemoryCache.get("env");
        if (environment == null || "".equals(environment.trim())) {
            environment = getStringFromMetaData("env");
            MemoryCache.put("env", environment);
        }
        return environment;
    }

    /**
     * 获取服务地址：优先取meta-data中的domain，否则按运行环境和登录类型拼接
     */
    public static String getHostUrl() {
        // A "domain" meta-data value is returned as is and is not put in the cache, so each call
        // rereads meta-data. Otherwise the address is built from the environment and the
        // "uniportal" flag, and that result is cached. For example, env "sit" with uniportal true
        // gives the sit base address followed by "/mcloud/umag".
        String hostUrl = MemoryCache.get("domain");
        if (hostUrl == null || "".equals(hostUrl.trim())) {
            hostUrl = getStringFromMetaData("domain");
            if (StringUtils.isEmpty(hostUrl)) {
                boolean isUMag = getBooleanFromMetaData("uniportal");
                String environment = getRuntimeEnvironment();
                hostUrl = getDomain(environment, isUMag ? "umag" : "mag");
                MemoryCache.put("domain", hostUrl);
            }
        }

        return hostUrl;
    }

    public static String getLanguage() {
        // Joins the locale's language and country with a hyphen, e.g. "zh" and "CN" give "zh-CN".
        // An empty country leaves a trailing hyphen.
        return getContext().getResources().getConfiguration().locale.getLanguage() + "-" + getContext().getResources().getConfiguration().locale.getCountry();
    }

    /**
     * Any failure, including a NullPointerException when the app has no meta-data bundle, is
     * logged and turns into null.
     */
    private static String getStringFromMetaData(String metaDataKey) {
        String value = null;
        try {
            ApplicationInfo applicationInfo = getContext().getPackageManager().getApplicationInfo(getContext().getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = applicationInfo.metaData;
            value = metaData.getString(metaDataKey);
        } catch (Exception e) {
            MLog.w(LOG_TAG, "", e);
        }
        return value;
    }

    /**
     * Uses the same lookup as getStringFromMetaData; a missing key, a missing bundle or a lookup
     * failure all give false.
     */
    private static boolean getBooleanFromMetaData(String metaDataKey) {
        boolean value = false;
        try {
            ApplicationInfo applicationInfo = getContext().getPackageManager().getApplicationInfo(getContext().getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = applicationInfo.metaData;
            value = metaData.getBoolean(metaDataKey);
        } catch (Exception e) {
            MLog.w(LOG_TAG, "", e);
        }
        return value;
    }

    /**
     * Any loginType other than "umag" gets the "/mcloud/mag" suffix.
     */
    private static String getDomain(String environment, String loginType) {
        String domain = sDomains.get(environment);
        if ("umag".equals(loginType)) {
            domain += "/mcloud/umag";
        } else {
            domain += "/mcloud/mag";
        }
        return domain;
    }

    /**
     * Always throws. msg is a String.format pattern, e.g. ("bad id %s", 7) gives the message "bad
     * id 7".
     */
    public static void illegalArgument(String msg, Object... params) {
        throw new IllegalArgumentException(String.format(msg, params));
    }

    /**
     * Case-insensitive, so "PRO" or "Pro" in meta-data also count as production.
     */
    public static boolean isProduct() {
        return "pro".equalsIgnoreCase(getRuntimeEnvironment());
    }

    /**
     * A random UUID with its four hyphens removed, so always 32 hex characters.
     */
    public static String getTraceId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Time-based, so two calls in the same millisecond return the same boundary.
     */
    public static String getBoundary() {
        return "---------" + System.currentTimeMillis() + "--";
    }
    
    // ==============HTTP NETWORK CONFIG==============

    public static File getNetworkCachePath() {
        // A "networkCache" folder under the app's external files directory.
        return new File(getContext().getExternalFilesDir(null), "networkCache");
    }

    public static boolean onlyIfCached(Request request) {
        // True only for a non-null request whose Cache-Control carries only-if-cached.
        return request != null && request.cacheControl().onlyIfCached();
    }

    public static boolean needCookie(Headers headers) {
        if (headers != null) {
            // Only a "needCookie" header whose trimmed value equals "true", in any letter case,
            // gives true; an absent header or any other value gives false.
            String needCookie = headers.get("needCookie");
            if (needCookie != null && "true".equalsIgnoreCase(needCookie.trim())) {
                return true;
            }
        }
        return false;
    }

    public static boolean callbackIsInMainThread(NetworkCallback callback) {
        return callback != null && callback.isMainThread();
    }

    public static boolean isArmCPU() {
        // A substring check on the primary ABI: "armeabi-v7a" matches, but "arm64-v8a" does not
        // contain "armeabi" and gives false.
        if (Build.CPU_ABI.contains("armeabi")) {
            return true;
        }
        return false;
    }

    /**
     * Tries identifiers in turn: the telephony device id, then ANDROID_ID, then Build.SERIAL, and
     * finally a random UUID, then appends userName. The first two are kept only if they are all
     * hex digits, while the serial is only checked against "unknown" and empty. When the random
     * fallback is reached, each call returns a different result.
     */
    public static String getGUID(String userName) {
        String uid = null;
        TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            uid = tm.getDeviceId();
        }
        if (isInvalid(uid)) {
            uid = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            if (isInvalid(uid)) {
                uid = Build.SERIAL;
                if ("unknown".equals(uid) || TextUtils.isEmpty(uid)) {
                    uid = UUID.randomUUID().toString();
                }
            }
        }
        return uid + userName;
    }
    private static boolean isInvalid(String uid) {
        // Example: "3a9f" passes, while an empty value or one with a hyphen or any other non-hex
        // character is invalid.
        return TextUtils.isEmpty(uid) || !uid.matches("^[0-9a-fA-F]+$");
    }

    /**
     * Builds a log line such as "Foo.load start. inParams:7 | null | [a, b]" for params 7, null
     * and an array {a, b}. Arrays go through Arrays.toString, Maps through map2String, and
     * anything else through append, so null prints as "null".
     */
    public static String buildStart(Object caller, String method, Object... params) {
        StringBuilder builder = new StringBuilder(generateMessage(caller, method, "start. inParams:"));
        if (params != null && params.length > 0) {
            int len = params.length;
            for (int i = 0; i < len; i++) {
                if (i != 0) {
                    builder.append(" | ");
                }
                if (params[i] instanceof Object[]) {
                    builder.append(Arrays.toString((Object[]) params[i]));
                } else if (params[i] != null && params[i] instanceof Map) {
                    builder.append(map2String((Map) params[i]));
                } else {
                    builder.append(params[i]);
                }
            }
        }
        return builder.toString();
    }
    /**
     * Uses the same formatting as buildStart with the "end. outParams:" label; with no results,
     * only the header text remains.
     */
    public static String buildEnd(Object caller, String method, Object... result) {
        StringBuilder builder = new StringBuilder(generateMessage(caller, method, "end. outParams:"));
        if (result != null && result.length > 0) {
            int len = result.length;
            for (int i = 0; i < len; i++) {
                if (i != 0) {
                    builder.append(" | ");
                }
                if (result[i] instanceof Object[]) {
                    builder.append(Arrays.toString((Object[]) result[i]));
                } else if (result[i] != null && result[i] instanceof Map) {
                    builder.append(map2String((Map)result[i]));
                } else {
                    builder.append(result[i]);
                }
            }
        }
        return builder.toString();
    }

    /**
     * Renders {k1=v1, k2=v2} as "{k1:v1, k2:v2}" in the map's key order, recursing into nested
     * maps. A null or empty map returns null, which shows as "null" in the log line. The length
     * check works because only the opening brace is present before the first entry.
     */
    private static String map2String(Map map) {
        String result = null;
        if (map != null && !map.isEmpty()) {
            StringBuilder builder = new StringBuilder("{");
            Set keys = map.keySet();
            for (Object key : keys) {
                Object value = map.get(key);
                if (builder.length() > 1) {
                    builder.append(", ");
                }
                builder.append(key).append(":");
                if (value instanceof Object[]) {
                    builder.append(Arrays.toString((Object[])value));
                } else if (value != null && value instanceof Map) {
                    builder.append(map2String((Map)value));
                } else {
                    builder.append(value);
                }
            }
            builder.append("}");
            result = builder.toString();
        }

        return result;
    }

    /**
     * A Class caller, as from static code, gives that class's simple name; any other object gives
     * its own class's simple name; a null caller throws NullPointerException.
     */
    private static String generateMessage(Object caller, String method, String message) {
        return new StringBuilder().append(caller instanceof Class ? ((Class) caller).getSimpleName() : caller.getClass().getSimpleName())
                .append(".").append(method).append(" ").append(message).toString();
    }

}
