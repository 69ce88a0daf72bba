/*
 * One factory method returns the IVpnApiService for a given Context.
 */
package com.huawei.idesk.sdk.server;

import android.content.Context;

/**
 * 提供VPN接口服务。
 */
public interface IVpnServiceProvider {
    IVpnApiService getiDeskVpnApi(Context context);
}
