/*
 * Static facade in another package that forwards info and error calls unchanged to the main MLog.
 */
package com.huawei.hae.mcloud.bundle.logbundle.utils;

/**
 * 日志组件的旧入口，交给 {@link com.huawei.hae.mcloud.bundle.log.MLog}
 */
public final class MLog {
    private MLog() {
    }

    public static void i(String tag, String msg) {
        com.huawei.hae.mcloud.bundle.log.MLog.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        com.huawei.hae.mcloud.bundle.log.MLog.e(tag, msg);
    }
}
