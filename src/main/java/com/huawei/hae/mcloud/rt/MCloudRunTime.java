/*
 * Accessors the runtime exposes to bundles: the Android context, the logger, the shared data
 * managers and the bundle helper, each supplied by the implementing Application.
 */
package com.huawei.hae.mcloud.rt;

import android.content.Context;

import com.huawei.hae.mcloud.bundle.logbundle.utils.LogTools;
import com.huawei.hae.mcloud.rt.helper.BundleHelper;
import com.huawei.hae.mcloud.rt.manager.BundleDataManager;
import com.huawei.hae.mcloud.rt.manager.GlobalDataManager;

/**
 * bundle 运行时，由宿主的 Application 实现（见 {@link MCloudRunTimeImpl}）
 */
public interface MCloudRunTime {

    Context getAndroidContext();

    LogTools getLogTool();

    GlobalDataManager getGlobalDataManager();

    BundleDataManager getBundleDataManager();

    BundleHelper getBundleHelper();
}
