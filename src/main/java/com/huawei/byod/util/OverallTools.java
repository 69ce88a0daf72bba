package com.huawei.byod.util;

import com.huawei.idesk.sdk.server.IDeskNetChangeCallback;

/**
 * 全局共用的对象。
 */
public class OverallTools {
    /** 应用设置的网络变化回调，SDK网络状态变化时转发给它 */
    public static IDeskNetChangeCallback netChangeCallback;
}
