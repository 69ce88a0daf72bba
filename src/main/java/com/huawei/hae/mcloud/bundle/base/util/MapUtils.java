/*
 * Reads typed values from untyped maps, falling back to a default or null when the map is null,
 * the key is absent, the value is null or it cannot be converted. The String and int getters
 * convert through the value's toString(). Int parse failures are logged and give the default.
 * removeInt reads like getInt but also deletes the entry. getMap and getListMap return the stored
 * object under an unchecked cast.
 */
package com.huawei.hae.mcloud.bundle.base.util;

import com.huawei.hae.mcloud.bundle.log.MLog;

import java.util.List;
import java.util.Map;

/**
 * Map工具类
 *
 */
public class MapUtils {

    /**
     * Uses a null default, so a null map, a missing key and a null value all give null.
     */
    public static String getString(Map params, String key) {
        return getString(params, key, null);
    }

    /**
     * Non-string values are rendered with toString(), e.g. an Integer 5 gives "5".
     */
    public static String getString(Map params, String key, String defaultValue) {
        if(params != null) {
            Object value = params.get(key);

            if(value != null) {
                return value.toString();
            }
        }

        return defaultValue;
    }

    /**
     * 无视大小写获取map中的value
     *
     * @param params 目标map
     * @param key 键值
     * @return map中key对应的value
     */
    public static String getValueIgnoreCase(Map<String, String> params, String key) {
        String value = null;
        if (params != null) {
            value = params.get(key);
            if (value == null) {
                // The all-lowercase form of the key is tried first, then any key of another case. A
                // null key throws here when the map is non-null.
                value = params.get(key.toLowerCase());
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // The value == null guard stops later overwrites, so among several case
                    // variants the first in the map's iteration order wins.
                    if (value == null && key.equalsIgnoreCase(entry.getKey())) {
                        value = entry.getValue();
                    }
                }
            }
        }
        return value;
    }

    public static int getInt(Map params, String key) {
        // With the default of 0, a missing key cannot be told apart from a stored "0".
        return getInt(params, key, 0);
    }

    public static int getInt(Map params, String key, int defaultValue) {
        try {
            if(params != null) {
                Object value = params.get(key);

                if(value != null) {
                    // Parsing works on the string form: "42" gives 42, but " 42", or a Double 4.2
                    // whose text is "4.2", throws and falls back to the default.
                    return Integer.parseInt(value.toString());
                }
            }
        } catch(NumberFormatException e) {
            MLog.e("MapUtils", "", e);
        }

        return defaultValue;
    }

    public static int removeInt(Map params, String key) {
        return removeInt(params, key, 0);
    }

    public static int removeInt(Map params, String key, int defaultValue) {
        try {
            if(params != null) {
                // The entry is removed before parsing, so a value that fails to parse is still
                // gone from the map.
                Object value = params.remove(key);

                if(value != null) {
                    return Integer.parseInt(value.toString());
                }
            }
        } catch(NumberFormatException e) {
            MLog.e("MapUtils", "", e);
        }

        return defaultValue;
    }

    public static Object getObject(Map<String, Object> params, String key) {
        return getObject(params, key, null);
    }

    public static Object getObject(Map<String, Object> params, String key, Object defaultValue) {
        if(params != null) {
            // A missing key, or one holding null, yields the default.
            Object value = params.get(key);
            return value != null ? value : defaultValue;
        }

        return defaultValue;
    }

    @SuppressWarnings("unchecked")
    public static Map<String, String> getMap(Map<String, Object> params, String key) {
        try {
            if(params != null) {
                // The cast checks only that the value is a Map. A non-Map value throws
                // ClassCastException, which is caught and logged, and null is returned. Key and
                // value types are not checked here.
                return (Map<String, String>) params.get(key);
            }
        } catch(Exception e) {
            MLog.e("MapUtils", "", e);
        }

        return null;
    }

    @SuppressWarnings("unchecked")
    public static List<Map<String, String>> getListMap(Map<String, Object> params, String key) {
        try {
            if(params != null) {
                // A non-List value is caught and gives null, as with getMap. Element types are not
                // checked.
                return (List<Map<String, String>>) params.get(key);
            }
        } catch(Exception e) {
            MLog.e("MapUtils", "", e);
        }

        return null;
    }

}
