/*
 * Returns a new VpnApiService bound to the given context on every call; nothing is cached.
 */
package com.huawei.byod.sdk.server;

import android.content.Context;

import com.huawei.idesk.sdk.server.IVpnApiService;
import com.huawei.idesk.sdk.server.IVpnServiceProvider;

/**
 * IDeskService按类名加载的VPN服务提供者；VpnApiService的构造方法只在本包可见。
 */
public class VpnServiceProvider implements IVpnServiceProvider {
    @Override
    public IVpnApiService getiDeskVpnApi(Context context) {
        return new VpnApiService(context);
    }
}
