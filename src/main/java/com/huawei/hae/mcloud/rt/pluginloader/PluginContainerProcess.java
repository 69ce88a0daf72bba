/*
 * Runs inside a plugin container process and hands out an IPluginService binder through which
 * another process drives the plugin. Through it the caller loads the plugin's bundle info,
 * resolves intents and container class names against it, forwards broadcasts, and relays remote
 * view, fragment, touch and key calls onto the UI thread. mBundleInfo is the shared state: it is
 * null until loadBundleInfo's posted runnable sets it, so the methods that read it depend on that
 * load having run first. onBind saves the bundle paths and router component per package before
 * returning the binder, onCreate gives the same binder to the process's Application, and
 * destroying or exiting ends the whole process.
 */
package com.huawei.hae.mcloud.rt.pluginloader;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.hae.mcloud.bundle.logbundle.utils.LogTools;
import com.huawei.hae.mcloud.rt.mbus.access.MBusAccessArguments;
import com.huawei.hae.mcloud.rt.pluginloader.services.IMainService;
import com.huawei.hae.mcloud.rt.pluginloader.services.IPluginService;
import com.huawei.hae.mcloud.rt.pluginloader.utils.PluginUtils;
import com.huawei.hae.mcloud.rt.remote.MCloudRemoteFragment;
import com.huawei.hae.mcloud.rt.remote.MCloudRemoteView;
import com.huawei.hae.mcloud.rt.utils.ThreadUtils;

import java.util.concurrent.Callable;

public class PluginContainerProcess extends Service {
    /**
     * Posting work to this main-looper handler runs it in order, so a callOnReceiver made after
     * loadBundleInfo sees the loaded bundle info.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Calls arrive on binder threads. Some methods post to mHandler or go through
     * ThreadUtils.executeOnUiThread; the rest run directly on the calling binder thread.
     */
    private final IPluginService.Stub mBinder = new IPluginService.Stub() {

        @Override
        public synchronized void setRouterIntent(Intent intent) throws RemoteException {
            // Only the component is copied into a fresh intent, so the incoming intent's action,
            // data and extras do not reach the manager.
            Intent routerIntent = new Intent();
            routerIntent.setComponent(intent.getComponent());
            ApkPluginManager.getInstance().setRouterIntent(routerIntent);
        }

        @Override
        public String getContainerClassName(String pluginClassName) {
            // Reads mBundleInfo straight from the binder thread, so it sees null until the posted
            // load has run.
            return PluginUtils.getContainerClassName(pluginClassName, mBundleInfo);
        }

        @Override
        public Intent resolveIntent(Intent intent) {
            return PluginUtils.resolveIntent(getApplicationContext(), intent,
                    mBundleInfo);
        }

        @Override
        public void loadBundleInfo(final Intent intent) {
            // A null intent posts nothing and leaves any earlier bundle info in place.
            if (intent != null) {
                // The bundle is loaded on the main thread and this call returns before the load
                // finishes.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        String dexPath = intent.getStringExtra("extra_bundle_path");
                        String nativeLibraryPath = intent.getStringExtra("extra_bundle_native_path");
                        Intent routerIntent = intent.getParcelableExtra("extra_router_intent");

                        // Replaces any bundle info loaded earlier, so later calls use the newest
                        // bundle.
                        mBundleInfo = PluginUtils.loadBundleInfo(PluginContainerProcess.this.getApplication(),
                                dexPath, nativeLibraryPath, routerIntent);
                    }
                });
            }
        }

        @Override
        public void callOnReceiver(final ResolveInfo resolveInfo, final Intent intent) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // mBundleInfo is read when the runnable runs, not when the call arrives, so a
                    // load posted earlier on the same handler has already finished.
                    PluginContainerBroadcastReceiver.invokePluginOnReceive(resolveInfo, mBundleInfo, intent);
                }
            });
        }

        @Override
        public void bindMainService() {
            ApkPluginManager.getInstance().bindMainService();
        }

        @Override
        public IMainService getMainService() {
            return ApkPluginManager.getInstance().getMainService();
        }

        @Override
        public void exitProcess() {
            // Stops the service, then System.exit(0) ends the whole container process along with
            // every plugin loaded in it.
            PluginContainerProcess.this.stopSelf();
            System.exit(0);
        }

        @Override
        public void addViewToWindowManger(final String viewTag, final Rect imageBound, final IBinder windowToken) throws RemoteException {
            ThreadUtils.executeOnUiThread(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    MCloudRemoteView remoteView = MCloudRemoteView.get(viewTag);
                    // A tag with no registered remote view is skipped without error.
                    if (remoteView != null) remoteView.addViewToWindowManager(imageBound, windowToken);
                    return null;
                }
            });
        }

        @Override
        public void executeFragmentLifeCycleF(final MBusAccessArguments args) throws RemoteException {
            ThreadUtils.executeOnUiThread(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    // Fragments are looked up by bundle name; if none is registered, args.result
                    // is left unchanged.
                    MCloudRemoteFragment fragment = MCloudRemoteFragment.get(args.bundleName);
                    if (fragment != null) {
                        // onCreateView is handled here because the view must be inflated with the
                        // plugin application's context and wrapped in a remote view; any other
                        // method name is handed to the fragment itself.
                        if (args.method.equals("onCreateView")) {
                            LayoutInflater inflater = LayoutInflater.from(mBundleInfo.app);
                            // args.args[0] is taken as the saved-state Bundle, and no parent
                            // container is passed.
                            final View view = fragment.mFragment.onCreateView(inflater, null, (Bundle) args.args[0]);
                            MCloudRemoteView remoteView = new MCloudRemoteView(mBundleInfo.app, "fragmentView") {
                                @Override
                                public View onApplyView() {
                                    return view;
                                }
                            };
                            remoteView.applyView();
                            // The result pairs the wrapper with whether the fragment view has a
                            // parent once applyView has run, for example [remoteView, true].
                            args.result = new Object[]{remoteView, view.getParent() != null};
                        } else {
                            fragment.executeFragmentLifeCycleF(args);
                        }
                    }
                    return null;
                }
            });
        }

        @Override
        public void setCallerPackageName(String viewTag, String packageName) throws RemoteException {
            // Unlike the event and fragment calls, this runs on the binder thread, not the UI
            // thread.
            MCloudRemoteView remoteView = MCloudRemoteView.get(viewTag);
            if (remoteView != null) remoteView.setCallerPackageName(packageName);
        }

        @Override
        public boolean dispatchTouchEvent(final String tag, final MotionEvent ev) throws RemoteException {
            return ThreadUtils.executeOnUiThread(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    MCloudRemoteView remoteView = MCloudRemoteView.get(tag);
                    // An unknown tag reports the touch as not consumed.
                    return remoteView != null ? remoteView.dispatchTouchEvent(ev) : false;
                }
            });
        }

        @Override
        public boolean dispatchKeyEvent(final String tag, final KeyEvent event) throws RemoteException {
            return ThreadUtils.executeOnUiThread(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    MCloudRemoteView remoteView = MCloudRemoteView.get(tag);
                    // As with touches, an unknown tag returns false.
                    return remoteView != null ? remoteView.dispatchKeyEvent(event) : false;
                }
            });
        }
    };

    private static final String TAG = "PluginContainerProcess";

    /**
     * Null until the first posted loadBundleInfo runs; onDestroy only reports recycling once it is
     * set.
     */
    private ApkPluginManager.BundleInfo mBundleInfo;

    /**
     * The start intent is not read; all setup comes through onBind, onCreate and the binder calls.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        /*
        通常我们可以使用以下的返回值：
START_NOT_STICKY
在运行onStartCommand后service进程被kill后，并且没有新的intent传递给它。Service会移动到stopped状态并且只有在下载新的intent才会被启动。因为如果系统在onStartCommand返回后service被kill掉，系统将会再次尝试重新创建service，所以在非强制性和在任何情况下都能够很容易的重启任何还没完成的job的应用中，这是避免运行service的最安全选项。

START_STICKY
在运行onStartCommand后service进程被kill后，将service留在开始状态，但是不保存递送的intent。随后系统会尝试重新创建service，由于服务状态为开始状态，所以创建服务后一定会调用onStartCommand(Intent,int,int)方法。如果在此期间没有任何启动命令被传递到service，那么参数Intent将为null。

START_REDELIVER_INTENT
在运行onStartCommand后service进程被kill后，系统将会再次启动service，并传入最后一个intent给onStartCommand方法。如果在此期间存在任何未处理的intent，那么将逐个传递给它们。对于接受处理运动指令的应用，那么此模式是最佳的。
         */
        return START_NOT_STICKY;
    }


    @Override
    public IBinder onBind(Intent intent) {
        Application application = PluginContainerProcess.this.getApplication();

        // These extras are persisted below, so the caller must supply a router intent with a
        // component.
        String packageName = intent.getStringExtra("extra_package");
        String bundlePath = intent.getStringExtra("extra_bundle_path");
        String bundleNativePath = intent.getStringExtra("extra_bundle_native_path");
        Intent routerIntent = intent.getParcelableExtra("extra_router_intent");

        // Each package gets its own preferences file, e.g. package "com.example.demo" writes to
        // "com.example.demo_intent_info".
        SharedPreferences sharedPreferences = application.getSharedPreferences(packageName + "_intent_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("extra_bundle_path", bundlePath);
        editor.putString("extra_bundle_native_path", bundleNativePath);
        // The router component is flattened to "package#class", e.g.
        // "com.example.host#com.example.host.Router".
        editor.putString("extra_router_intent", routerIntent.getComponent().getPackageName() + "#" + routerIntent.getComponent().getClassName());
        // commit writes synchronously, so the values are stored before the binder reaches the
        // caller.
        editor.commit();

        // Every bind returns the same binder instance.
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        LogTools.getInstance().i(
                TAG,
                "=======================process container started : "+
                        PluginUtils.getCurrentProcessName(PluginUtils.getApplicationContext()));

        Application application;
        application = PluginContainerProcess.this.getApplication();
        // mBinder is a local stub, so asInterface returns the stub itself and the Application
        // calls it directly without IPC.
        IPluginService pluginBinder = IPluginService.Stub.asInterface(mBinder);
        boolean serviceSet = false;
        // Any Exception or Error from the check or the setter leaves serviceSet false, so the
        // PluginContainerApplication branch below is tried.
        try {
            if (application instanceof PluginContainerMPApplication) {
                ((PluginContainerMPApplication) application).setIPluginService(pluginBinder);
                serviceSet = true;
            }
        } catch (Exception | Error err) {
        }
        if (!serviceSet && application instanceof PluginContainerApplication) {
            ((PluginContainerApplication) application).setIPluginService(pluginBinder);
        }
    }

    @Override
    public void onDestroy() {
        LogTools.getInstance().i(TAG, "=======================exiting process");
        super.onDestroy();
        // Recycling is reported only when a bundle was loaded and a main service is connected; a
        // RemoteException is dropped so shutdown continues.
        if (mBundleInfo != null && ApkPluginManager.getInstance().getMainService() != null) {
            try
            {
                ApkPluginManager.getInstance().getMainService().recycleProcessContainer(
                        mBundleInfo.packageName);
            } catch (RemoteException remoteException) {
            }
        }
        stopSelf();
        // Destroying the service always ends the container process.
        System.exit(0);
    }
}
