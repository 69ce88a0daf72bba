/*
 * Thin wrapper over one named, app-private SharedPreferences file, exposing a boolean read and a
 * synchronous boolean write.
 */
package com.huawei.byod.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 按名称读写应用私有的SharedPreferences。
 */
public class PreferenceUtil {
    private final SharedPreferences preferences;

    private PreferenceUtil(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * Builds a new wrapper on each call; nothing is cached.
     */
    public static PreferenceUtil getInstance(Context context, String name) {
        return new PreferenceUtil(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public boolean commitBoolean(String key, boolean value) {
        // commit blocks until written and returns whether the write succeeded.
        return preferences.edit().putBoolean(key, value).commit();
    }
}
