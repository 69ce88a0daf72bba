/*
 * Stand-in for the secure-access SDK's login parameters. The stand-in login reads only the user; the
 * other settings (service type, titles, gateway address...) are for the gateway, which is not here,
 * so their setters keep nothing.
 */
package com.huawei.anyoffice.sdk.login;

import java.net.InetSocketAddress;

public class LoginParam {
    public enum AutoLoginType {
        auto_login_enable
    }

    public class UserInfo {
        public String userName;
        public String password;
    }

    private UserInfo userInfo;

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public void setServiceType(String serviceType) {
    }

    public void setAppName(String appName) {
    }

    public void setLoginTitle(String loginTitle) {
    }

    public void setAutoLoginType(AutoLoginType autoLoginType) {
    }

    public void setLoginBackground(boolean loginBackground) {
    }

    public void setInternetAddress(InetSocketAddress internetAddress) {
    }

    public void setUseSecureTransfer(boolean useSecureTransfer) {
    }
}
