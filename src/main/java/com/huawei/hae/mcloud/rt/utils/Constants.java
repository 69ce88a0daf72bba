/*
 * Shared compile-time constants for the runtime: intent action names, configuration and record key
 * strings, integer operation codes, bundle file prefixes and folder names, shared preference file
 * names, time intervals in milliseconds, and HTTP header names. The class has no methods or state.
 */
package com.huawei.hae.mcloud.rt.utils;

public class Constants {
    /**
     * Version string of the runtime build.
     */
    public static final String BUILD_VERSION = "3.0.3";

    /* Action start */
    public static final String RUNTIME_COMMAND = "com.huawei.hae.mcloud.rt.COMMAND";
    /**
     * The three bundle action names share the RUNTIME_COMMAND prefix and differ only in their last
     * segment.
     */
    public static final String ADD_BUNDLE = "com.huawei.hae.mcloud.rt.ADD_BUNDLE";
    public static final String UPDATE_BUNDLE = "com.huawei.hae.mcloud.rt.UPDATE_BUNDLE";
    public static final String REMOVE_BUNDLE = "com.huawei.hae.mcloud.rt.REMOVE_BUNDLE";
    /* Action end */

    /* Bundle configuration start */
    public static final String IS_INDEPENDENT_PROCESS = "com.huawei.hae.mcloud.INDEPENDENT_PROCESS";
    /**
     * Configuration key names. The first four use a dotted namespace, while the last three are
     * plain camel-case words.
     */
    public static final String IS_PRELOAD_BUNDLE = "com.huawei.hae.mcloud.PRELOAD";
    public static final String MCLOUD_BUNDLE_SERVICE_PROVIDER = "com.huawei.hae.mcloud.SERVICE_PROVIDER";
    public static final String MCLOUD_BUNDLE_TYPE = "com.huawei.hae.mcloud.BUNDLE_TYPE";
    public static final String CHECK_PERMISSION = "checkPermission";
    public static final String APP_VERSION_CODE = "appVersionCode";
    public static final String OS_TARGET = "osTarget";
    /* Bundle configuration end */

    /* Bundle back up start */
    public static final String BUNDLE = "bundle";
    /**
     * Field names for a bundle record. The keys are short strings, and APP_ALISA is spelled as it
     * stands.
     */
    public static final String BUNDLE_ID = "bundleId";
    public static final String BUNDLE_NAME = "bundleName";
    public static final String BUNDLE_VERSION = "version";
    public static final String BUNDLE_VERSION_CODE = "buildCode";
    public static final String BUNDLE_DOWNLOAD_URL = "downLoadUrl";
    public static final String BUNDLE_VERSION_INFO_ZH = "versionInfoZh";
    public static final String BUNDLE_VERSION_INFO_EN = "versionInfoEn";
    public static final String BUNDLE_UPDATE_VERSION_INFO_ZH = "updateInfoZh";
    public static final String BUNDLE_UPDATE_VERSION_INFO_EN = "updateInfoEn";
    public static final String BUNDLE_VERSION_LIST = "bundleVersionList";
    public static final String APP_ALISA = "appAlias";
    public static final String RESULT = "result";
    /* Bundle back up end */
    public static final int UPDATE_ALL_BUNDLE_VERSION = 100;
    /**
     * Codes 100 and 101 pair a version update with an upgrade of all bundles, and 200 and 201 form
     * the same pair for the WL_STORE variants. The four values are distinct within this class.
     */
    public static final int UPGRADE_ALL_BUNDLES = 101;
    public static final String MCLOUD_CACHE_PATH = "mcloud_cache_path";
    public static final int UPDATE_ALL_BUNDLE_VERSION_VIA_WL_STORE = 200;
    public static final int UPGRADE_ALL_BUNDLES_VIA_WL_STORE = 201;
    /**
     * Integer id 1000, separate from the 100 to 201 operation codes above.
     */
    public static final int UPGRADE_NOTIFY_ID = 1000;

    /* Bundle file path start */
    public static final String BUNDLE_EXTENSION = ".apk";
    /**
     * Prefixes that tell bundle kinds apart by file name. The identifiers are spelled PERFIX as
     * they stand, and full file names end with BUNDLE_EXTENSION.
     */
    public static final String INTERNAL_BUNDLE_PERFIX = "localapp";
    public static final String PROXY_BUNDLE_PERFIX = "proxyapp";
    public static final String EXTERNAL_BUNDLE_PERFIX = "remoteapp";
    public static final String STATIC_BUNDLE_PERFIX = "staticapp";
    public static final String LIB_BUNDLE_PERFIX = "locallib";
    public static final String JS_BUNDLE_PERFIX = "jsapp";
    public static final String NATIVE_LIB_FOLDER_NAME = "nativelib";
    public static final String UPGRADE_FOLDER_NAME = "upgradeBundle";
    public static final String LIB_FOLDER_NAME = "libs";
    public static final String DOWNLOAD_FOLDER_NAME = "download";
    /* Bundle file path end */

    /* Bundle download start */
    public static final String DOWNLOAED_BUNDLE_SHARED_PREFERENCE_FILE =
        "mcloud_downloaded_bundle_share_preferences";
    /* Bundle download end */
    public static final String SHARED_PREFERENCE_FILE = "mcloud_share_preferences";
    /**
     * A third preference file name, distinct from the downloaded-bundle file and the general file
     * above.
     */
    public static final String SHARED_PREFERENCE_SMART_LOAD_FILE = "mcloud_share_smart_load_preferences";
    public static final String UPDATE_VERSION_TIME = "update_version_time";
    /**
     * Computes 60 * 60 * 1000 = 3,600,000 ms, one hour. The product is done in int arithmetic,
     * where it fits, and is then widened to long.
     */
    public static final long UPDATE_VERSION_TIME_INTERVAL = 60 * 60 * 1000;
    /**
     * Computes 10 * 60 * 1000 = 600,000 ms, ten minutes, also in int arithmetic before widening.
     */
    public static final long UPGRADE_BUNDLE_TIME_INTERVAL = 10 * 60 * 1000;

    /* notification */
    public static final String NOTIFICATION_ID = "notification_id";

    /*COOKIE*/
    public static final String COOKIE = "Cookie";

    /*Header*/
    public static final String CONTENT_TYPE = "Content-Type";
}
