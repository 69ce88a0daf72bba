/*
 * Converts dp to pixels using the display density.
 */
package com.huawei.ccpuploader.utils;

import android.content.Context;

/**
 * 屏幕尺寸换算
 */
public class ScreenUtils {
    private ScreenUtils() {
    }

    /**
     * dp转px，四舍五入
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel; for example, 2
        // dp at density 2.75 is 5.5 + 0.5, giving 6 px.
        return (int) (dpValue * scale + 0.5f);
    }
}
