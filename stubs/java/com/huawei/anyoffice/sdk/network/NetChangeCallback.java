/*
 * Stand-in for the secure-access SDK's network-change callback.
 */
package com.huawei.anyoffice.sdk.network;

public interface NetChangeCallback {
    void onNetChanged(int oldState, int newState, int errorCode);
}
