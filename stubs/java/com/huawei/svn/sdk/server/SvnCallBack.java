/*
 * Stand-in for the secure-access SDK's tunnel status and log callback.
 */
package com.huawei.svn.sdk.server;

public interface SvnCallBack {
    void statusNotify(int iStatus, int iErrorCode);

    void writeLog(String strLog, int iLevel);
}
