/*
 * Stand-in for the secure-access SDK's web view callback; the stand-in web view calls nothing here.
 */
package com.huawei.anyoffice.sdk.ui;

public interface IDeskWebViewCallback {
}
