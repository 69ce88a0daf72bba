/*
 * Two hooks: a status with its error code, and log text with its level.
 */
package com.huawei.idesk.sdk.server;

/**
 * VPN状态与日志回调。
 */
public interface IVpnCallBack {
    void statusNotify(int iStatus, int iErrorCode);
    void writeLog(String strLog, int iLevel);
}
