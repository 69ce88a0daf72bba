/*
 * Holds integer resource identifiers for themes and styles as mutable static fields; the values
 * are not in declaration order, so each field must keep its own identifier when edited.
 */
package com.huawei.anyoffice.sdk;

/**
 * 样式类
 */
final class style {
    public static int AppBaseTheme = 2131099648;
    public static int AppTheme = 2131099649;
    public static int CommonAlretDialog = 2131099657;
    public static int CommonDialog = 2131099658;
    public static int bar = 2131099651;
    public static int barIcon = 2131099654;
    public static int barIconBtnArea = 2131099653;
    public static int barLeft = 2131099652;
    public static int barLogoTitle = 2131099656;
    public static int barTitle = 2131099659;
    public static int lineSeparator = 2131099650;
    public static int menuSeparator = 2131099655;
}
