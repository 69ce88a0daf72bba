/*
 * Keeps the apk plugins loaded in this process and the Binder links to plugins that run in
 * separate container processes. startBundle loads a plugin through PluginUtils. For a plugin with
 * its own process it also binds PluginContainerProcess, and once connected it sends the router
 * intent, the bundle intent and a bindMainService request, so the container can bind back to
 * IMainService. stopBundle asks the container to exit, then recycleProcessContainer unbinds it and
 * forgets it. The same singleton also runs inside container processes, where bindMainService and
 * getPluginService apply. A single service-container slot is shared under the instance lock.
 */
package com.huawei.hae.mcloud.rt.pluginloader;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.huawei.hae.mcloud.bundle.logbundle.utils.LogTools;
import com.huawei.hae.mcloud.rt.MCloudRunTime;
import com.huawei.hae.mcloud.rt.data.BaseBundle;
import com.huawei.hae.mcloud.rt.mbus.access.MBusAccess;
import com.huawei.hae.mcloud.rt.pluginloader.services.IMainService;
import com.huawei.hae.mcloud.rt.pluginloader.services.IPluginService;
import com.huawei.hae.mcloud.rt.pluginloader.services.MainService;
import com.huawei.hae.mcloud.rt.pluginloader.utils.PluginUtils;
import com.huawei.hae.mcloud.rt.utils.Constants;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 本进程已加载的 apk 插件。独立进程的插件另由插件容器进程（PluginContainerProcess）加载，
 * 主进程经其 {@link IPluginService} 与之通信；容器进程经 router intent 绑定主进程的 {@link IMainService}。
 */
public class ApkPluginManager {
    private static final String TAG = "ApkPluginManager";

    private static final ApkPluginManager sInstance = new ApkPluginManager();

    /**
     * 一个已加载插件的信息
     */
    public static class BundleInfo {
        public String packageName;
        public String bundlePath;
        public String nativeLibraryPath;
        public PackageInfo packageInfo;
        public PluginClassLoader dexClassLoader;
        public Resources resources;
        /** 插件的 Application，首次连接时创建 */
        public Application app;

        /**
         * @return 插件的应用信息，源文件与 so 目录指向插件
         */
        public ApplicationInfo generateApplicationInfo() {
            // Copies the plugin's own application info and points its source and native paths at
            // the loaded file and library folder, so code that reads resources or so files through
            // this info finds the plugin instead of the host.
            ApplicationInfo info = new ApplicationInfo(packageInfo.applicationInfo);
            info.sourceDir = bundlePath;
            info.publicSourceDir = bundlePath;
            info.nativeLibraryDir = nativeLibraryPath;
            return info;
        }

        public String[] getServicesAlias() {
            String aliases = packageInfo.applicationInfo.metaData != null
                    ? packageInfo.applicationInfo.metaData.getString(Constants.MCLOUD_BUNDLE_SERVICE_PROVIDER) : null;
            // The meta-data value is a comma-separated list; for example " a , b,c " is trimmed
            // and split into {"a", "b", "c"}. A missing or empty value gives an empty array.
            return TextUtils.isEmpty(aliases) ? new String[0] : aliases.trim().split("\\s*,\\s*");
        }
    }

    /**
     * Loaded plugins keyed by package name, filled only through addBundleInfo; adding a second
     * info with the same package replaces the first one.
     */
    private final Map<String, BundleInfo> mBundles = Collections.synchronizedMap(new HashMap<String, BundleInfo>());

    /** 独立进程插件的容器服务，按包名索引 */
    private final Map<String, IPluginService> mPluginServices = Collections
            .synchronizedMap(new HashMap<String, IPluginService>());

    /**
     * The ServiceConnection bound for each container process, kept so that recycleProcessContainer
     * can unbind exactly the connection that startProcessContainer created.
     */
    private final Map<String, ServiceConnection> mProcessConnections = Collections
            .synchronizedMap(new HashMap<String, ServiceConnection>());

    /** 正由 PluginContainerService 承载的插件服务（包名/类名），一个容器只能承载一个 */
    private String mServiceContainer;

    /**
     * Created on first use by getRouterIntent when setRouterIntent was never called.
     */
    private Intent mRouterIntent;

    /**
     * Set and cleared only by the connection in bindMainService, so it stays null until that bind
     * completes and becomes null again after a disconnect.
     */
    private IMainService mMainService;

    private ApkPluginManager() {
    }

    public static ApkPluginManager getInstance() {
        return sInstance;
    }

    /**
     * 加载插件；已加载同一文件时沿用，热加载（smartLoad）时重新加载。独立进程的插件同时启动其容器进程。
     *
     * @return 插件包名，加载失败时为null
     */
    public String startBundle(String bundlePath, String nativeLibFolder, boolean smartLoad) {
        // Without smartLoad, a plugin already loaded from the same path returns its package name
        // at once; with smartLoad the loop never returns, so the file is loaded again. Iterating
        // the values of a synchronized map requires holding the map's lock, which is why this
        // block is synchronized.
        synchronized (mBundles) {
            for (BundleInfo loaded : mBundles.values()) {
                if (!smartLoad && loaded.bundlePath.equals(bundlePath)) {
                    return loaded.packageName;
                }
            }
        }
        Application application = (Application) PluginUtils.getApplicationContext();
        BundleInfo info = PluginUtils.loadBundleInfo(application, bundlePath, nativeLibFolder, getRouterIntent());
        // A null result means loading failed, and it is passed on as a null package name.
        if (info == null) {
            return null;
        }
        // Only a plugin marked for its own process gets a container process; all other plugins run
        // only from the info loaded here.
        if (PluginUtils.isPluginIndependentProcess(info.packageName)) {
            startProcessContainer(application, info);
        }
        return info.packageName;
    }

    public void addBundleInfo(BundleInfo info) {
        mBundles.put(info.packageName, info);
    }

    /**
     * 卸下插件；独立进程的插件连同其容器进程退出
     */
    public void stopBundle(String packageName) {
        // The local record is removed first, then the container is told to exit, then
        // recycleProcessContainer unbinds it. For a plugin without a container this comes down to
        // removing its local record.
        mBundles.remove(packageName);
        IPluginService pluginService = mPluginServices.get(packageName);
        if (pluginService != null) {
            try {
                pluginService.exitProcess();
            } catch (RemoteException e) {
                // 容器进程退出时连接随之断开
            }
        }
        recycleProcessContainer(packageName);
    }

    private void startProcessContainer(Application application, BundleInfo info) {
        final String packageName = info.packageName;
        // The extras carry what the container needs to load the same plugin and to bind back
        // through the router intent. This same intent is later passed to loadBundleInfo, so the
        // container reads the plugin details from these extras.
        final Intent intent = new Intent(application, PluginContainerProcess.class);
        intent.putExtra("extra_package", packageName);
        intent.putExtra("extra_bundle_path", info.bundlePath);
        intent.putExtra("extra_bundle_native_path", info.nativeLibraryPath);
        intent.putExtra("extra_router_intent", getRouterIntent());
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                IPluginService pluginService = IPluginService.Stub.asInterface(service);
                // The service is registered before the setup calls, so getPluginService can find
                // the container even if one of those calls fails with a RemoteException.
                mPluginServices.put(packageName, pluginService);
                try {
                    // Order: first the router intent, so the container knows what to bind; then
                    // the plugin is loaded there; last the container binds back to IMainService.
                    pluginService.setRouterIntent(getRouterIntent());
                    pluginService.loadBundleInfo(intent);
                    pluginService.bindMainService();
                } catch (RemoteException e) {
                    LogTools.getInstance().e(TAG, "failed to set up container process of " + packageName, e);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only the service is forgotten; the connection stays in mProcessConnections until
                // recycleProcessContainer unbinds it.
                mPluginServices.remove(packageName);
            }
        };
        mProcessConnections.put(packageName, connection);
        application.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * 按载入插件的服务别名（清单 meta-data com.huawei.hae.mcloud.SERVICE_PROVIDER）查找
     */
    public BundleInfo getBundleFromAliasName(String alias) {
        synchronized (mBundles) {
            for (BundleInfo info : mBundles.values()) {
                // The first plugin found in map iteration order that lists the alias wins; the
                // meta-data is split again for every plugin checked.
                if (Arrays.asList(info.getServicesAlias()).contains(alias)) {
                    return info;
                }
            }
        }
        return null;
    }

    public BundleInfo getBundleFromPackageName(String packageName) {
        return packageName == null ? null : mBundles.get(packageName);
    }

    /**
     * 预加载清单中 meta-data com.huawei.hae.mcloud.PRELOAD 为 true 的 bundle
     *
     * @param packageName 只预加载该包；为空时预加载全部
     */
    public void doSmartLoad(String packageName) {
        // Requires the application context to be the MCloudRunTime, otherwise this cast throws.
        MCloudRunTime runTime = (MCloudRunTime) PluginUtils.getApplicationContext();
        for (String name : runTime.getBundleDataManager().listBundles()) {
            BaseBundle bundle = runTime.getBundleDataManager().getBundleByPackageName(name);
            String[] aliases = bundle != null ? bundle.getServicesAlias() : null;
            // A bundle is preloaded only if it has an alias array, matches packageName (or any
            // package when packageName is empty) and has the preload meta-data set to exactly
            // "true"; only its first alias is connected.
            if (aliases != null && (TextUtils.isEmpty(packageName) || packageName.equals(name))
                    && "true".equals(bundle.getMetaData(Constants.IS_PRELOAD_BUNDLE))) {
                MBusAccess.getInstance().preLoadBundle(aliases[0]);
            }
        }
    }

    /**
     * 容器进程用它绑定主进程的 IMainService；主进程中缺省指向 {@link MainService}
     */
    public void setRouterIntent(Intent intent) {
        mRouterIntent = intent;
    }

    public Intent getRouterIntent() {
        if (mRouterIntent == null) {
            // By default the intent points at MainService in this application. Once created or
            // set, the same Intent instance is returned on every call.
            mRouterIntent = new Intent(PluginUtils.getApplicationContext(), MainService.class);
        }
        return mRouterIntent;
    }

    /**
     * 在插件容器进程中绑定主进程的 IMainService
     */
    public void bindMainService() {
        // Binding is asynchronous, so getMainService returns null until onServiceConnected runs.
        // The connection object is not kept, so this class never unbinds it.
        PluginUtils.getApplicationContext().bindService(getRouterIntent(), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mMainService = IMainService.Stub.asInterface(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mMainService = null;
            }
        }, Context.BIND_AUTO_CREATE);
    }

    /**
     * @return 主进程的服务；在主进程中（插件与宿主同进程）为null
     */
    public IMainService getMainService() {
        return mMainService;
    }

    /**
     * @return 该插件容器进程的服务；插件不在独立进程时为null。在容器进程中本进程插件的服务取自其 Application。
     */
    public IPluginService getPluginService(String packageName) {
        IPluginService pluginService = packageName == null ? null : mPluginServices.get(packageName);
        Context application = PluginUtils.getApplicationContext();
        // mPluginServices is filled only by the connection in startProcessContainer. When a plugin
        // is loaded in this process without such an entry, its service comes from the
        // PluginContainerApplication, if that is this process's application.
        if (pluginService == null && mBundles.containsKey(packageName)
                && application instanceof PluginContainerApplication) {
            pluginService = ((PluginContainerApplication) application).getIPluginService();
        }
        return pluginService;
    }

    /**
     * 让 PluginContainerService 承载该插件服务
     *
     * @return 容器空闲或已承载该服务时返回true，已被其他插件服务占用时返回false
     */
    public synchronized boolean acquireServiceContainer(String packageName, String className) {
        // The key is "package/class", for example "a.b/a.b.S". Asking again with the same key
        // succeeds again; a different key fails until the holder is recycled. This method and
        // recycleServiceContainer lock the same instance.
        String service = packageName + "/" + className;
        if (mServiceContainer == null || mServiceContainer.equals(service)) {
            mServiceContainer = service;
            return true;
        }
        return false;
    }

    /**
     * 插件服务销毁后释放其容器
     *
     * @param fromPluginProcess 由插件容器进程经 IMainService 通知
     */
    public synchronized void recycleServiceContainer(String packageName, String className, boolean fromPluginProcess) {
        LogTools.getInstance().d(TAG, "recycle service container of " + packageName + "/" + className
                + (fromPluginProcess ? " from plugin process" : ""));
        // The slot is released only when the key matches the current holder, so a recycle for some
        // other service leaves it occupied.
        if ((packageName + "/" + className).equals(mServiceContainer)) {
            mServiceContainer = null;
        }
    }

    /**
     * 插件容器进程退出后解除绑定并丢弃其服务
     */
    public void recycleProcessContainer(String packageName) {
        // Both removals accept a missing entry, so this does nothing for a package that never had
        // a container. An unbind that the system rejects is logged instead of thrown.
        mPluginServices.remove(packageName);
        ServiceConnection connection = mProcessConnections.remove(packageName);
        if (connection != null) {
            try {
                PluginUtils.getApplicationContext().unbindService(connection);
            } catch (Exception e) {
                LogTools.getInstance().e(TAG, "failed to unbind container process of " + packageName, e);
            }
        }
    }
}
