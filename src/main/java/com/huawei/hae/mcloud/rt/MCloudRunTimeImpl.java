/*
 * Application that also serves as the runtime handed to bundles: its managers are built with the
 * instance itself as the runtime, and onCreate decides per process what to start. Every process
 * gets MBus access. Only the process named after the package configures MAG, registers the bundle
 * service and starts the background init; any other process is marked as synchronized at once.
 */
package com.huawei.hae.mcloud.rt;

import android.content.Context;

import com.huawei.hae.mcloud.bundle.logbundle.utils.LogTools;
import com.huawei.hae.mcloud.rt.async.InitRuntimeAsyncTask;
import com.huawei.hae.mcloud.rt.helper.BundleHelper;
import com.huawei.hae.mcloud.rt.manager.BundleDataManager;
import com.huawei.hae.mcloud.rt.manager.GlobalDataManager;
import com.huawei.hae.mcloud.rt.manager.MagManager;
import com.huawei.hae.mcloud.rt.mbus.access.MBusAccess;
import com.huawei.hae.mcloud.rt.mbus.access.MBusAccessProviderService;
import com.huawei.hae.mcloud.rt.pluginloader.PluginContainerApplication;
import com.huawei.hae.mcloud.rt.pluginloader.utils.PluginUtils;
import com.huawei.hae.mcloud.rt.service.MCloudRunTimeBundleService;
import com.huawei.hae.mcloud.rt.service.MCloudRunTimeBundleServiceImpl;

/**
 * 宿主的 Application 与 bundle 运行时。在主进程启动时读入 MAG 网关地址，把 bundle 管理服务登记为内置 bundle，
 * 并在后台线程 {@link InitRuntimeAsyncTask} 中装入 bundle、建好缓存；插件容器进程不装入 bundle。
 */
public class MCloudRunTimeImpl extends PluginContainerApplication implements MCloudRunTime {

    /**
     * These final fields are set during construction, before onCreate runs, so the getters never
     * return null.
     */
    private final GlobalDataManager mGlobalDataManager = new GlobalDataManager();

    private final BundleDataManager mBundleDataManager = new BundleDataManager(this);

    private final BundleHelper mBundleHelper = new BundleHelper(this);

    @Override
    public void onCreate() {
        super.onCreate();
        MBusAccess.getInstance().init(this);
        // The main process is the one whose name equals the package name. A null process name also
        // takes the container branch, because equals(null) is false.
        if (!getPackageName().equals(PluginUtils.getCurrentProcessName(this))) {
            // 插件容器进程：没有本进程的 bundle 缓存，查找 bundle 不必等待
            mGlobalDataManager.setSynchronizedBundleCompleted(true);
            return;
        }
        new MagManager().setMagEnvironment(this);
        // The bundle service is registered before the init task is started.
        MBusAccessProviderService.setServiceProvider(MCloudRunTimeBundleService.SERVICES_ALISA,
                new MCloudRunTimeBundleServiceImpl(this));
        new InitRuntimeAsyncTask(this).start();
    }

    @Override
    public Context getAndroidContext() {
        return this;
    }

    @Override
    public LogTools getLogTool() {
        return LogTools.getInstance();
    }

    @Override
    public GlobalDataManager getGlobalDataManager() {
        return mGlobalDataManager;
    }

    @Override
    public BundleDataManager getBundleDataManager() {
        return mBundleDataManager;
    }

    @Override
    public BundleHelper getBundleHelper() {
        return mBundleHelper;
    }
}
