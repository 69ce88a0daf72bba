/*
 * Receives broadcasts that name a plugin receiver by package and class extras, looks up the loaded
 * plugin and finds the matching declared receiver. With no container IPluginService the receiver
 * is created here through the plugin's class loader; otherwise the ResolveInfo and the plugin
 * intent go to the container through callOnReceiver.
 */
package com.huawei.hae.mcloud.rt.pluginloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.RemoteException;

import com.huawei.hae.mcloud.bundle.logbundle.utils.LogTools;
import com.huawei.hae.mcloud.rt.pluginloader.services.IPluginService;
import com.huawei.hae.mcloud.rt.pluginloader.utils.PluginUtils;

/**
 * 插件广播接收器的容器：收到经 PluginUtils.resolveIntent 转来的广播后交给插件的接收器，
 * 插件在独立进程时经其容器进程转交
 */
public class PluginContainerBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "PluginContainerReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String packageName = intent.getStringExtra("extra_package");
        String className = intent.getStringExtra("extra_class");
        ApkPluginManager.BundleInfo info = ApkPluginManager.getInstance().getBundleFromPackageName(packageName);
        // An unknown package, or a plugin that declares no receivers, drops the broadcast without
        // any log.
        if (info == null || info.packageInfo.receivers == null) {
            return;
        }
        // The plugin's class loader must be set before reading plugin_intent, so that extras whose
        // classes come from the plugin can be unmarshalled.
        intent.setExtrasClassLoader(info.dexClassLoader);
        Intent pluginIntent = intent.getParcelableExtra("plugin_intent");
        for (ActivityInfo receiver : info.packageInfo.receivers) {
            // Only the first declared receiver with a matching class name gets the broadcast; if
            // none matches, the broadcast is dropped.
            if (receiver.name.equals(className)) {
                ResolveInfo resolveInfo = new ResolveInfo();
                resolveInfo.activityInfo = receiver;
                IPluginService pluginService = ApkPluginManager.getInstance().getPluginService(packageName);
                if (pluginService == null) {
                    invokePluginOnReceive(resolveInfo, info, pluginIntent);
                } else {
                    try {
                        pluginService.callOnReceiver(resolveInfo, pluginIntent);
                    } catch (RemoteException e) {
                        LogTools.getInstance().e(TAG, "callOnReceiver failed for " + className, e);
                    }
                }
                return;
            }
        }
    }

    /**
     * 用插件的类加载器创建接收器并交给它广播
     */
    public static void invokePluginOnReceive(ResolveInfo resolveInfo, ApkPluginManager.BundleInfo info,
            Intent intent) {
        try {
            // newInstance needs a public no-argument constructor. Any failure, whether a missing
            // class, a wrong type or an exception thrown in onReceive, is logged and not rethrown.
            // The context passed is the plugin's Application once it exists, otherwise the host's
            // application context.
            BroadcastReceiver receiver = (BroadcastReceiver) info.dexClassLoader
                    .loadClass(resolveInfo.activityInfo.name).newInstance();
            intent.setExtrasClassLoader(info.dexClassLoader);
            receiver.onReceive(info.app != null ? info.app : PluginUtils.getApplicationContext(), intent);
        } catch (Exception e) {
            LogTools.getInstance().e(TAG, "invokePluginOnReceive failed for " + resolveInfo.activityInfo.name, e);
        }
    }
}
