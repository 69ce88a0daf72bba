/*
 * Receives the previous state, the new state and an error code.
 */
package com.huawei.idesk.sdk.server;

/**
 * 网络状态变化回调。
 */
public interface IDeskNetChangeCallback {
    void onNetChanged(int oldState, int newState, int errorCode);
}
