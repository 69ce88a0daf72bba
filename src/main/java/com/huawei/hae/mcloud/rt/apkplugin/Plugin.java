/*
 * Process-wide static slot holding the Application that hosts plugins; it is null until
 * setContainerApplication is called, and the last call wins.
 */
package com.huawei.hae.mcloud.rt.apkplugin;

import android.app.Application;

/**
 * 当前进程承载插件的 Application（主进程为宿主，插件进程为其容器）
 */
public class Plugin {

    private static Application sContainerApplication;

    private Plugin() {
    }

    public static void setContainerApplication(Application application) {
        sContainerApplication = application;
    }

    public static Application getContainerApplication() {
        return sContainerApplication;
    }
}
