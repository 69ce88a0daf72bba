/*
 * Stand-in for the secure-access SDK's tunnel API. There is no tunnel and no gateway here: the
 * account is the SDK's current user, there is no tunnel address and no certificate (null), and
 * status changes of the stand-in login go to the callback.
 */
package com.huawei.svn.sdk.server;

import com.huawei.anyoffice.sdk.SDKContext;

public class SvnApiService {
    private static SvnCallBack callBack;

    public static String getAccountName() {
        return SDKContext.getInstance().getUserName();
    }

    public static CertificateInfo getCertificate(String username) {
        return null;
    }

    public static String getIpAddress() {
        return null;
    }

    public static synchronized void setCallBack(SvnCallBack svnCallBack) {
        callBack = svnCallBack;
    }

    /** Called by the stand-in login when the tunnel status changes. */
    public static void statusNotify(int status, int errorCode) {
        SvnCallBack listener;
        synchronized (SvnApiService.class) {
            listener = callBack;
        }
        if (listener != null) {
            listener.statusNotify(status, errorCode);
        }
    }
}
