/*
 * Static accessors over three preference keys. The getters fall back to an empty string, or to 0
 * for the timestamp, when nothing is stored.
 */
package com.huawei.hae.mcloud.bundle.base.login;

import com.huawei.hae.mcloud.bundle.base.util.SPUtils;

/**
 * 本地区域（应用自己的偏好存储）中的登录记录：W3账号、RSA密码，以及与MDM共享区域比较的更新时间戳
 */
public class LoginHelper {

    private static final String KEY_ACCOUNT = "localAreaAccount";

    private static final String KEY_RSA_PASSWORD = "localAreaRsaPassword";

    private static final String KEY_TIMESTAMP = "localAreaTimestamp";

    private LoginHelper() {
    }

    public static long getLocalAreaTimestamp() {
        // The Long cast holds because saveLocalAreaTimestamp stores a long and the default is 0L.
        return (Long) SPUtils.get(KEY_TIMESTAMP, 0L);
    }

    public static String getLocalAreaAccount() {
        return (String) SPUtils.get(KEY_ACCOUNT, "");
    }

    public static String getLocalAreaRsaPassword() {
        return (String) SPUtils.get(KEY_RSA_PASSWORD, "");
    }

    public static void saveLocalAreaAccount(String account) {
        SPUtils.put(KEY_ACCOUNT, account);
    }

    public static void saveLocalAreaRsaPassword(String rsaPassword) {
        SPUtils.put(KEY_RSA_PASSWORD, rsaPassword);
    }

    public static void saveLocalAreaTimestamp(long timestamp) {
        SPUtils.put(KEY_TIMESTAMP, timestamp);
    }

    /**
     * 清除账号和密码，时间戳记为本次清除的时间（与MDM共享区域写入的相同）
     */
    public static void clear(long updateTime) {
        // After clear, the two string getters return "" and the timestamp equals updateTime
        // instead of being removed.
        SPUtils.remove(KEY_ACCOUNT);
        SPUtils.remove(KEY_RSA_PASSWORD);
        saveLocalAreaTimestamp(updateTime);
    }
}
