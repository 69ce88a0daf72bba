/*
 * Holds the process-wide switches for version checks: whether the client handles results itself
 * through a registered callback, and whether upgrades skip the notification and open the dialog
 * directly. All fields are plain statics with no synchronization.
 */
package com.huawei.hae.mcloud.rt.helper;

import com.huawei.hae.mcloud.rt.mbus.access.CallbackEx;
import com.huawei.hae.mcloud.rt.utils.Constants;

/**
 * bundle 版本检查的开关。由客户端自己处理检查结果时，结果交给客户端注册的回调。
 */
public class BundleVersionCheckHelper {

    private static boolean sBundleCheckVersionByClient = false;

    private static boolean sUpgradeBundleWithNoPopup = false;

    private static CallbackEx<String[]> sVersionCheckCallback;

    private BundleVersionCheckHelper() {
    }

    /**
     * @param byClient 为true时检查结果（需升级的服务别名）交给客户端回调，运行时不再下载或提示
     */
    public static void setBundleCheckVersionByClient(boolean byClient) {
        sBundleCheckVersionByClient = byClient;
    }

    public static boolean isBundleCheckVersionByClient() {
        return sBundleCheckVersionByClient;
    }

    public static void setBundleVersionCheckCallback(CallbackEx<String[]> callback) {
        sVersionCheckCallback = callback;
    }

    /**
     * 把检查结果原样交给客户端回调，没有回调时忽略
     */
    public static void notifyVersionCheckCallbackResult(String[] serviceAlias) {
        // The field is read once into a local, so a concurrent reset to null between the check and
        // the call cannot cause a null call. Result code 0 reports success.
        CallbackEx<String[]> callback = sVersionCheckCallback;
        if (callback != null) {
            callback.callResult(0, serviceAlias);
        }
    }

    /**
     * @param noPopup 为true时升级不发通知，直接弹出 DialogActivity 询问
     */
    public static void setUpgradeBundleWithNoPopup(boolean noPopup) {
        sUpgradeBundleWithNoPopup = noPopup;
    }

    public static boolean isUpgradeBundleWithNoPopup() {
        return sUpgradeBundleWithNoPopup;
    }

    /**
     * 两次版本检查的最小间隔（毫秒）
     */
    public static long getBundleCheckVersionIntervalTime() {
        // The interval is a fixed constant. This class does not record when the last check ran.
        return Constants.UPDATE_VERSION_TIME_INTERVAL;
    }
}
