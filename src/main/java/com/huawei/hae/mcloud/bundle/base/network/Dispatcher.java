/*
 * Singleton that runs a Runnable inline, or posts it to the main looper when mainThread is set and
 * the caller is on another thread.
 */
package com.huawei.hae.mcloud.bundle.base.network;

import android.os.Handler;
import android.os.Looper;

/**
 * 回调分发：按需切到主线程执行，否则在当前线程执行
 */
public final class Dispatcher {

    private static final Dispatcher sInstance = new Dispatcher();

    private Dispatcher() {
    }

    public static Dispatcher get() {
        return sInstance;
    }

    public void execute(boolean mainThread, Runnable runnable) {
        // When already on the main thread, the runnable runs synchronously before execute returns.
        if (mainThread && Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(runnable);
        } else {
            runnable.run();
        }
    }
}
