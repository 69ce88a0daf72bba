/*
 * Stand-in for the app-store update SDK's callback (the SDK is not served). The app implements it;
 * the stand-in UpdateSdkAPI answers through onUpdateInfo.
 */
package com.huawei.updatesdk.service.otaupdate;

import android.content.Intent;

public interface CheckUpdateCallBack {
    void onUpdateInfo(Intent intent);

    void onMarketInstallInfo(Intent intent);

    void onMarketStoreError(int responseCode);

    void onUpdateStoreError(int responseCode);
}
