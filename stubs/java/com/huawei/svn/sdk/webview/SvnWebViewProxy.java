/*
 * Stand-in for the secure-access SDK's web proxy, which routes web views through the tunnel except
 * for the exception addresses. There is no tunnel here and every address goes direct, so the lists
 * are not used.
 */
package com.huawei.svn.sdk.webview;

public class SvnWebViewProxy {
    private static final SvnWebViewProxy INSTANCE = new SvnWebViewProxy();

    public static SvnWebViewProxy getInstance() {
        return INSTANCE;
    }

    public void setExceptionAddressList(boolean byDomain, String addresses) {
    }
}
