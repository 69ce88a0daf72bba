/*
 * Reads and writes named credential items in one shared storage group reached through
 * IDeskService.iDeskVpnApi, with HW_SSO_GROUP as the group id. Each getter and setter fetches the
 * API for the app context on every call and passes the group id and an item key. The string fields
 * are therefore keys, not stored values. setGroupByEnv can rename the group for non-production
 * environments, so any item access made before it uses the unprefixed group. clear blanks the
 * credential items and stamps the update time that ArmStorage compares against.
 */
package com.huawei.hae.lark.mdm;

import android.text.TextUtils;

import com.huawei.hae.mcloud.bundle.base.util.AppUtils;
import com.huawei.hae.mcloud.bundle.log.MLog;
import com.huawei.idesk.sdk.IDeskService;

/**
 * 读取各种AD的账号密码。
 */
public class MDMShareStorageUtils {
    // 生产环境名称，非生产环境时为GroupID加前缀
    private static final String ENVIRONMENT_PRO = "pro";
    // SSO区域的GroupID
    private static String HW_SSO_GROUP = "HW_SSO_GROUP";
    // 手机识别码
    private static String HW_DEVICE_ID = "HW_DEVICE_ID";
    // W3账号
    private static String HW_W3_ACCOUNT = "HW_W3_ACCOUNT";
    // W3账号对应的密码(明文密码)
    private static String HW_W3_MDM_PASSWORD = "HW_W3_MDM_PASSWORD";
    // W3账号对应的密码(RSA密码)
    private static String HW_W3_RSA_MCLOUD_PASSWORD = "HW_W3_RSA_MCLOUD_PASSWORD";
    // W3账号对应的密码(mjet使用)
    private static String HW_W3_RSA_MJET_PASSWORD = "HW_W3_RSA_MJET_PASSWORD";
    // 密码同步标志
    private static String HW_W3_MDM_MCLOUD_PASSWORD_SYN = "HW_W3_MDM_MCLOUD_PASSWORD_SYN";
    // mjet密码同步标志
    private static String HW_W3_MDM_MJET_PASSWORD_SYN = "HW_W3_MDM_MJET_PASSWORD_SYN";

    /**
     * Key of the AD password item, which ArmStorage.getLogin reads as a fallback when the W3
     * password item is empty.
     */
    private static String HW_AD_MDM_PASSWORD = "HW_AD_MDM_PASSWORD";

    /**
     * Key of the item that names the app which last wrote the group.
     */
    private static String HW_LAST_WRITE_APP = "HW_LAST_WRITE_APP";

    /**
     * Private constructor; only static members are used.
     */
    private MDMShareStorageUtils(){}

    public static void setGroupByEnv() {
        String env = AppUtils.getRuntimeEnvironment();
        // An empty environment, or "pro" in any letter case, keeps the plain group. Any other
        // value is prefixed, so "uat" gives "uat_HW_SSO_GROUP".
        if (!TextUtils.isEmpty(env) && !ENVIRONMENT_PRO.equalsIgnoreCase(env)) {
            HW_SSO_GROUP = (env + "_") + HW_SSO_GROUP;
            MLog.p("Login", "ssoGroupId = " + HW_SSO_GROUP);
        }
    }

    /**
     * 设置AD账号
     */
    public static void setHW_W3_ACCOUNT(String account) {
        // Setters write straight to the shared group; clear blanks an item by passing "".
        IDeskService.iDeskVpnApi(AppUtils.getContext()).iDesk_shareStorage_SetGroupItem(HW_SSO_GROUP, HW_W3_ACCOUNT, account);
    }

    /**
     * 获取AD账号
     */
    public static String getHW_W3_ACCOUNT() {
        // Returns the API result unchanged, with no default applied here.
        return IDeskService.iDeskVpnApi(AppUtils.getContext()).iDesk_shareStorage_GetGroupItem(HW_SSO_GROUP, HW_W3_ACCOUNT);
    }

    /**
     * 设置AD账号对应的密码
     */
    public static void setHW_W3_MDM_PASSWORD(String password) {
        IDeskService.iDeskVpnApi(AppUtils.getContext()).iDesk_shareStorage_SetGroupItem(HW_SSO_GROUP, HW_W3_MDM_PASSWORD, password);
    }

    /**
     * 获取AD账号对应的密码
     */
    public static String getHW_W3_MDM_PASSWORD() {
        return IDeskService.iDeskVpnApi(AppUtils.getContext()).iDesk_shareStorage_GetGroupItem(HW_SSO_GROUP, HW_W3_MDM_PASSWORD);
    }

    /**
     * 设置mjet使用的RSA密码
     */
    public static void setHW_W3_RSA_MJET_PASSWORD(String password) {
        IDeskService.iDeskVpnApi(AppUtils.getContext()).iDesk_shareStorage_SetGroupItem(HW_SSO_GROUP, HW_W3_RSA_MJET_PASSWORD, password);
    }


    /**
     * 设置平台RSA密码
     */
    public static void setHW_W3_RSA_MCLOUD_PASSWORD(String password) {
        IDeskService.iDeskVpnApi(AppUtils.getContext()).iDesk_shareStorage_SetGroupItem(HW_SSO_GROUP, HW_W3_RSA_MCLOUD_PASSWORD, password);
    }

    /**
     * 获取平台所使用的RSA密码
     */
    public static String getHW_W3_RSA_MCLOUD_PASSWORD() {
        return IDeskService.iDeskVpnApi(AppUtils.getContext()).iDesk_shareStorage_GetGroupItem(HW_SSO_GROUP, HW_W3_RSA_MCLOUD_PASSWORD);
    }

    /**
     * 设置手机识别码
     */
    public static void setHW_DEVICE_ID(String deviceId) {
        IDeskService.iDeskVpnApi(AppUtils.getContext()).iDesk_shareStorage_SetGroupItem(HW_SSO_GROUP, HW_DEVICE_ID, deviceId);
    }

    /**
     * 获取手机识别码
     */
    public static String getHW_DEVICE_ID() {
        return IDeskService.iDeskVpnApi(AppUtils.getContext()).iDesk_shareStorage_GetGroupItem(HW_SSO_GROUP, HW_DEVICE_ID);
    }

    /**
     * 设置平台密码同步状态
     */
    public static void setHW_W3_MDM_MCLOUD_PASSWORD_SYN(String flag) {
        // ArmStorage.getLogin treats only "1" as synced, and clear writes "0".
        IDeskService.iDeskVpnApi(AppUtils.getContext()).iDesk_shareStorage_SetGroupItem(HW_SSO_GROUP, HW_W3_MDM_MCLOUD_PASSWORD_SYN, flag);
    }

    /**
     * 设置mjet密码同步状态
     */
    public static void setHW_W3_MDM_MJET_PASSWORD_SYN(String flag) {
        IDeskService.iDeskVpnApi(AppUtils.getContext()).iDesk_shareStorage_SetGroupItem(HW_SSO_GROUP, HW_W3_MDM_MJET_PASSWORD_SYN, flag);
    }

    /**
     * 获取平台密码同步状态
     */
    public static String getHW_W3_MDM_MCLOUD_PASSWORD_SYN() {
        return IDeskService.iDeskVpnApi(AppUtils.getContext()).iDesk_shareStorage_GetGroupItem(HW_SSO_GROUP,HW_W3_MDM_MCLOUD_PASSWORD_SYN);
    }

    /**
     * 设置LDAP 密码
     */
    public static void setHW_AD_MDM_PASSWORD(String password) {
        IDeskService.iDeskVpnApi(AppUtils.getContext()).iDesk_shareStorage_SetGroupItem(HW_SSO_GROUP, HW_AD_MDM_PASSWORD, password);
    }

    /**
     * 获取LDAP密码
     */
    public static String getHW_AD_MDM_PASSWORD() {
        return IDeskService.iDeskVpnApi(AppUtils.getContext()).iDesk_shareStorage_GetGroupItem(HW_SSO_GROUP, HW_AD_MDM_PASSWORD);
    }

    /**
     * 设置最后写入共享区域的应用
     */
    public static void setHW_LAST_WRITE_APP(String appName) {
        // ArmStorage.saveLogin passes the package name here, while clear passes the app name.
        IDeskService.iDeskVpnApi(AppUtils.getContext()).iDesk_shareStorage_SetGroupItem(HW_SSO_GROUP, HW_LAST_WRITE_APP, appName);
    }

    /**
     * 获取最后写入共享区域的应用
     */
    public static String getHW_LAST_WRITE_APP() {
        return IDeskService.iDeskVpnApi(AppUtils.getContext()).iDesk_shareStorage_GetGroupItem(HW_SSO_GROUP, HW_LAST_WRITE_APP);
    }

    /**
     * 检查MDM区域账号密码是否可用
     */
    public static boolean hasUsernameAndRsaPwd(){
        // Makes two shared-storage reads and is true only when both the account and the RSA
        // password are non-empty; null counts as empty.
        return !TextUtils.isEmpty(getHW_W3_ACCOUNT()) && !TextUtils.isEmpty(getHW_W3_RSA_MCLOUD_PASSWORD());
    }

    /**
     * 清空所有MDM数据
     */
    public static void clear(long updateTime) {
        // Does nothing, not even the timestamp write, unless MDM initialised successfully.
        if (MDMUtils.isInitMdmSuccess()) {
            MLog.p("Login", "MDMShareStorageUtils.clear");
            //清理MDM区域数据
            setHW_W3_ACCOUNT("");
            setHW_W3_MDM_PASSWORD("");
            setHW_AD_MDM_PASSWORD("");
            setHW_W3_RSA_MCLOUD_PASSWORD("");
            // Both sync flags are set to "0", which getLogin reads as not synced.
            setHW_W3_MDM_MCLOUD_PASSWORD_SYN("0");

            setHW_W3_RSA_MJET_PASSWORD("");
            setHW_W3_MDM_MJET_PASSWORD_SYN("0");
            setHW_DEVICE_ID("");
            // Records this app as the last writer, even though it only cleared the items.
            setHW_LAST_WRITE_APP(AppUtils.getAppName());
            //写入本次更新时间戳
            MDMUtils.saveMDMUpdateTimeToShareArea(updateTime);
        }
    }

}
