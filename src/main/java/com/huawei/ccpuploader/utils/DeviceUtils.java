/*
 * Keeps the application Context from setContext and converts dp to pixels with it through
 * ScreenUtils, so setContext must run before any dip2px call.
 */
package com.huawei.ccpuploader.utils;

import android.content.Context;

/**
 * 设备相关换算，使用setContext保存的Context
 */
public class DeviceUtils {
    private static Context sContext;

    private DeviceUtils() {
    }

    public static void setContext(Context context) {
        sContext = context.getApplicationContext();
    }

    /**
     * dp转px，见 {@link ScreenUtils#dip2px(Context, float)}
     */
    public static int dip2px(float dpValue) {
        return ScreenUtils.dip2px(sContext, dpValue);
    }
}
