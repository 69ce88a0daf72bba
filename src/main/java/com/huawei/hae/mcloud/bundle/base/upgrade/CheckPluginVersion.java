/*
 * Asks the upgrade server which plugins have newer versions, for either the WeLink store or the
 * MAM store, and passes the parsed per-plugin results to the caller's callback. Each public entry
 * point stores its arguments and the store type in fields inherited from BaseCheckVersion, then
 * calls request(). request() validates the fields, builds headers with buildRequest() and issues a
 * GET through Network. The response handler reads storeType and callback when it fires, so a
 * second call on the same instance before a response arrives changes which parser and callback
 * that response reaches. Failures are reported through BaseCheckVersion.failureCallback.
 */
package com.huawei.hae.mcloud.bundle.base.upgrade;

import static com.huawei.hae.mcloud.bundle.base.upgrade.util.UpgradeConstants.REQUEST_FAILURE;
import static com.huawei.hae.mcloud.bundle.base.upgrade.util.UpgradeConstants.STATUS_FORCE_EXIT;
import static com.huawei.hae.mcloud.bundle.base.upgrade.util.UpgradeConstants.STATUS_FORCE_UPDATE;
import static com.huawei.hae.mcloud.bundle.base.upgrade.util.UpgradeConstants.STATUS_HAVE_NEW_VERSION;
import static com.huawei.hae.mcloud.bundle.base.upgrade.util.UpgradeConstants.STATUS_NO_NEW_VERSION;
import static com.huawei.hae.mcloud.bundle.base.upgrade.util.UpgradeConstants.STATUS_WE_LINK_SUCCESS;
import static com.huawei.hae.mcloud.bundle.base.upgrade.util.UpgradeConstants.STORE_MAM_STORE;
import static com.huawei.hae.mcloud.bundle.base.upgrade.util.UpgradeConstants.STORE_WE_STORE;

import android.os.Build;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.huawei.hae.mcloud.bundle.base.common.Request;
import com.huawei.hae.mcloud.bundle.base.network.Network;
import com.huawei.hae.mcloud.bundle.base.network.callback.InputStreamCallback;
import com.huawei.hae.mcloud.bundle.base.upgrade.bean.MamPluginVersion;
import com.huawei.hae.mcloud.bundle.base.upgrade.bean.WeLinkPluginVersion;
import com.huawei.hae.mcloud.bundle.base.upgrade.callback.MamPluginCallback;
import com.huawei.hae.mcloud.bundle.base.upgrade.callback.WeLinkPluginCallback;
import com.huawei.hae.mcloud.bundle.base.util.IOUtils;
import com.huawei.hae.mcloud.bundle.base.util.UrlUtils;
import com.huawei.hae.mcloud.bundle.log.MLog;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 插件版本检查
 */
public class CheckPluginVersion extends BaseCheckVersion {

    /**
     * WeLink检查插件版本
     * 
     * @param appName 调用端应用别名
     * @param appVersion 调用端应用版本
     * @param pluginList 插件信息列表
     * @param device 调用设备类型，为空时默认为 "3"
     * @param lang 系统语言，为空时默认为 "zh"
     * @param callback WeLink回调{@link WeLinkPluginCallback}
     */
    public void checkWeLinkPluginVersion(String appName, String appVersion, List<Map<String, String>> pluginList,
            String device, String lang, WeLinkPluginCallback callback) {
        // All fields must be set before request(), which reads them through buildRequest and the
        // response handler.
        this.storeType = STORE_WE_STORE;
        this.appName = appName;
        this.appVersion = appVersion;
        this.pluginList = pluginList;
        this.device = device;
        this.lang = lang;
        this.callback = callback;
        request();
    }

    /**
     * MAM检查插件版本
     * 
     * @param appName 调用端应用别名
     * @param appVersion 调用端应用版本
     * @param pluginList 插件信息列表
     * @param device 调用设备类型，为空时默认为 "3"
     * @param lang 系统语言，为空时默认为 "zh"
     * @param callback MAM回调{@link MamPluginCallback}
     */
    public void checkMamPluginVersion(String appName, String appVersion, List<Map<String, String>> pluginList,
            String device, String lang, MamPluginCallback callback) {
        // Same sequence as the WeLink entry point; only storeType and the callback differ, and
        // storeType later selects both the header format and the response parser.
        this.storeType = STORE_MAM_STORE;
        this.appName = appName;
        this.appVersion = appVersion;
        this.pluginList = pluginList;
        this.device = device;
        this.lang = lang;
        this.callback = callback;
        request();
    }

    /**
     * Stops before any network call if the inherited argument check fails or the plugin list is
     * unusable, because both header builders read pluginList.
     */
    private void request() {
        // When the inherited check rejects the arguments, no request is sent.
        if (invalidArgument())
            return;

        // A null list and an empty list are treated alike: REQUEST_FAILURE with a fixed message,
        // and no request is sent.
        if (this.pluginList == null || this.pluginList.isEmpty()) {
            BaseCheckVersion.failureCallback(this.callback, REQUEST_FAILURE, "The params of pluginList can not be null");
            return;
        }

        Request request = buildRequest();
        // All check parameters travel in the headers built by buildRequest; the builder is given
        // only headers and a URL.
        Network.get(request.url(), request.headers(), request.bodies(), new InputStreamCallback() {

            @Override
            public void onSuccess(Map<String, String> responseHeaders, InputStream inputStream) {
                // storeType is read when the response arrives, not when the request was sent.
                if(storeType == STORE_MAM_STORE) {
                    processMamResponse(inputStream);
                } else {
                    processWeLinkResponse(inputStream);
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                // Network failures pass their own status code through, while empty or unparsable
                // bodies are reported as REQUEST_FAILURE.
                BaseCheckVersion.failureCallback(callback, statusCode, errorMsg);
            }
        });
    }

    /**
     * Reads the whole stream as text, rejects an empty body, and leaves JSON parsing and the
     * success callback to parseResult. Any exception there becomes a single REQUEST_FAILURE with a
     * fixed message.
     */
    private void processWeLinkResponse(InputStream inputStream) {
        String responseResult = IOUtils.streamToString(inputStream);
        MLog.i("Upgrade", "responseResult:" + responseResult);
        if (TextUtils.isEmpty(responseResult)) {
            BaseCheckVersion.failureCallback(callback, REQUEST_FAILURE, "response data is null.");
            return;
        }
        // parseResult builds and delivers its own list, so this local stays null.
        List<WeLinkPluginVersion> result = null;
        try {
            parseResult(responseResult, result);

        } catch (Exception e) {
            BaseCheckVersion.failureCallback(callback, REQUEST_FAILURE, "response data is error.");
            MLog.e("Upgrade", "request", e);
        }

    }

    /**
     * Expects an object with an int status and a result array. It calls onSuccess only when status
     * equals STATUS_WE_LINK_SUCCESS; otherwise the server's msg text becomes the failure message.
     */
    private void parseResult(String responseResult, List<WeLinkPluginVersion> result) throws JSONException {
        JSONObject resultObj = new JSONObject(responseResult);
        int status = resultObj.optInt("status");
        if (status == STATUS_WE_LINK_SUCCESS) {
            JSONArray resultArray = resultObj.optJSONArray("result");
            // A missing or empty array leaves the list null, so onSuccess receives null rather
            // than an empty list.
            if (resultArray != null && resultArray.length() > 0) {
                int len = resultArray.length();
                result = new ArrayList<WeLinkPluginVersion>(len);
                for (int i = 0; i < len; i++) {
                    // optJSONObject returns null for an element that is not an object, and the
                    // field reads below then throw; processWeLinkResponse reports that as
                    // REQUEST_FAILURE.
                    JSONObject pluginObject = resultArray.optJSONObject(i);
                    WeLinkPluginVersion info = new WeLinkPluginVersion();
                    info.status = pluginObject.optInt("status");
                    // isTip defaults to -1 when absent, while status falls back to 0 and the
                    // string fields to empty strings.
                    info.isTip = pluginObject.optInt("isTip", -1);
                    info.updateUrl = pluginObject.optString("updateUrl");
                    info.tipZH = pluginObject.optString("tipZH");
                    info.tipEN = pluginObject.optString("tipEN");
                    info.newVer = pluginObject.optString("newVer");
                    info.newVerName = pluginObject.optString("newVerName");
                    info.md5 = pluginObject.optString("md5");
                    info.size = pluginObject.optString("size");
                    // Server codes 2, 3 and 8 mean a new version, 4 a forced update, and 5, 0, 1,
                    // -2, -1 and 9 no new version. Any other code leaves version_status at its int
                    // default of 0. Example: status 8 gives STATUS_HAVE_NEW_VERSION, and status 7
                    // gives 0.
                    switch (info.status) {
                    case 5:
                        info.version_status = STATUS_NO_NEW_VERSION;
                        break;
                    case 0:
                        info.version_status = STATUS_NO_NEW_VERSION;
                        break;
                    case 1:
                        info.version_status = STATUS_NO_NEW_VERSION;
                        break;
                    case 2:
                        info.version_status = STATUS_HAVE_NEW_VERSION;
                        break;
                    case -2:
                        info.version_status = STATUS_NO_NEW_VERSION;
                        break;
                    case -1:
                        info.version_status = STATUS_NO_NEW_VERSION;
                        break;

                    case 3:
                        info.version_status = STATUS_HAVE_NEW_VERSION;
                        break;
                    case 8:
                        info.version_status = STATUS_HAVE_NEW_VERSION;
                        break;
                    case 9:
                        info.version_status = STATUS_NO_NEW_VERSION;
                        break;
                    case 4:
                        info.version_status = STATUS_FORCE_UPDATE;
                        break;
                    default:
                        break;
                    }
                    result.add(info);
                }
            }
            // This runs inside the try in processWeLinkResponse, so an exception thrown by the
            // callback is also reported as a failure.
            callback.onSuccess(result);
        } else {
            BaseCheckVersion.failureCallback(callback, REQUEST_FAILURE, resultObj.optString("msg"));
        }
    }

    /**
     * Unlike the WeLink body, the MAM body is a bare JSON array with no status wrapper. onSuccess
     * runs after the try block, so exceptions thrown by the callback are not caught here.
     */
    private void processMamResponse(InputStream inputStream) {
        String responseResult = IOUtils.streamToString(inputStream);
        MLog.i("Upgrade", "responseResult:" + responseResult);
        if (TextUtils.isEmpty(responseResult)) {
            BaseCheckVersion.failureCallback(callback, REQUEST_FAILURE, "response data is null.");
            return;
        }

        List<MamPluginVersion> result = null;
        try {
            JSONArray jsonArray = new JSONArray(responseResult);
            // An empty array gives onSuccess a null list.
            if (jsonArray.length() > 0) {
                int len = jsonArray.length();
                result = new ArrayList<MamPluginVersion>(len);
                for (int i = 0; i < len; i++) {
                    JSONObject pluginObject = jsonArray.optJSONObject(i);
                    MamPluginVersion info = new MamPluginVersion();
                    info.bundleId = pluginObject.optInt("bundleId");
                    info.versionInfoEn = pluginObject.optString("versionInfoEn");
                    info.versionInfoZh = pluginObject.optString("versionInfoZh");
                    info.updateInfoZh = pluginObject.optString("updateInfoZh");
                    info.updateInfoEn = pluginObject.optString("updateInfoEn");
                    info.downLoadUrl = pluginObject.optString("downLoadUrl");
                    info.status = pluginObject.optInt("status");
                    // -2 and 0 mean no new version, -1 a forced exit, 1 a new version and 2 a
                    // forced update; every other code counts as a new version. Example: status 5
                    // gives STATUS_HAVE_NEW_VERSION, and a missing status reads as 0 and gives
                    // STATUS_NO_NEW_VERSION.
                    switch (info.status) {
                    case -2:
                        info.version_status = STATUS_NO_NEW_VERSION;
                        break;
                    case 0:
                        info.version_status = STATUS_NO_NEW_VERSION;
                        break;
                    case -1:
                        info.version_status = STATUS_FORCE_EXIT;
                        break;
                    case 1:
                        info.version_status = STATUS_HAVE_NEW_VERSION;
                        break;
                    case 2:
                        info.version_status = STATUS_FORCE_UPDATE;
                        break;
                    default:
                        info.version_status = STATUS_HAVE_NEW_VERSION;
                        break;
                    }
                    result.add(info);
                }
            }
        } catch (Exception e) {
            BaseCheckVersion.failureCallback(callback, REQUEST_FAILURE, "response data is error.");
            MLog.e("Upgrade", "request", e);
            // Returning here keeps a success callback from following the reported failure.
            return;
        }
        callback.onSuccess(result);
    }

    /**
     * MAM requests carry the common headers plus a checkParams JSON header, and WeLink requests
     * carry only the common headers. Any other storeType leaves the headers null.
     */
    private Request buildRequest() {
        Map<String, String> header = null;
        switch (storeType) {
        case STORE_MAM_STORE:
            header = structCheckParams(structHeader());
            break;
        case STORE_WE_STORE:
            header = structHeader();
            break;
        default:
            break;
        }
        // Both stores use the same upgrade URL; the reqStoreType header tells them apart.
        return new Request.Builder().headers(header).url(UrlUtils.upgradeUrl()).build();
    }

    /**
     * These headers are shared by both stores. installParas is the plugin list wrapped as
     * {"paras": [...]} and serialized with Gson, so each map's keys and values pass through
     * unchanged. os is the Android API level.
     */
    private Map<String, String> structHeader() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("aliasName", appName);
        headers.put("reqStoreType", String.valueOf(storeType));
        headers.put("appVCode", appVersion);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("paras", pluginList);
        headers.put("installParas", new GsonBuilder().create().toJson(params));
        headers.put("os", String.valueOf(Build.VERSION.SDK_INT));
        headers.put("device", TextUtils.isEmpty(device) ? "3" : device);
        headers.put("lang", TextUtils.isEmpty(lang) ? "zh" : lang);
        return headers;
    }

    /**
     * Builds a JSON object with osTarget "0", the app alias, the app version code and a
     * bundleVersionList taken from each plugin map's aliasName and ver entries, with ver filling
     * both version and buildCode. Example: {aliasName=a, ver=12} becomes
     * {"bundleName":"a","version":"12","buildCode":"12"}. A missing entry drops that field,
     * because org.json's put with a null value removes the name.
     */
    private Map<String, String> structCheckParams(Map<String, String> header) {
        JSONObject body = new JSONObject();
        JSONArray versionArray = new JSONArray();
        try {
            body.put("osTarget", "0");
            body.put("appAlias", this.appName);
            body.put("appVersionCode", this.appVersion);

            for (int i = 0; i < this.pluginList.size(); i++) {
                JSONObject bundleVersionObject = new JSONObject();
                bundleVersionObject.put("bundleName", this.pluginList.get(i).get("aliasName"));
                bundleVersionObject.put("version", this.pluginList.get(i).get("ver"));
                bundleVersionObject.put("buildCode", this.pluginList.get(i).get("ver"));
                versionArray.put(bundleVersionObject);
            }
            body.put("bundleVersionList", versionArray);
        } catch (Exception e) {
            MLog.e("Upgrade", "", e);
        }
        header.put("checkParams", body.toString());
        return header;
    }

}
