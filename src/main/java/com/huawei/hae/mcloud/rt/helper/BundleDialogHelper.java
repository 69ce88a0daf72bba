/*
 * Holds one process-wide flag, on by default, that says whether to ask before downloading a bundle
 * over a non-Wi-Fi network. It is a plain static field with no synchronization.
 */
package com.huawei.hae.mcloud.rt.helper;

/**
 * 非 Wi-Fi 网络下载 bundle 前是否先弹框询问
 */
public class BundleDialogHelper {

    private static boolean sShowDownloadBundleWithoutWifiDialog = true;

    private BundleDialogHelper() {
    }

    public static void setShowDownloadBundleWithoutWifiDialog(boolean show) {
        sShowDownloadBundleWithoutWifiDialog = show;
    }

    public static boolean isShowDownloadBundleWithoutWifiDialog() {
        return sShowDownloadBundleWithoutWifiDialog;
    }
}
