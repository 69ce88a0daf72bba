/*
 * Stores the user's id and name through SPUtils and returns empty strings when nothing has been
 * saved.
 */
package com.huawei.ccpuploader.common;

import android.util.Log;

/**
 * 缓存用户的一些信息
 */
public class UserInfo {

    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_USER_NAME = "user_name";

    public static String getUserId() {
        return (String) SPUtils.get(KEY_USER_ID, "");
    }

    public static void setUserId(String value) {
        SPUtils.put(KEY_USER_ID, value);
    }

    public static String getUserName() {
        return (String) SPUtils.get(KEY_USER_NAME, "");
    }

    public static void setUserName(String value) {
        SPUtils.put(KEY_USER_NAME, value);
    }

    /**
     * Clearing writes empty strings rather than removing the keys, so afterwards the getters
     * return the same "" as when nothing was ever saved.
     */
    public static void clear() {
        SPUtils.put(KEY_USER_ID, "");
        SPUtils.put(KEY_USER_NAME, "");
        Log.e("UserInfo","SPUtils.clear()");
    }

}
