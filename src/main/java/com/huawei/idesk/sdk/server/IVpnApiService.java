/*
 * Declares the VPN session lifecycle: register callbacks and log settings, then initialise without
 * login or through initLoginSVN, whose overloads add an SSO switch and then a location. After
 * that, query the account, certificate, address, net state and SSO cookies, and end with
 * svnLogout. The second initWithoutLogin overload adds a doAppAuthen switch.
 */
package com.huawei.idesk.sdk.server;

import com.huawei.idesk.sdk.webview.IDeskCookie;
import com.huawei.svn.sdk.server.CertificateInfo;

import java.util.List;

/**
 * VPN接口服务：不登录初始化、VPN登录与注销、网络状态、SSO Cookie、共享密钥区、日志与语言设置。
 */
public interface IVpnApiService {
    String getAccountName();

    CertificateInfo getCertificate(String username);

    String getIpAddress();

    int initWithoutLogin(String username, String passwd, String gateway, String strPackagePath);

    int initWithoutLogin(String userName, String password, String gateway, String strPackagePath, boolean doAppAuthen);

    void setCallBack(IVpnCallBack vpnCallBack);

    int initLoginSVN(String username, String passwd, String domain);

    int initLoginSVN(String username, String passwd, String domain, boolean isSetSSO);

    int initLoginSVN(String username, String passwd, String domain, boolean isSetSSO, String location);

    boolean svnLogout();

    int getNetStats();

    List<IDeskCookie> getiDeskCookies();

    void setNetWorkChangeCallback(IDeskNetChangeCallback callback);

    /**
     * Entries are addressed by group name plus key; the setter reports success, and the getter
     * returns the stored string.
     */
    boolean iDesk_shareStorage_SetGroupItem(String groupname, String key, String value);

    String iDesk_shareStorage_GetGroupItem(String groupname, String key);

    boolean iDesk_init_resetUser(String userName);

    void setLogParam(String path, int level);

    void setLanguageType(String lang);

    void setAPPLanguageChangedCallback(IAPPLanguageChangedCallback callback);
}
