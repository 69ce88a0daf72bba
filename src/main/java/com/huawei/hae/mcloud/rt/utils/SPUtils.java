/*
 * Read-only access to the runtime's private preferences file, which is looked up through the
 * Context on every call; no value is written here.
 */
package com.huawei.hae.mcloud.rt.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * 运行时的偏好设置（文件 mcloud_share_preferences）
 */
public class SPUtils {
    private static final String KEY_UNIPORTAL = "isUniportal";

    private SPUtils() {
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(Constants.SHARED_PREFERENCE_FILE, Context.MODE_PRIVATE);
    }

    public static Map<String, ?> getAll(Context context) {
        // The map holds every stored key with its value, and Android requires callers not to
        // modify it.
        return getPreferences(context).getAll();
    }

    /**
     * 是否走外网（uniportal）网关，未保存时为false
     */
    public static boolean isUniportal(Context context) {
        return getPreferences(context).getBoolean(KEY_UNIPORTAL, false);
    }
}
