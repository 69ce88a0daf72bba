/*
 * Holds the request fields shared by version checks and validates them, reporting the first
 * missing one through the callback's onFailure with REQUEST_FAILURE.
 */
package com.huawei.hae.mcloud.bundle.base.upgrade;

import static com.huawei.hae.mcloud.bundle.base.upgrade.util.UpgradeConstants.REQUEST_FAILURE;

import com.huawei.hae.mcloud.bundle.base.common.Callback;
import com.huawei.hae.mcloud.bundle.base.util.AppUtils;
import com.huawei.hae.mcloud.bundle.base.util.DateUtils;
import com.huawei.hae.mcloud.bundle.base.util.StringUtils;
import com.huawei.hae.mcloud.bundle.log.MLog;

import java.util.List;
import java.util.Map;

public class BaseCheckVersion {
    public String appName;

    public String appVersion;

    public Callback callback;

    public List<Map<String, String>> pluginList;

    public String client;

    public String device;

    public String lang;

    public int storeType;

    /**
     * Returns true when the check must stop. appName is tested before appVersion, so when both are
     * empty only the appName message is reported. A null callback is handed to
     * AppUtils.illegalArgument first.
     */
    public boolean invalidArgument() {
        boolean isInvalid = true;
        if (callback == null) {
            AppUtils.illegalArgument("The params of callback can not be null");
        }
        if (StringUtils.isEmpty(appName)) {
            failureCallback(callback, REQUEST_FAILURE, "The params of appName can not be null");
        } else if (StringUtils.isEmpty(appVersion)) {
            failureCallback(callback, REQUEST_FAILURE, "The params of appVersion can not be null");
        } else {
            isInvalid = false;
        }
        return isInvalid;
    }

    /**
     * Logs the code and message, passes them unchanged to callback.onFailure, then logs the end
     * time; callback must be non-null.
     */
    public static void failureCallback(Callback callback, int code, String message) {
        MLog.i("Login", StringUtils.formatWithDefault("BaseCheckVersion:code = %d,message = %s", code, message));
        callback.onFailure(code, message);
        MLog.i("Upgrade", "BaseCheckVersion endTime:" + DateUtils.getCurrentTime());
    }
}
