/*
 * Keeps string values for the life of the process in one static map. get and put are synchronized
 * on the class, so threads can share it, and get returns null for a key never put.
 */
package com.huawei.hae.mcloud.bundle.base.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 进程内缓存：应用名、版本、设备号、环境等只需读取一次的值
 */
public class MemoryCache {

    private static final Map<String, String> CACHE = new HashMap<>();

    private MemoryCache() {
    }

    public static synchronized String get(String key) {
        return CACHE.get(key);
    }

    public static synchronized void put(String key, String value) {
        CACHE.put(key, value);
    }
}
