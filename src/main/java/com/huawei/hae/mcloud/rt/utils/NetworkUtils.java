/*
 * Holds no state: each check passes the Context straight to NetUtils and returns its boolean
 * unchanged.
 */
package com.huawei.hae.mcloud.rt.utils;

import android.content.Context;

import com.huawei.hae.mcloud.bundle.base.util.NetUtils;

/**
 * 运行时的网络状态助手，交给NetUtils
 */
public class NetworkUtils {

    private NetworkUtils() {
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetUtils.isAvailableNetwork(context);
    }

    public static boolean isWifi(Context context) {
        return NetUtils.isWifi(context);
    }
}
