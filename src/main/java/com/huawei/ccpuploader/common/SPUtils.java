/*
 * Static pass-through to the library's SPUtils: init, get and put forward their arguments
 * unchanged and return whatever the library returns.
 */
package com.huawei.ccpuploader.common;

import android.content.Context;

/**
 * 应用的偏好存储：与库共用一个存储，每个调用都交给com.huawei.hae.mcloud.bundle.base.util.SPUtils
 */
public class SPUtils {

    /**
     * Private so the class is used only through its static methods.
     */
    private SPUtils() {
    }

    public static void init(Context context) {
        com.huawei.hae.mcloud.bundle.base.util.SPUtils.init(context);
    }

    /**
     * The value comes back as Object, so callers cast it to the type they stored.
     */
    public static Object get(String key, Object defaultValue) {
        return com.huawei.hae.mcloud.bundle.base.util.SPUtils.get(key, defaultValue);
    }

    public static void put(String key, Object value) {
        com.huawei.hae.mcloud.bundle.base.util.SPUtils.put(key, value);
    }
}
