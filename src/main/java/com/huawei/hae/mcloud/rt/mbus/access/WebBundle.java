/*
 * Bundle type for a network path: it always reports itself connected, connect answers 0, and both
 * invoke forms throw BusAccessException with code -1.
 */
package com.huawei.hae.mcloud.rt.mbus.access;

import android.content.Context;

/**
 * 网络包
 */
class WebBundle extends BaseBundle {

    public WebBundle(String path) {
        super(path);
    }

    @Override
    public boolean isConnected() {
        return true;
    }

    @Override
    public void connect(Context context, CallbackEx<Void> callback) {
        // Unlike ProxyBundle, this needs a non-null callback.
        callback.callResult(isConnected() ? 0 : -1, null);
    }

    @Override
    public Object invoke(String method, Object... args) throws BusAccessException {
        throw new BusAccessException(-1, "Not implemented");
    }

    @Override
    public Object invoke(String method, Class<?>[] classes, Object... args) throws Exception {
        throw new BusAccessException(-1, "Not implemented");
    }
}
