/*
 * Wraps the platform Network GET and POST calls behind a connectivity gate and a shared set of
 * headers. get and post call canConnectivity first, which shows a toast when the network may not
 * be used. On refusal they report failure to the callback instead of sending. Otherwise each
 * request carries needCookie and, while isDEV is false, an x-group header taken from getXGroup.
 */
package com.huawei.ccpuploader.utils;

import android.content.Context;

import com.huawei.ccpuploader.R;
import com.huawei.ccpuploader.common.Settings;
import com.huawei.hae.mcloud.bundle.base.network.Network;
import com.huawei.hae.mcloud.bundle.base.network.callback.StringCallback;
import com.huawei.hae.mcloud.rt.utils.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 描述：网络工具类
 */

public class NetworkTools {
    public static final boolean isDEV = false;
    /**
     * This code and message go to onFailure when a request is refused because no usable network is
     * available.
     */
    public static final int ERROR_CODE = 9898;
    public static final String ERROR_STRING = "network error";

    public static void get(Context context, String url, StringCallback callback) {
        if (!canConnectivity(context)) {
            // Failure is reported at once on the caller's thread; with a null callback nothing is
            // reported.
            if (null != callback) {
                callback.onFailure(ERROR_CODE, ERROR_STRING);
            }
            return;
        }
        Map<String, String> headers = new HashMap<>();

        headers.put("needCookie", "true");
        // Evaluates to the header value "max=10000".
        headers.put("Cache-Control", "max=" + 10 * 1000);
        if (!isDEV) {
            headers.put("x-group", getXGroup());
        }

        Map<String, String> params = new HashMap<>();
        Network.get(url, headers, params, callback);
    }

    public static void post(Context context, String url, String jsonString, StringCallback callback) {
        if (!canConnectivity(context)) {
            if (null != callback) {
                callback.onFailure(ERROR_CODE, ERROR_STRING);
            }
            return;
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("needCookie", "true");
        if (!isDEV) {
            headers.put("x-group", getXGroup());
        }
        Network.post(url, headers, jsonString, callback);
    }

    public static boolean canConnectivity(Context context) {
        boolean isConnectivity = false;
        // Wi-Fi is required only when Settings.isAppNeedWifi() returns true. Each refusal shows
        // its own toast through ToastUtils.showToast, which relies on the context given to
        // ToastUtils.init.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            //无网络
            ToastUtils.showToast(context.getString(R.string.network_no_network));
        } else if (Settings.isAppNeedWifi() && !NetworkUtils.isWifi(context)) {
            //非wifi网络
            ToastUtils.showToast(context.getString(R.string.network_only_wifi_network));
        } else {
            //可以使用网络
            isConnectivity = true;
        }
        return isConnectivity;
    }

    /**
     * 根据不同的环境加载不同的X-group
     *
     * @return x-group
     */
    private static String getXGroup() {
        String flavor = "pro";
        String xGroup = "UAT";
        // With flavor fixed to "pro", the switch yields "PROD".
        switch (flavor) {
            case "pro":
                xGroup = "PROD";
                break;
            case "uat":
                xGroup = "UAT";
                break;
            default:
                break;
        }

        return xGroup;
    }
}
