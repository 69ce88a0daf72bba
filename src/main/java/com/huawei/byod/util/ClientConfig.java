package com.huawei.byod.util;

/**
 * 客户端配置：初始化与日志设置写入，其余部分读取。
 */
public class ClientConfig {
    /** 初始化时传入的工作路径 */
    public static String FOLDPACKAGE;

    /** setLogParam调用前为true，初始化时使用默认日志路径 */
    public static boolean isUseDefaultLogParam = true;

    /** 客户端日志目录 */
    public static String FILELOGPATH;

    /** 记录单点登录时间的SharedPreferences名称 */
    public static final String MDMSHAREPREFERENCESUSERNAME = "mdm_share_preferences";

    /** 单点登录后是否尚未等待过 */
    public static final String SSOLOGINISONE = "sso_login_is_one";

    /** 最后一次单点登录的时间，格式 yyyy-MM-dd HH:mm:ss */
    public static final String SSOLOGINDATE = "sso_login_date";
}
