/*
 * Manages one bind to a service and hands the typed interface to waiting callbacks. connect starts
 * a bind on the first call and queues the callback, and calls made while that bind is pending are
 * only queued. When the system reports the connection, createService turns the binder into the
 * typed interface, each queued callback receives it with code 0, and the queue is emptied.
 * Subclasses supply createService; getService returns null until connected and again after a
 * disconnect.
 */
package com.huawei.hae.mcloud.rt.mbus.access;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.util.Log;

import com.huawei.hae.mcloud.bundle.logbundle.utils.LogTools;

import java.util.LinkedHashSet;
import java.util.Set;

public abstract class RemoteServiceConnector<T extends IInterface> {
    private static final String TAG = "RemoteServiceConnector";

    protected final Context mContext;
    private final Intent mIntent;
    protected T mService;
    /**
     * Keeps insertion order, so callbacks are answered in the order they arrived; adding the same
     * callback twice keeps one entry.
     */
    private final Set<CallbackEx<T>> mCallbacks = new LinkedHashSet<CallbackEx<T>>();

    public RemoteServiceConnector(Context context, Intent intent) {
        mContext = context;
        mIntent = intent;
    }

    private boolean mIsBinding = false;

    @Override
    protected void finalize() throws Throwable {
        try {
            if (mService != null) {
                // Clears the held service when the object is collected; this does not unbind.
                mConnection.onServiceDisconnected(mIntent.getComponent());
            }
        } catch (Exception ex) {
            LogTools.getInstance().e(TAG, "failed to unbind service: " + mIntent, ex);
        }
        super.finalize();
    }

    public void disConnected() {
        try {
            mContext.unbindService(mConnection);
        } catch (Exception ex) {
            LogTools.getInstance().e(TAG, "failed to unbind service: " + mIntent, ex);
        }
    }

    public void connect(CallbackEx<T> callback) {
        synchronized (mCallbacks) {
            // A bind is already pending, so the callback waits for onServiceConnected.
            if (mIsBinding) {
                mCallbacks.add(callback);
            } else if (bindService(mIntent, mConnection)) {
                mCallbacks.add(callback);
                mIsBinding = true;
            } else {
                mIsBinding = false;
                LogTools.getInstance().e(TAG, "connect: Failed to connect to service: " + mIntent);
                // -3 is reported at once when bindService returns false, and the callback is not
                // queued.
                callback.callResult(-3, null);
            }
        }
    }

    /**
     * @see android.content.Context#bindService(android.content.Intent, android.content.ServiceConnection, int)
     */
    protected boolean bindService(Intent intent, ServiceConnection conn) {
        return mContext.bindService(mIntent, mConnection, Context.BIND_AUTO_CREATE);
    }

    protected abstract T createService(IBinder service);

    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mIsBinding = false;
            LogTools.getInstance().i(TAG, "onServiceConnected: name = " + name + ", binder = " + service);
            // mService is set before the callbacks run, so getService already returns it inside
            // them.
            mService = createService(service);
            synchronized (mCallbacks) {
                for (CallbackEx<T> callback : mCallbacks) {
                    callback.callResult(0, mService);
                }
                // The queue is emptied so that a later connection does not answer these callbacks
                // again.
                mCallbacks.clear();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mIsBinding = false;
            // After a disconnect, mIsBinding is false, so the next connect starts a new bind.
            mService = null;
            Log.i(TAG, "onServiceDisconnected: name = " + name);
        }

    };

    public T getService() {
        return mService;
    }

    public void setService(T service) {
        mService = service;
    }
}
