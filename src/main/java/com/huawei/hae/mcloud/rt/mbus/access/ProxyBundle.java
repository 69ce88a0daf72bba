/*
 * Forwards every call for a bundle to another bus service. invoke sends the bundle path, method
 * name, calling package name and arguments in a synchronous call to callProxyService on
 * MProxyBundleService. The bundle holds no connection of its own, so connect reports success at
 * once and isConnected is always true. Parameter types passed to invoke are not forwarded.
 */
package com.huawei.hae.mcloud.rt.mbus.access;

import android.content.Context;
import android.os.Binder;

/**
 * 远程proxy bundle
 */
public class ProxyBundle extends BaseBundle {

    private Context mContext;

    public ProxyBundle(Context context, String path) {
        super(path);
        mContext = context;
    }

    @Override
    public void connect(Context context, CallbackEx<Void> callback) {
        if (callback != null) {
            callback.callResult(0, null);
        }
    }

    @Override
    public boolean isConnected() {
        return true;
    }

    @Override
    public Object invoke(final String method, final Object... args) throws Exception {
        return invokeMethod(method, null, args);
    }

    @Override
    public Object invoke(final String method, Class<?>[] classes, final Object... args) throws Exception {
        return invokeMethod(method, classes, args);
    }

    private String getCallingPackageName() {
        String packageName = mContext.getPackageName();
        // Only for the bundle path LoginBundle is the Binder caller's package reported; outside a
        // binder transaction, getCallingUid gives this process's own uid, and the first package of
        // that uid is used.
        if ("LoginBundle".equals(mPath)) {
            String[] packageNames = mContext.getPackageManager().getPackagesForUid(Binder.getCallingUid());
            if (packageNames != null && packageNames.length > 0) {
                packageName = packageNames[0];
            }
        }
        return packageName;
    }

    private Object invokeMethod(final String method, Class<?>[] classes, final Object... args) throws Exception {
        return MBusAccess.getInstance().callServiceSync("MProxyBundleService", "callProxyService", mPath, method,
                getCallingPackageName(), args);
    }

}
