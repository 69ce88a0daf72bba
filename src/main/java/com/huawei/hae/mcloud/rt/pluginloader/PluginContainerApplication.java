/*
 * Registers itself with Plugin as the container application when it is created. It keeps the
 * container's IPluginService once that is handed over, so ApkPluginManager.getPluginService can
 * reach it inside a container process.
 */
package com.huawei.hae.mcloud.rt.pluginloader;

import android.app.Application;

import com.huawei.hae.mcloud.rt.apkplugin.Plugin;
import com.huawei.hae.mcloud.rt.pluginloader.services.IPluginService;

/**
 * 承载插件的 Application：主进程的宿主与插件容器进程都由它启动。容器进程中
 * PluginContainerProcess 创建后把本进程的 {@link IPluginService} 交给它。
 */
public class PluginContainerApplication extends Application {

    private IPluginService mIPluginService;

    @Override
    public void onCreate() {
        super.onCreate();
        Plugin.setContainerApplication(this);
    }

    public void setIPluginService(IPluginService pluginService) {
        mIPluginService = pluginService;
    }

    /**
     * @return 本进程容器的插件服务，不是插件容器进程时为null
     */
    public IPluginService getIPluginService() {
        return mIPluginService;
    }
}
