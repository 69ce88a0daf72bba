/*
 * Answers questions about the active network connection through ConnectivityManager: whether one
 * is connected, whether it is Wi-Fi, and a coarse type label. Each call looks up the active
 * connection again, and nothing is cached. Overloads without a Context use AppUtils.getContext().
 */
package com.huawei.hae.mcloud.bundle.base.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 网络状态助手：是否联网、是否WIFI、当前网络类型
 */
public class NetUtils {

    private NetUtils() {
    }

    public static boolean isAvailableNetwork() {
        return isAvailableNetwork(AppUtils.getContext());
    }

    public static boolean isAvailableNetwork(Context context) {
        NetworkInfo info = activeNetworkInfo(context);
        // Requires a connected network, not one that is only connecting. No active network at all
        // counts as unavailable.
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = activeNetworkInfo(context);
        // Wi-Fi counts only when it is the active network and connected. A phone on mobile data
        // with Wi-Fi merely enabled returns false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * "WIFI", "2G", "3G" or "4G" by the active connection; "NONE" without one and "UNKNOWN" for
     * any other kind.
     */
    public static String getNetworkType() {
        NetworkInfo info = activeNetworkInfo(AppUtils.getContext());
        // With no active network, for example in airplane mode, the info is null and the result is
        // NONE.
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        // Connected networks that are neither Wi-Fi nor mobile, such as Ethernet, give UNKNOWN.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return "UNKNOWN";
        }
        // The mobile subtype maps radio technologies to generations. For example, HSPAP gives 3G
        // and LTE gives 4G, while any subtype not listed, including newer ones, falls to UNKNOWN.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            default:
                return "UNKNOWN";
        }
    }

    private static NetworkInfo activeNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated like having no active network.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
