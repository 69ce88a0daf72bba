/*
 * A bundle provided by another app, reached by binding to that app's MBusAccessProviderService.
 * connect creates a RemoteServiceConnector for the service component in the given package if none
 * exists, and reports the bind result to the caller. invoke then sends an MBusAccessArguments
 * through the bound interface's executeService and turns a non-zero status into
 * BusAccessException. The connector is the shared state: isConnected and invoke need it to hold a
 * live service, and disConnect drops it so the next connect creates a new one.
 */
package com.huawei.hae.mcloud.rt.mbus.access;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.huawei.hae.mcloud.bundle.logbundle.utils.LogTools;

/**
 * 跨进程包
 */
class RemoteAppBundle extends BaseBundle {
    private static final String TAG = "RemoteApp";

    protected final String mBundleName;
    protected RemoteServiceConnector<IMBusAccessProviderService> mService;
    protected Intent mServiceIntent;

    public RemoteAppBundle(String bundleName, String packageName) {
        super(packageName);
        mBundleName = bundleName;
        // The target is the provider service class inside the package given as the path, so the
        // other app must declare that service.
        mServiceIntent = new Intent().setComponent(new ComponentName(packageName, MBusAccessProviderService.class.getName()));
    }

    @Override
    public synchronized void connect(Context context, final CallbackEx<Void> callback) {
        // connect and isConnected are synchronized together, so only one connector is created even
        // when several connect calls overlap.
        if (mService == null) {
            mService = createConnector(context, mServiceIntent);
        }

        mService.connect(new CallbackEx<IMBusAccessProviderService>() {

            @Override
            public void callResult(int resultCode, IMBusAccessProviderService result) {
                if (callback != null) {
                    // Only the status code reaches the caller; the service interface stays inside
                    // the connector.
                    callback.callResult(resultCode, null);
                }
            }
        });
    }

    public void disConnect() {
        if (mService != null) {
            try {
                mService.disConnected();
            } catch (Throwable ex) {
                // ignored
            }
            // Cleared even when unbinding fails, so the next connect builds a new connector.
            mService = null;
        }
    }

    protected RemoteServiceConnector<IMBusAccessProviderService> createConnector(Context context, Intent intent) {
        return new RemoteServiceConnector<IMBusAccessProviderService>(context, intent) {

            @Override
            protected IMBusAccessProviderService createService(IBinder service) {
                // A binder from the same process may already implement the interface; otherwise
                // Stub.asInterface wraps it in a proxy.
                if (service instanceof IMBusAccessProviderService) {
                    return (IMBusAccessProviderService) service;
                }
                return IMBusAccessProviderService.Stub.asInterface(service);
            }
        };
    }

    @Override
    public synchronized boolean isConnected() {
        return mService != null && mService.getService() != null;
    }

    @Override
    public boolean hasAsyncMethod(String method) {
        try {
            new MBusAccessArguments(mBundleName, method);
        } catch (Exception ex) {
            LogTools.getInstance().e(TAG, "failed to check async method: " + method, ex);
        }
        return false;
    }

    @Override
    public Object invoke(final String method, Object... args) throws BusAccessException {
        return invokeMethod(method, null, args);
    }

    @Override
    public Object invoke(final String method, Class[] classes, final Object... args) throws BusAccessException {
        return invokeMethod(method, classes, args);
    }

    private Object invokeMethod(final String method, final Class[] classes, final Object... args)
            throws BusAccessException {
        try {
            MBusAccessArguments serviceArgs = new MBusAccessArguments(mBundleName, method, classes, args);
            // Needs a finished connection: before onServiceConnected, getService returns null, and
            // the exception that follows is reported as -201.
            int errorCode = mService.getService().executeService(serviceArgs);
            if (errorCode != 0) {
                // A non-zero status from the service, such as -200 or -201, is raised with that
                // same code.
                throw new BusAccessException(errorCode, "failed to invoke method: " + method + ", errorCode=" + errorCode);
            }
            return serviceArgs.result;
        } catch (Exception ex) {
            if (ex instanceof SecurityException) {
                LogTools.getInstance().e(TAG, "SecurityException by calling binder: " + mService.getService().asBinder());
            }
            throw ex instanceof BusAccessException ? ((BusAccessException) ex) : new BusAccessException(
                    -201, "failed to invoke method: " + method, ex);
        }
    }
}
