/*
 * Offers dipToPx, which takes whole dp values and delegates to ScreenUtils.dip2px, so its results
 * and rounding match that method.
 */
package com.huawei.ccpuploader.utils;

import android.content.Context;

/**
 * 通用工具
 */
public class Util {
    private Util() {
    }

    /**
     * dp转px，见 {@link ScreenUtils#dip2px(Context, float)}
     */
    public static int dipToPx(Context context, int dip) {
        return ScreenUtils.dip2px(context, dip);
    }
}
