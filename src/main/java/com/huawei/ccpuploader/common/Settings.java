/*
 * Reads and writes app preferences through SPUtils under fixed keys. These are the UI language,
 * which defaults to an empty string, and whether Wi-Fi is required, which defaults to false.
 */
package com.huawei.ccpuploader.common;

/**
 * 设置缓存的一些东西
 */
public class Settings {

    // 多语言
    private static String KEY_LANGUAGE = "language";

    public static String getAppLanguage() {
        return (String) SPUtils.get(KEY_LANGUAGE, "");
    }

    public static void setAppLanguage(String language) {
        SPUtils.put(KEY_LANGUAGE, language);
    }

    // wifi
    private static String KEY_Need_Wifi = "need_wifi";

    public static boolean isAppNeedWifi() {
        return (boolean) SPUtils.get(KEY_Need_Wifi, false);
    }

    public static void setAppNeedWifi(boolean needWifi) {
        SPUtils.put(KEY_Need_Wifi, needWifi);
    }
}
