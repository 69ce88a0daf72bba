/*
 * Stand-in for the secure-access SDK's login agent. The real one authenticates the app and the user
 * against the gateway and opens the tunnel; no gateway can be reached here (and the addresses the
 * code names are never contacted), so app authentication is accepted and a login makes its user the
 * SDK's user and sets the tunnel status online, with no connection opened.
 */
package com.huawei.anyoffice.sdk.login;

import android.content.Context;

import com.huawei.anyoffice.sdk.SDKContext;
import com.huawei.anyoffice.sdk.network.NetStatusManager;
import com.huawei.svn.sdk.server.SvnApiService;

import java.net.InetSocketAddress;

public class LoginAgent {
    /** Result of a login or authentication that succeeded. */
    public static final int RESULT_OK = 0;
    /** Tunnel status online, as NetStatusManager reports it. */
    public static final int STATUS_ONLINE = 1;

    private static final LoginAgent INSTANCE = new LoginAgent();

    public static LoginAgent getInstance() {
        return INSTANCE;
    }

    public int doAppAuthentication(InetSocketAddress internetAddress, InetSocketAddress intranetAddress) {
        return RESULT_OK;
    }

    /** Blocks until the login is done, then returns its result. */
    public int loginSync(Context context, LoginParam param) {
        String userName = param.getUserInfo() == null ? null : param.getUserInfo().userName;
        SDKContext.getInstance().init(context, userName, null);
        NetStatusManager.getInstance().setNetStatus(STATUS_ONLINE, 0);
        SvnApiService.statusNotify(STATUS_ONLINE, 0);
        return RESULT_OK;
    }
}
