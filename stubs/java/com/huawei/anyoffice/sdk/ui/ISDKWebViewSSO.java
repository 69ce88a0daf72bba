/*
 * Stand-in for the secure-access SDK's single sign-on hook of its web views: before a page loads,
 * the view asks shouldExcuteCallback and then calls ssoCallback with the page URL.
 */
package com.huawei.anyoffice.sdk.ui;

public interface ISDKWebViewSSO {
    void ssoCallback(String url);

    boolean shouldExcuteCallback(String url);
}
