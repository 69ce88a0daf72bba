/*
 * Resolves the gateway host URL used by the runtime. setMagEnvironment reads two host values from
 * the application's manifest meta-data into static fields, and the static getHostUrl later picks
 * one of them, or a built-in default, depending on whether shared preferences hold any values and
 * on the isUniportal preference. Because the hosts are static, every instance and caller shares
 * them, and getHostUrl falls back to defaults until setMagEnvironment has run.
 */
package com.huawei.hae.mcloud.rt.manager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.huawei.hae.mcloud.rt.MCloudRunTime;
import com.huawei.hae.mcloud.rt.apkplugin.Plugin;
import com.huawei.hae.mcloud.rt.utils.SPUtils;

import java.util.Map;

public class MagManager {

    private static final String TAG = "MagManager";

    private static final String ENV_URL_EXTERNAL_KEY = "com.huawei.hae.mcloud.domain.external";

    private static final String ENV_URL_INTERNAL_KEY = "com.huawei.hae.mcloud.domain.internal";

    private static final String DEFAULT_MAG_URL = "http://gateway.example/mcloud/mag";

    private static final String DEFAULT_UMAG_URL = "http://gateway.example/mcloud/umag";

    /**
     * Filled from the internal-domain and external-domain meta-data keys respectively; null when a
     * key is absent.
     */
    private static String magHost = null;
    private static String umagHost = null;

    public void setMagEnvironment(MCloudRunTime runTime) {

        //Get MAG domain
        PackageInfo packageInfo = null;
        try {
            Context context = runTime.getAndroidContext();
            // GET_META_DATA is needed so applicationInfo.metaData is populated; on
            // NameNotFoundException the error is logged and the hosts are left unchanged.
            packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            runTime.getLogTool().e(TAG, "setMagEnvironment  have an exception: ", e);
        }

        //Set MAG Host
        if (null != packageInfo && null != packageInfo.applicationInfo.metaData) {
            Bundle metaData = packageInfo.applicationInfo.metaData;
            // A key missing from the meta-data overwrites the host with null rather than keeping
            // an earlier value.
            umagHost = metaData.getString(ENV_URL_EXTERNAL_KEY, null);
            magHost = metaData.getString(ENV_URL_INTERNAL_KEY, null);
        }
    }

    public static String getHostUrl() {
        String hostUrl;

        Map<String, ?> spValues = SPUtils.getAll(Plugin.getContainerApplication());

        // With no stored preferences, the internal host wins, then the external host, then
        // DEFAULT_MAG_URL.
        if (spValues == null || spValues.size() == 0) {
            hostUrl = magHost;
            if (hostUrl == null) {
                hostUrl = umagHost;
            }
            if (hostUrl == null) {
                hostUrl = DEFAULT_MAG_URL;
            }

            return hostUrl;
        }

        boolean isUniportal = SPUtils.isUniportal(Plugin.getContainerApplication());
        // With stored preferences, isUniportal chooses the external host (or DEFAULT_UMAG_URL if
        // it is null) or else the internal host (or DEFAULT_MAG_URL). Example: isUniportal true
        // and umagHost null gives DEFAULT_UMAG_URL even when magHost is set.
        if (umagHost == null && isUniportal) {
            hostUrl = DEFAULT_UMAG_URL;
        } else if (magHost == null && !isUniportal) {
            hostUrl = DEFAULT_MAG_URL;
        } else {
            hostUrl = isUniportal ? umagHost : magHost;
        }

        return hostUrl;
    }
}
