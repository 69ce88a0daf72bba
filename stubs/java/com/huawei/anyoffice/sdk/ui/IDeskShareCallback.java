/*
 * Stand-in for the secure-access SDK's share callback of its web activity; the stand-in activity
 * has no share menu, so it calls nothing here.
 */
package com.huawei.anyoffice.sdk.ui;

public interface IDeskShareCallback {
}
