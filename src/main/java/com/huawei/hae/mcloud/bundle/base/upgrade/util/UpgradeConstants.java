/*
 * Holds shared constants for the upgrade check: request parameter keys, status values read from
 * the server reply, version-validity flags and store type codes. Nothing here has behavior.
 */
package com.huawei.hae.mcloud.bundle.base.upgrade.util;

public class UpgradeConstants {
    public static final String TAG = "Upgrade";
    /**
     * 升级状态码
     */

    public static final int REQUEST_FAILURE = 16001;

    // 接口返回升级状态字段值
    public static final int STATUS_WE_LINK_SUCCESS = 1;
    /**
     * Values 101 to 104 run from no new version, through new and forced update, to forced exit.
     * The success value 1 also equals several unrelated constants below, so compare each constant
     * only against its own field.
     */
    public static final int STATUS_NO_NEW_VERSION = 101;
    public static final int STATUS_HAVE_NEW_VERSION = 102;
    public static final int STATUS_FORCE_UPDATE = 103;
    public static final int STATUS_FORCE_EXIT = 104;

    public static final int CURRENT_VERSION_VALID=1;
    public static final int CURRENT_VERSION_INVALID=0;



    /**
     * 系统类型
     */
    public static final String PARAM_OS = "os";
    public static final String PARAM_DEVICE = "device";
    public static final String PARAM_LANG = "lang";
    public static final String PARAM_VERSION = "version";
    /**
     * 最新版本号
     */
    public static final String PARAM_BUILD_CODE = "buildCode";

    /**
     * 插件版本号
     */
    public static final String PARAM_PLUGIN_VERSION_CODE="ver";

    /**
     * 插件标识
     */
    public static final String PARAM_PLUGIN_NAME ="aliasName";

    /**
     * 客户端标识，Android or iOS.
     */
    public static final String PARAM_CLIENT = "client";


    /**
     * http接口invoketype
     */

    public static final String PARAM_PARAS="paras";
    public static final String PARAM_CHECK_PARAMS="checkParams";
    public static final String PARAM_INSTALL_PARAS="installParas";
    public static final String PARAM_BUNDLE_NAME="bundleName";
    public static final String PARAM_BUNDLE_VERSION_LIST="bundleVersionList";



    /**
     * E平台设备OS唯一标示
     */
    public static final String PARAM_OS_TARGET = "osTarget";


    /**
     * Here 1 means no newer version and 0 means one exists, the reverse of the valid/invalid pair
     * above.
     */
    public static final int NO_LATEST_VERSION = 1;
    public static final int HAVE_LATEST_VERSION = 0;


    public static final String PARAM_REQ_STORE_TYPE = "reqStoreType";



    /**
     * Same key string as PARAM_PLUGIN_NAME, so both set the same request field.
     */
    public static final String PARAM_APP_ALIAS_NAME = "aliasName";

    public static final String PARAM_APP_V_CODE = "appVCode";

    public static final int STORE_W3_STORE = 1;

    public static final int STORE_MAM_STORE = 2;

    public static final int STORE_WE_STORE = 3;





}
