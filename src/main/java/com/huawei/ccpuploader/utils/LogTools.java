/*
 * Routes info and error logs to MLog under the fixed tag "ccp".
 */
package com.huawei.ccpuploader.utils;

import com.huawei.hae.mcloud.bundle.logbundle.utils.MLog;

public class LogTools {
    private static final String TAG = "ccp";

    /**
     * info日志
     *
     * @param info 日志内容
     */
    public static void i(String info) {
        MLog.i(TAG, info);
    }

    public static void e(Throwable throwable) {
        // Logs only the message, without the stack trace.
        MLog.e(TAG, throwable.getMessage());
    }
}
