/*
 * Stands in for a plugin's Service. On the first bind or start it reads the package and class from
 * the intent extras, finds the loaded bundle, builds the plugin service from the bundle's dex
 * class loader, attaches it and calls its onCreate. The attached context reroutes the application,
 * resources, assets, class loader, package name and file directories to the plugin's application.
 * After that, lifecycle callbacks go to the target, with the "plugin_intent" extra unwrapped where
 * present. A missing intent or unknown package makes the container stop itself. On destroy the
 * container reports its package and class to recycleServiceContainer, either locally or through
 * the main service.
 */
package com.huawei.hae.mcloud.rt.pluginloader;

import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.huawei.hae.mcloud.bundle.logbundle.utils.LogTools;
import com.huawei.hae.mcloud.rt.pluginloader.utils.PluginUtils;

import java.io.File;
import java.lang.reflect.Constructor;

public class PluginContainerService extends Service {
    private static final String TAG = "PluginContainerService";
    /**
     * Each override reads mBundleInfo.app at call time, so the wrapper must only be used after
     * loadTargetService has set the bundle and its application.
     */
    private ContextWrapper mPluginContextWrapper = new ContextWrapper(this) {
        @Override
        public Context getApplicationContext() {
            return mBundleInfo.app.getApplicationContext();
        }

        @Override
        public ApplicationInfo getApplicationInfo() {
            // A new ApplicationInfo is generated on every call, not cached.
            return mBundleInfo.generateApplicationInfo();
        }

        @Override
        public Resources getResources() {
            return mBundleInfo.app.getResources();
        }

        @Override
        public AssetManager getAssets() {
            return mBundleInfo.app.getAssets();
        }

        @Override
        public ClassLoader getClassLoader() {
            return mBundleInfo.app.getClassLoader();
        }

        @Override
        public String getPackageName() {
            return mBundleInfo.app.getPackageName();
        }

        @Override
        public File getFilesDir() {
            return mBundleInfo.app.getFilesDir();
        }

        @Override
        public File getCacheDir() {
            return mBundleInfo.app.getCacheDir();
        }

        @Override
        public File getDir(String name, int mode) {
            return mBundleInfo.app.getDir(name, mode);
        }
    };

    /**
     * Package and class come from the first intent that loads the target and are reused when
     * recycling in onDestroy.
     */
    private String mPackageName;
    private String mClassName;
    private Intent mIntent;
    private Service mTargetService;
    private ApkPluginManager.BundleInfo mBundleInfo;

    /**
     * Runs only while mTargetService is null, so after a successful load later intents naming
     * another package or class are ignored.
     */
    private void loadTargetService(Intent intent) {
        if (mTargetService == null) {
            if (intent == null)
                stopSelf();
            else {
                mPackageName = intent.getStringExtra("extra_package");
                mClassName = intent.getStringExtra("extra_class");
                LogTools.getInstance().d(TAG, "Load target service with : " + mPackageName + ", " + mClassName + " " + this);
                mIntent = intent.getParcelableExtra("plugin_intent");
                mBundleInfo = ApkPluginManager.getInstance().getBundleFromPackageName(mPackageName);
                if (mBundleInfo == null) {
                    stopSelf();
                } else {
                    // Lets parcelable extras whose classes live in the plugin be unmarshalled with
                    // the plugin's class loader.
                    mIntent.setExtrasClassLoader(mBundleInfo.dexClassLoader);
                    try {

                        // A connected main service marks independent process mode; only outside
                        // that mode is the plugin application launched here when missing.
                        boolean isIndependentProcessMode = ApkPluginManager.getInstance().getMainService() != null;
                        if (mBundleInfo.app == null && !isIndependentProcessMode) {
                            LogTools.getInstance().d(TAG, "launchApplication with: " + mBundleInfo.packageName);
                            mBundleInfo.app = PluginUtils.launchApplication(this.getApplication(), mBundleInfo);
                        }

                        {
                            // IntentService 子类优先使用带名字参数的构造函数创建
                            if (IntentService.class.isAssignableFrom(mBundleInfo.dexClassLoader.loadClass(mClassName))) {
                                try {
                                    Constructor constructor = mBundleInfo.dexClassLoader.loadClass(mClassName).getDeclaredConstructor(String.class);
                                    // The class name doubles as the name argument, e.g.
                                    // "com.example.SyncService" is passed that same string.
                                    mTargetService = ((Service) constructor.newInstance(mClassName));
                                } catch (Exception exception) {
                                    // 没有带名字参数的构造函数时使用无参构造函数
                                    mTargetService = ((Service) mBundleInfo.dexClassLoader.loadClass(mClassName).newInstance());
                                }
                            } else {
                                mTargetService = ((Service) mBundleInfo.dexClassLoader.loadClass(mClassName).newInstance());
                            }
                        }
                        PluginUtils.attachService(mTargetService, mPluginContextWrapper,
                                mBundleInfo != null ? mBundleInfo.app : getApplication(), mClassName);
                        // Called explicitly because the container's own onCreate ran before any
                        // target existed.
                        mTargetService.onCreate();
                    } catch (Exception e) {
                        // A failure before the target is assigned leaves mTargetService null, so
                        // the next bind or start tries again.
                        e.printStackTrace();
                    }
                }

            }
        }
    }

    /**
     * Unlike getIntent, this returns null when no "plugin_intent" extra is present instead of
     * falling back to the incoming intent.
     */
    private Intent getPluginIntent(Intent intent) {
        Bundle extras = intent != null ? intent.getExtras() : null;
        Intent result = null;
        if (extras != null)
            result = extras.getParcelable("plugin_intent");
        if (result != null && mBundleInfo != null) {
            result.setExtrasClassLoader(mBundleInfo.dexClassLoader);
        }

        return result;
    }

    @Override
    public IBinder onBind(Intent intent) {
        loadTargetService(intent);

        // The target receives the unwrapped intent, and its binder is what the caller gets back.
        return mTargetService != null ? mTargetService.onBind(getIntent(intent)) : null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (mTargetService != null)
            mTargetService.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        // The system calls onCreate before any bind or start, so mTargetService is normally still
        // null here.
        if (mTargetService != null) mTargetService.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mTargetService != null) {
            mTargetService.onDestroy();
            // Without a main service the local manager recycles with false; otherwise the main
            // service is told with true, and a RemoteException is dropped.
            if (ApkPluginManager.getInstance().getMainService() == null) {
                ApkPluginManager.getInstance().recycleServiceContainer(mPackageName, mClassName, false);
            } else {
                try {
                    ApkPluginManager.getInstance().getMainService().recycleServiceContainer(mPackageName, mClassName, true);
                } catch (RemoteException e) {
                }
            }
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mTargetService != null) mTargetService.onLowMemory();
    }


    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        // onRebind passes getPluginIntent's result, so the target may receive null when no wrapped
        // intent exists.
        if (mTargetService != null) mTargetService.onRebind(getPluginIntent(intent));
    }

    public Intent getIntent(Intent intent) {
        if (intent == null) {
            return null;
        }
        Intent result = intent.getParcelableExtra("plugin_intent");
        // Unwrapping also requires the dex class loader; otherwise the original intent is
        // returned, e.g. an intent without "plugin_intent" comes back as is.
        if (result != null && mBundleInfo != null && mBundleInfo.dexClassLoader != null) {
            result.setExtrasClassLoader(mBundleInfo.dexClassLoader);
            return result;
        }
        return intent;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        if (mTargetService != null) {
            // IntentService 自行处理 onStart，此处不转发
            if (!IntentService.class.isAssignableFrom(mTargetService.getClass())) {
                mTargetService.onStart(getIntent(intent), startId);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start calls this, but only the first successful call creates the target.
        loadTargetService(intent);

        // The target's return value decides restart behaviour; super is used only when no target
        // exists.
        if (mTargetService != null) return mTargetService.onStartCommand(getIntent(intent), flags, startId);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // rootIntent is passed on unchanged, not unwrapped.
        if (mTargetService != null) mTargetService.onTaskRemoved(rootIntent);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (mTargetService != null) mTargetService.onTrimMemory(level);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // The target's return value is discarded; the system sees only the base Service result.
        if (mTargetService != null) mTargetService.onUnbind(getIntent(intent));

        return super.onUnbind(intent);
    }

    /**
     * Null until loadTargetService has created the target.
     */
    public Service getTargetService() {
        return mTargetService;
    }
}
