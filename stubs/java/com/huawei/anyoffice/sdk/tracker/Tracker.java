/*
 * Stand-in for the secure-access SDK's usage tracker, which reports to the gateway. With no gateway
 * here it tracks nothing, so its setting is not used.
 */
package com.huawei.anyoffice.sdk.tracker;

public class Tracker {
    public static void shouldGetUserInfo(boolean should) {
    }
}
