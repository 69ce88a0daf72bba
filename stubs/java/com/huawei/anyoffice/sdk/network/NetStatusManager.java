/*
 * Stand-in for the secure-access SDK's tunnel status. There is no tunnel here: the status is 0
 * (offline) until the stand-in login sets 1 (online); each change goes to the callback.
 */
package com.huawei.anyoffice.sdk.network;

public class NetStatusManager {
    private static final NetStatusManager INSTANCE = new NetStatusManager();

    private int netStatus = 0;
    private NetChangeCallback callback;

    public static NetStatusManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setNetChangeCallback(NetChangeCallback callback) {
        this.callback = callback;
    }

    public synchronized int getNetStatus() {
        return netStatus;
    }

    /** Sets the status and tells the callback when it changed. */
    public void setNetStatus(int newStatus, int errorCode) {
        NetChangeCallback listener;
        int oldStatus;
        synchronized (this) {
            oldStatus = netStatus;
            netStatus = newStatus;
            listener = callback;
        }
        if (listener != null && oldStatus != newStatus) {
            listener.onNetChanged(oldStatus, newStatus, errorCode);
        }
    }
}
