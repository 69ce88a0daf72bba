/*
 * Main-process binder endpoint for plugin processes. Each IMainService call either passes
 * container recycling on to the ApkPluginManager singleton, or hands an input event to the
 * MCloudRemoteView registered under a tag. Event dispatch runs on the UI thread through
 * ThreadUtils.executeOnUiThread, and its Boolean result becomes the binder reply.
 */
package com.huawei.hae.mcloud.rt.pluginloader.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.huawei.hae.mcloud.rt.pluginloader.ApkPluginManager;
import com.huawei.hae.mcloud.rt.remote.MCloudRemoteView;
import com.huawei.hae.mcloud.rt.utils.ThreadUtils;

import java.util.concurrent.Callable;

/**
 * 主进程的路由服务：插件进程经 router intent 绑定它，取得 {@link IMainService}
 */
public class MainService extends Service {

    /**
     * One stub instance serves every bind, because onBind always returns this same field.
     */
    private final IMainService.Stub mBinder = new IMainService.Stub() {

        @Override
        public void recycleServiceContainer(String packageName, String className, boolean fromPluginProcess) {
            ApkPluginManager.getInstance().recycleServiceContainer(packageName, className, fromPluginProcess);
        }

        @Override
        public void recycleProcessContainer(String packageName) {
            ApkPluginManager.getInstance().recycleProcessContainer(packageName);
        }

        @Override
        public boolean dispatchTouchEvent(final String viewTag, final MotionEvent event) {
            // Binder calls arrive on a binder thread, so the view lookup and the dispatch are
            // moved to the UI thread; the value the callable returns is the reply.
            return ThreadUtils.executeOnUiThread(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    MCloudRemoteView view = MCloudRemoteView.get(viewTag);
                    // A tag with no registered view yields false, which reads as "event not
                    // consumed".
                    return view != null && view.dispatchTouchEvent(event);
                }
            });
        }

        @Override
        public boolean dispatchKeyEvent(final String viewTag, final KeyEvent event) {
            return ThreadUtils.executeOnUiThread(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    MCloudRemoteView view = MCloudRemoteView.get(viewTag);
                    // Key events use the same tag lookup, so a missing view also gives false.
                    return view != null && view.dispatchKeyEvent(event);
                }
            });
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
