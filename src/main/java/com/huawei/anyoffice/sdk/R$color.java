package com.huawei.anyoffice.sdk;

/**
 * 颜色资源类
 */
final class color {

    /**
     * web导航条背景色
     */
    public static int bar_bg = 2130903041;

    /**
     * web分割线颜色
     */
    public static int border_line = 2130903040;

    /**
     * web按钮按下颜色
     */
    public static int common_pressed = 2130903042;

    /**
     * web导航条字体颜色
     */
    public static int bar_text = 2130903043;
}
