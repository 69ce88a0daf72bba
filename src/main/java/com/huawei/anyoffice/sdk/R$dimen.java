/*
 * Holds integer resource identifiers for header dimensions as mutable static fields that other
 * code reads by name.
 */
package com.huawei.anyoffice.sdk;

/**
 * 尺寸资源类
 */
final class dimen {
    public static int anyoffice_webview_head_icon_area_width = 2130968576;
    public static int anyoffice_webview_head_height = 2130968577;
    public static int anyoffice_webview_head_bar_text_size = 2130968578;
    public static int anyoffice_webview_head_icon_margin_v = 2130968579;
}
