/*
 * Holds integer resource identifiers for drawables as mutable static fields.
 */
package com.huawei.anyoffice.sdk;

/**
 * 资源类
 */
final class drawable {

    /**
     * Alert 对话框背景
     */
    public static int alert_dialog_bg = 2130837504;
    public static int anyoffice_bar_icon_area = 2130837505;
}
