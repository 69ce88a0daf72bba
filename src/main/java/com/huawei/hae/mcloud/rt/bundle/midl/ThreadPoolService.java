/*
 * Shared asynchronous task runner. Proxy.asInterface returns one process-wide implementation that
 * runs each Callable on a common executor and reports its outcome through the optional CallbackEx.
 */
package com.huawei.hae.mcloud.rt.bundle.midl;

import com.huawei.hae.mcloud.bundle.logbundle.utils.LogTools;
import com.huawei.hae.mcloud.rt.mbus.access.CallbackEx;
import com.huawei.hae.mcloud.rt.utils.ThreadUtils;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

/**
 * 运行时共用的线程池
 */
public interface ThreadPoolService {

    /**
     * 在线程池中执行任务，完成后（若有回调）以结果码0和返回值回调，失败时以-1回调
     *
     * @param callback 可为null
     * @param taskName 失败时写入日志的任务名，可为null
     */
    <T> void submitTaskAsync(CallbackEx<T> callback, Callable<T> task, String taskName);

    class Proxy {
        private static final ThreadPoolService sService = new ThreadPoolService() {
            // One executor, built when Proxy is loaded, is shared by every caller; the three
            // arguments are passed to ThreadUtils as given.
            private final Executor mExecutor = ThreadUtils.newAutoResizeExecutor(2, 8, 60 * 1000L);

            @Override
            public <T> void submitTaskAsync(final CallbackEx<T> callback, final Callable<T> task,
                    final String taskName) {
                mExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        T result = null;
                        int resultCode = 0;
                        try {
                            result = task.call();
                        } catch (Exception e) {
                            resultCode = -1;
                            LogTools.getInstance().e("ThreadPoolService", "task " + taskName + " failed", e);
                        }
                        if (callback != null) {
                            // The callback runs on the pool thread, not the caller's. A task
                            // returning null gives (0, null) and a failing task gives (-1, null),
                            // so check the code rather than the value.
                            callback.callResult(resultCode, result);
                        }
                    }
                });
            }
        };

        private Proxy() {
        }

        public static ThreadPoolService asInterface() {
            return sService;
        }
    }
}
