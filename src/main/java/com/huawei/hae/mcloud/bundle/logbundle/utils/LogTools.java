/*
 * Singleton wrapper whose instance methods forward to the static MLog methods of the same level,
 * so callers can hold a logger object.
 */
package com.huawei.hae.mcloud.bundle.logbundle.utils;

import com.huawei.hae.mcloud.bundle.log.MLog;

/**
 * 运行时使用的日志入口，交给 {@link MLog}
 */
public final class LogTools {
    private static final LogTools INSTANCE = new LogTools();

    private LogTools() {
    }

    public static LogTools getInstance() {
        return INSTANCE;
    }

    public void d(String tag, String msg) {
        MLog.d(tag, msg);
    }

    public void i(String tag, String msg) {
        MLog.i(tag, msg);
    }

    /**
     * Warnings go out without a throwable.
     */
    public void w(String tag, String msg) {
        MLog.w(tag, msg, null);
    }

    public void e(String tag, String msg) {
        MLog.e(tag, msg);
    }

    public void e(String tag, String msg, Throwable tr) {
        MLog.e(tag, msg, tr);
    }
}
