/*
 * Holds integer resource identifiers for strings, read as static fields by name.
 */
package com.huawei.anyoffice.sdk;

/**
 * 字串资源类
 */
final class string {
    /**
     * 头标题文件名
     */
    public static int anyoffice_webview_head_filename = 2131034112;
    public static int need_install_gigatrust = 2131034113;

}
