/*
 * Bundle built into the host app rather than loaded from a library file. connect first starts the
 * bundle's own Application class, if the app's manifest meta-data names one under this bundle's
 * path. It then takes the provider registered in MBusAccessProviderService under the same path.
 * Invocation and method caching come from LocalLibBundle, which only needs mService to be set. The
 * manifest meta-data is read once per process and shared by all instances.
 */
package com.huawei.hae.mcloud.rt.mbus.access;

import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;

import com.huawei.hae.mcloud.bundle.logbundle.utils.LogTools;
import com.huawei.hae.mcloud.rt.utils.ThreadUtils;

/**
 * 本地非插件形式加载的包
 */
public class LocalStaticBundle extends LocalLibBundle {
    private static final String TAG = "LocalStaticBundle";

    public LocalStaticBundle(String path) {
        // There is no main class or native folder, because the provider comes from the registry
        // and not from a class loader.
        super(path, null, null);
    }

    @Override
    public void connect(Context context, CallbackEx<Void> callback) {
        // 初始化包对应的app
        initBundle(context);
        // The provider must already have been registered through setServiceProvider under exactly
        // mPath; otherwise mService becomes null and -100 is reported.
        mService = MBusAccessProviderService.getServiceProvider(mPath);
        if (callback != null) {
            callback.callResult(mService != null ? 0 : -100, null);
        }
    }

    @Override
    public boolean isValidate() {
        // Always valid, because there is no file whose presence must be checked.
        return true;
    }

    /**
     * Process-wide cache of the host's application meta-data; it becomes an empty Bundle when the
     * read fails, so the read is not retried.
     */
    private static Bundle sAppMetaData;

    private static String getBundleAppName(Context context, String bundle) {
        if (sAppMetaData == null) {
            try {
                sAppMetaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            } catch (Exception e) {
                LogTools.getInstance().e(TAG, "failed to get metadata");
            }
            if (sAppMetaData == null) {
                sAppMetaData = new Bundle();
            }
        }
        // Returns null when the meta-data has no entry for this bundle's key, and then initBundle
        // skips starting an app.
        return sAppMetaData.getString(bundle);
    }

    private boolean initBundle(final Context context) {
        final String bundleAppName = getBundleAppName(context, mPath);
        if (bundleAppName != null) {
            try {
                // If Class.forName fails, the exception is caught below and initBundle returns
                // false.
                final Class<?> appCls = Class.forName(bundleAppName);
                ThreadUtils.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        new Instrumentation();

                        try {
                            // The Application receives a wrapper around the host application
                            // context whose getApplicationContext returns the wrapper itself, so
                            // the bundle app's own calls for the application context get the
                            // wrapper and not the host Application.
                            Application app = Instrumentation.newApplication(appCls, new ContextWrapper(context.getApplicationContext()) {
                                @Override
                                public Context getApplicationContext() {
                                    return this;
                                }

                                @Override
                                public Resources getResources() {
                                    return super.getResources();
                                }

                                @Override
                                public AssetManager getAssets() {
                                    return super.getAssets();
                                }
                            });
                            app.onCreate();

                        } catch (Exception e) {
                            LogTools.getInstance().e(TAG, "Create application failed with name:" + bundleAppName);
                        }
                    }
                });
                // true means only that the class was found and the start was handed to the UI
                // thread, not that onCreate succeeded.
                return true;

            } catch (Exception ex) {
                LogTools.getInstance().e(TAG, "failed to init bundle app for: " + mPath, ex);
            }
        }
        return false;
    }
}
