/*
 * Stand-in for the app-store update SDK's upgrade info (the SDK is not served). The app reads it
 * from the "updatesdk_update_info" extra; the stand-in UpdateSdkAPI never sends one.
 */
package com.huawei.updatesdk.service.appmgr.bean;

import java.io.Serializable;

public class ApkUpgradeInfo implements Serializable {
    private static final long serialVersionUID = 1L;
}
