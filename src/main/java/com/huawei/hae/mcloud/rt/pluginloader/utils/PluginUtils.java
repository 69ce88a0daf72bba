/*
 * Loads a plugin APK into a BundleInfo (package info, class loader, resources) and registers it
 * with ApkPluginManager. It then builds the plugin's Application on a PluginContext that serves
 * the plugin's class loader and resources. loadBundleInfo must run before launchApplication,
 * because the latter reads packageInfo and dexClassLoader from the returned info. Intents that a
 * plugin aims at its own services or receivers are rewritten by resolveIntent to target the host's
 * container components, with the plugin package, class and original intent carried as extras.
 */
package com.huawei.hae.mcloud.rt.pluginloader.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Instrumentation;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Process;

import com.huawei.hae.mcloud.bundle.logbundle.utils.LogTools;
import com.huawei.hae.mcloud.rt.apkplugin.Plugin;
import com.huawei.hae.mcloud.rt.helper.APKParserHelper;
import com.huawei.hae.mcloud.rt.pluginloader.ApkPluginManager;
import com.huawei.hae.mcloud.rt.pluginloader.PluginClassLoader;
import com.huawei.hae.mcloud.rt.pluginloader.PluginContainerBroadcastReceiver;
import com.huawei.hae.mcloud.rt.pluginloader.PluginContainerService;
import com.huawei.hae.mcloud.rt.utils.Constants;
import com.huawei.hae.mcloud.rt.utils.ReflectUtils;

import java.util.List;

/**
 * 插件加载的工具：载入插件、启动其 Application、把插件组件的 intent 转给容器组件
 */
public class PluginUtils {
    private static final String TAG = "PluginUtils";

    /**
     * Static, so one value per process; only setSmartLoad changes it.
     */
    private static boolean sSmartLoad = false;

    private PluginUtils() {
    }

    /**
     * @param smartLoad 为true时启动任务按大小在后台预加载尚未加载过的 bundle
     */
    public static void setSmartLoad(boolean smartLoad) {
        sSmartLoad = smartLoad;
    }

    public static boolean isSmartLoad() {
        return sSmartLoad;
    }

    /**
     * @return 本进程承载插件的 Application
     */
    public static Context getApplicationContext() {
        return Plugin.getContainerApplication();
    }

    /**
     * Matches this process's pid against the running process list. If the list is null or no entry
     * matches, it falls back to the package name, which is Android's default process name.
     */
    public static String getCurrentProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == Process.myPid()) {
                    return process.processName;
                }
            }
        }
        return context.getPackageName();
    }

    /**
     * @return 插件清单的 meta-data com.huawei.hae.mcloud.INDEPENDENT_PROCESS 为 true 时返回true
     */
    public static boolean isPluginIndependentProcess(String packageName) {
        ApkPluginManager.BundleInfo info = ApkPluginManager.getInstance().getBundleFromPackageName(packageName);
        Bundle metaData = info != null ? info.packageInfo.applicationInfo.metaData : null;
        // Gives false for an unknown package or missing meta-data. String.valueOf lets both a
        // boolean true and the string "true" count.
        return metaData != null && "true".equals(String.valueOf(metaData.get(Constants.IS_INDEPENDENT_PROCESS)));
    }

    /**
     * 解析插件 apk，创建其类加载器和资源并登记到 ApkPluginManager
     *
     * @param routerIntent 插件容器进程绑定主进程服务所用的 intent，可为null
     * @return 插件信息，apk 无效时为null
     */
    public static ApkPluginManager.BundleInfo loadBundleInfo(Application application, String dexPath,
            String nativeLibraryPath, Intent routerIntent) {
        // Services and receivers are requested because getContainerClassName scans them later;
        // meta-data is needed by isPluginIndependentProcess.
        PackageInfo packageInfo = application.getPackageManager().getPackageArchiveInfo(dexPath,
                PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES | PackageManager.GET_RECEIVERS
                        | PackageManager.GET_META_DATA);
        if (packageInfo == null) {
            LogTools.getInstance().e(TAG, "invalid plugin: " + dexPath);
            return null;
        }
        ApkPluginManager.BundleInfo info = new ApkPluginManager.BundleInfo();
        info.packageName = packageInfo.packageName;
        info.bundlePath = dexPath;
        info.nativeLibraryPath = nativeLibraryPath;
        info.packageInfo = packageInfo;
        // The host application's private plugin_dex directory is passed as the dex output path,
        // and the host class loader as the last argument.
        info.dexClassLoader = new PluginClassLoader(application, packageInfo.packageName, dexPath,
                application.getDir("plugin_dex", Context.MODE_PRIVATE).getAbsolutePath(), application.getClassLoader());
        if (nativeLibraryPath != null) {
            info.dexClassLoader.addLibPath(nativeLibraryPath);
        }
        info.resources = APKParserHelper.loadInternalBundleResources(application, dexPath);
        // A null router intent leaves whatever intent the manager already holds untouched.
        if (routerIntent != null) {
            ApkPluginManager.getInstance().setRouterIntent(routerIntent);
        }
        // Registration comes after the class loader and resources are set, so a lookup by package
        // name finds a filled-in entry.
        ApkPluginManager.getInstance().addBundleInfo(info);
        return info;
    }

    /**
     * 创建并启动插件的 Application（清单未写时为 android.app.Application），其 context 使用插件的类加载器和资源
     *
     * @return 失败时为null
     */
    public static Application launchApplication(Application host, ApkPluginManager.BundleInfo info) {
        try {
            String className = info.packageInfo.applicationInfo.className;
            // A manifest without an application class gets a plain android.app.Application.
            Class<?> appClass = className != null ? info.dexClassLoader.loadClass(className) : Application.class;
            // newApplication attaches the PluginContext as base context but does not call
            // onCreate, hence the explicit call next.
            Application app = Instrumentation.newApplication(appClass, new PluginContext(host, info));
            app.onCreate();
            return app;
        } catch (Exception e) {
            LogTools.getInstance().e(TAG, "launchApplication failed for " + info.packageName, e);
            return null;
        }
    }

    /**
     * 让没有经系统创建的插件服务挂上 context 与 Application
     */
    public static void attachService(Service service, Context context, Application application, String className) {
        // The base context is attached first; the framework fields are then filled by reflection,
        // because no system call ever attached this service.
        ReflectUtils.invoke(service, "attachBaseContext", new Object[] {context});
        ReflectUtils.setValue(service, "mApplication", application);
        ReflectUtils.setValue(service, "mClassName", className);
    }

    /**
     * @return 承载该插件组件的容器类名：服务为 PluginContainerService，广播接收器为 PluginContainerBroadcastReceiver，
     *         其他为null
     */
    public static String getContainerClassName(String pluginClassName, ApkPluginManager.BundleInfo info) {
        // Services are checked before receivers, so a class name listed in both maps to the
        // service container. Matching is exact string equality.
        if (contains(info.packageInfo.services, pluginClassName)) {
            return PluginContainerService.class.getName();
        }
        if (contains(info.packageInfo.receivers, pluginClassName)) {
            return PluginContainerBroadcastReceiver.class.getName();
        }
        return null;
    }

    private static boolean contains(ComponentInfo[] components, String className) {
        if (components != null) {
            for (ComponentInfo component : components) {
                if (component.name.equals(className)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 把指向插件服务或广播接收器的 intent 改为指向容器组件，原 intent 与插件包名、类名放在 extra 中；
     * 其他 intent（或服务容器已被占用时）原样返回
     */
    public static Intent resolveIntent(Context context, Intent intent, ApkPluginManager.BundleInfo info) {
        ComponentName component = intent.getComponent();
        // A null info, or an intent with no explicit component, passes through unchanged.
        String container = info != null && component != null
                ? getContainerClassName(component.getClassName(), info) : null;
        if (container == null) {
            return intent;
        }
        // Only service containers need a free slot; when acquireServiceContainer refuses, the
        // original intent is returned unchanged.
        if (container.equals(PluginContainerService.class.getName())
                && !ApkPluginManager.getInstance().acquireServiceContainer(info.packageName, component.getClassName())) {
            LogTools.getInstance().e(TAG, "service container is busy, cannot start " + component.getClassName());
            return intent;
        }
        // Example: starting com.a.Svc from plugin com.a yields an intent to the host package's
        // PluginContainerService, with extra_package=com.a, extra_class=com.a.Svc, and the
        // original intent under plugin_intent.
        return new Intent().setClassName(context.getPackageName(), container)
                .putExtra("extra_package", info.packageName)
                .putExtra("extra_class", component.getClassName())
                .putExtra("plugin_intent", intent);
    }

    /**
     * 插件的 context：类加载器、资源、应用信息取自插件，启动服务与发广播经 resolveIntent 转给容器
     */
    private static class PluginContext extends ContextWrapper {
        private final ApkPluginManager.BundleInfo mInfo;

        PluginContext(Context base, ApkPluginManager.BundleInfo info) {
            super(base);
            mInfo = info;
        }

        @Override
        public Context getApplicationContext() {
            // Until mInfo.app is set, this context stands in as its own application context.
            return mInfo.app != null ? mInfo.app : this;
        }

        @Override
        public Resources getResources() {
            // Without plugin resources, the host's resources are used.
            return mInfo.resources != null ? mInfo.resources : super.getResources();
        }

        @Override
        public AssetManager getAssets() {
            // Assets follow getResources, so they always come from the same resources object.
            return getResources().getAssets();
        }

        @Override
        public ClassLoader getClassLoader() {
            return mInfo.dexClassLoader;
        }

        @Override
        public ApplicationInfo getApplicationInfo() {
            // Built from the plugin's info on each call, rather than the host's.
            return mInfo.generateApplicationInfo();
        }

        @Override
        public ComponentName startService(Intent service) {
            // startService, bindService and sendBroadcast all go through resolveIntent, so plugin
            // code can address its own components without the host declaring them.
            return super.startService(resolveIntent(this, service, mInfo));
        }

        @Override
        public boolean bindService(Intent service, ServiceConnection conn, int flags) {
            return super.bindService(resolveIntent(this, service, mInfo), conn, flags);
        }

        @Override
        public void sendBroadcast(Intent intent) {
            super.sendBroadcast(resolveIntent(this, intent, mInfo));
        }
    }
}
