/*
 * Reads and writes one private SharedPreferences file, choosing the typed getter or setter from
 * the runtime class of the value written or of the default read. Writes use apply, so they are
 * stored asynchronously. The file is reached through the context from init, or
 * AppUtils.getContext() when init was not called.
 */
package com.huawei.hae.mcloud.bundle.base.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 偏好存储：库和应用共用的一个SharedPreferences文件。值的类型按默认值（读）或值本身（写）区分：
 * String、Integer、Long、Float、Boolean
 */
public class SPUtils {

    private static final String FILE_NAME = "lark";

    /**
     * Holds the application context rather than the caller's, so a static reference does not keep
     * an activity alive.
     */
    private static Context sContext;

    private SPUtils() {
    }

    /**
     * Optional: without it the store uses the context given to AppUtils.setContext.
     */
    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = preferences(null).edit();
        // The branch is chosen by the value's class, so an Integer 5 is stored as an int and must
        // later be read with an Integer default.
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            // Strings and every other type are stored as their toString text. A Double 1.5 is
            // stored as "1.5" and can be read back only as a String. A null value stores null,
            // which SharedPreferences treats as removing the key.
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.apply();
    }

    public static Object get(String key, Object defaultValue) {
        SharedPreferences preferences = preferences(null);
        if (defaultValue instanceof Integer) {
            // The default's type must match how the key was written. Reading an int entry with a
            // Long default makes SharedPreferences throw ClassCastException.
            return preferences.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return preferences.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return preferences.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return preferences.getBoolean(key, (Boolean) defaultValue);
        }
        // A null default, or one of any other type, reads a string. For example, a Double default
        // of 1.5 returns "1.5" when the key is absent.
        return preferences.getString(key, defaultValue == null ? null : defaultValue.toString());
    }

    public static String getString(Context context, String key, String defaultValue) {
        return preferences(context).getString(key, defaultValue);
    }

    public static void remove(String key) {
        preferences(null).edit().remove(key).apply();
    }

    private static SharedPreferences preferences(Context context) {
        if (context == null) {
            // A null context means the context from init, and the application context only when
            // init was never called.
            context = sContext != null ? sContext : AppUtils.getContext();
        }
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }
}
