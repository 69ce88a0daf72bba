/*
 * Loads a local plugin APK and calls its MBusAccessProviderService. connect first starts the
 * plugin through ApkPluginManager to get its package name, then builds mServiceIntent for that
 * package, and onPostConnect chooses a route. Plugins that run in an independent process use the
 * inherited remote connection; others get the service class instantiated in this process, and its
 * Stub binder is kept in mService. invokeMethod takes the same two routes, so invoke only works
 * after connect has succeeded. Results reach the caller as callback codes: 0 on success, -100 if
 * the file is missing, -102 if loading fails and -3 if the in-process service could not be
 * obtained.
 */
package com.huawei.hae.mcloud.rt.mbus.access;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.huawei.hae.mcloud.bundle.logbundle.utils.LogTools;
import com.huawei.hae.mcloud.rt.pluginloader.ApkPluginManager;
import com.huawei.hae.mcloud.rt.pluginloader.utils.PluginUtils;
import com.huawei.hae.mcloud.rt.utils.ThreadUtils;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

/**
 * 用于本地子包
 */
public class LocalAppBundle extends RemoteAppBundle {

    /**
     * Package name returned by startBundle; set by connect or by the background load task, and
     * read by invokeMethod to choose the route.
     */
    private String mPackageName;

    /**
     * Used only when loadBundle is called on the main thread, so startBundle then runs off the UI
     * thread.
     */
    private final Executor mExecutor = ThreadUtils.newAutoResizeExecutor(1, 16, 60 * 1000L);

    /**
     * In-process service binder; stays null for independent-process plugins and until
     * onPostConnect creates the service.
     */
    private IMBusAccessProviderService.Stub mService;

    private CallbackEx<Void> mPendingCallback;
    
    private final String mNativeLibFolder;

    private final File mAppFile;

    private boolean mIsLoading = false;

    /**
     * The inherited intent is set to null so the first connect loads the plugin; mAppFile wraps
     * the inherited mPath and is used for validity checks and error codes.
     */
    public LocalAppBundle(String bundleName, String path, String nativeLibFolder) {
        super(bundleName, path);
        mServiceIntent = null;
        mNativeLibFolder = nativeLibFolder;
        mAppFile = new File(mPath);
    }
    
    @Override
    public boolean isValidate() {
        // An existing connection counts as valid even if the APK file is no longer a regular file.
        return isConnected() || mAppFile.isFile();
    }

    @Override
    public boolean isConnected() {
        String packageName;
        // Read under the same lock the background load task uses when it assigns the intent.
        synchronized (this) {
            if (mServiceIntent == null) {
                return false;
            }
            packageName = mServiceIntent.getComponent().getPackageName();
        }
        if (PluginUtils.isPluginIndependentProcess(packageName)) {
            return super.isConnected();
        } else {
            return mService != null;
        }
    }

    @Override
    public void connect(Context context, CallbackEx<Void> callback) {
        // With no intent yet the plugin must be loaded first; on later calls the load step is
        // skipped and only onPostConnect runs.
        if (mServiceIntent == null) {
            try {
            	mPackageName = loadBundle(context, mPath, mNativeLibFolder, callback);
    	} catch (Exception e) {
    	    // Failed to load Bundle
    	    LogTools.getInstance().e("LocalAppBundle", "failed to load plugin: " + mBundleName + "@[" + mAppFile + "], size=" + mAppFile.length(), e);
            // Load exceptions are reported as -102, and the method returns only when a callback
            // was given.
            if (callback != null) {
                callback.callResult(-102, null);
                return;
            }
            }
            // The package name is null both when loading failed and when loadBundle handed the
            // work to the executor. In the second case the background task builds the intent and
            // calls onPostConnect itself.
            if (null != mPackageName) {
                synchronized (this) {
                    mServiceIntent = new Intent();
                    mServiceIntent.setComponent(new ComponentName(mPackageName, MBusAccessProviderService.class.getName()));
                }
                onPostConnect(context, callback);
            } 
        } else {
            onPostConnect(context, callback);
        }
    }

    protected String loadBundle(Context context, String bundlePath, String nativeLibFolder, CallbackEx<Void> callback) {
        String packageName = null;
        // Off the main thread startBundle runs synchronously and its package name is returned. On
        // the main thread the work is queued and null is returned at once.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            packageName = ApkPluginManager.getInstance().startBundle(bundlePath, nativeLibFolder, isSmartLoad());
            if (TextUtils.isEmpty(packageName)) {
                LogTools.getInstance().e("LocalAppBundle", "connect bundle failed with bundle: " + mBundleName + " , because packageName is empty");
            }
        } else {
            mExecutor.execute(new Runnable() {

                @Override
                public void run() {
                    String packageName = ApkPluginManager.getInstance().startBundle(bundlePath, nativeLibFolder, isSmartLoad());
                    mPackageName = packageName;
                    if (!TextUtils.isEmpty(packageName)) {
                        synchronized (LocalAppBundle.this) {
                            mServiceIntent = new Intent();
                            mServiceIntent.setComponent(new ComponentName(packageName, MBusAccessProviderService.class.getName()));
                        }
                    } else {
                        LogTools.getInstance().e("LocalAppBundle", "connect bundle failed with bundle: " + mBundleName + " , because packageName is empty");
                    }
                    // Runs even when the package name is empty; the intent is then still null, so
                    // onPostConnect reports -100 or -102.
                    onPostConnect(context, callback);
                } 
            });
        }
        return packageName;
    }

    protected void onPostConnect(final Context context, final CallbackEx<Void> callback) {
        if (mServiceIntent != null) {
            final String packageName = mServiceIntent.getComponent().getPackageName();
            // Independent-process plugins are bound through the inherited connect with the
            // application context.
            if (PluginUtils.isPluginIndependentProcess(packageName)) {
                super.connect(context.getApplicationContext(), callback);
            } else {
                if (mService != null) {
                    callback.callResult(0, null);
                } else {
                    /**
                     * 同进程子包的service初始化
                     */
                    ThreadUtils.executeOnUiThread(new Callable<Void>() {

                        @Override
                        public Void call() {
                            try {
                                // Checked again inside the task because mService may have been set
                                // after the outer check.
                                if (mService == null) {
                                    ApkPluginManager.BundleInfo info = ApkPluginManager.getInstance().getBundleFromPackageName(packageName);
                                    if (info == null) {
                                        LogTools.getInstance().e("LocalAppBundle", "connect: Failed to connect to service: " + mServiceIntent + " because bundle info is empty");
                                    } else {
                                        // The plugin's Application is launched once and stored in
                                        // the BundleInfo before its service class is used.
                                        if (info.app == null) {
                                            LogTools.getInstance().d("LocalAppBundle", "launchApplication with: " + info.packageName);
                                            info.app = PluginUtils.launchApplication(
                                                    (Application) context.getApplicationContext(), info);
                                        }
                                        // The service class comes from the plugin's own class
                                        // loader and is created by hand with onCreate and then
                                        // onBind(null). Only a Stub binder is kept, because calls
                                        // to it are made directly in this process.
                                        Class<?> cls = info.dexClassLoader.loadClass(mServiceIntent.getComponent().getClassName());
                                        MBusAccessProviderService service = (MBusAccessProviderService) cls.newInstance();
                                        service.onCreate();
                                        IBinder iBinder = service.onBind(null);
                                        if (iBinder != null && iBinder instanceof IMBusAccessProviderService.Stub) {
                                            mService = (IMBusAccessProviderService.Stub) iBinder;
                                        }
                                    }
                                }

                            } catch (Exception e) {
                                LogTools.getInstance().e("LocalAppBundle", "onPostConnect have an exception: ", e);
                            }
                            return null;
                        }

                    });
                    // Reports 0 if mService is set once executeOnUiThread returns, and -3
                    // otherwise; exceptions inside the task are only logged.
                    if (mService != null) {
                        callback.callResult(0, null);
                    } else {
                        callback.callResult(-3, null);// Signal failure
                    }
                }
            }
        } else if (callback != null) {
            // Without an intent, -100 means the APK is not a regular file and -102 means it exists
            // but failed to load.
            int errorCode = -102;
            if (!mAppFile.isFile()) {
                errorCode = -100;
                LogTools.getInstance().e("LocalAppBundle", "plugin file cannot be found: " + mPath);
            } else {
                LogTools.getInstance().e("LocalAppBundle", "failed to load plugin: " + mPath);
            }
            callback.callResult(errorCode, null);
        }
    }

    @Override
    protected RemoteServiceConnector<IMBusAccessProviderService> createConnector(Context context, Intent serviceIntent) {
        return new RemoteServiceConnector<IMBusAccessProviderService>(context, serviceIntent) {

            @Override
            protected IMBusAccessProviderService createService(IBinder binder) {
                // Turns the bound binder into the service interface for the remote route.
                return IMBusAccessProviderService.Stub.asInterface(binder);
            }
        };
    }

    @Override
    public Object invoke(String methodName, Object... args) throws BusAccessException {
        return invokeMethod(methodName, null, args);
    }

    @Override
    public Object invoke(String methodName, Class[] classes, Object... args) throws BusAccessException {
        return invokeMethod(methodName, classes, args);
    }

    private Object invokeMethod(String methodName, Class[] classes, Object... args) throws BusAccessException {
        Object result = null;
        // The route depends on mPackageName, so it needs a prior connect that set it.
        boolean isIndependent = PluginUtils.isPluginIndependentProcess(mPackageName);

        if (isIndependent) {
            // The parameter classes are passed on this path too.
            result = super.invoke(methodName, classes, args);
        } else {

            try {
                MBusAccessArguments mbusArgs = new MBusAccessArguments(mBundleName, methodName, classes, args);

                // A result of 0 means the service filled mbusArgs.result; any other code is thrown
                // as a BusAccessException carrying that code.
                int errorCode = mService.executeService(mbusArgs);
                if (errorCode == 0) {
                    result = mbusArgs.result;
                } else {
                    throw new BusAccessException(errorCode, "failed to invoke method: " + methodName + ", errorCode=" + errorCode);
                }
            } catch (Exception e) {
                // A SecurityException is also logged with the binder before it is wrapped like any
                // other exception.
                if (e instanceof SecurityException) {
                    LogTools.getInstance().e("LocalAppBundle", "SecurityException by calling binder: " + mService);
                }
                BusAccessException busAccessException;
                // A BusAccessException is rethrown unchanged; any other exception, including a
                // null mService, becomes code -201 with the cause attached.
                if (e instanceof BusAccessException) {
                    busAccessException = (BusAccessException) e;
                } else {
                    busAccessException = new BusAccessException(-201, "failed to invoke method: " + methodName, e);
                }
                throw busAccessException;
            }
        }
        return result;
    }
}
