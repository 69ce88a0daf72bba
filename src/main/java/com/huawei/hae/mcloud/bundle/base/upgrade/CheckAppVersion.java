/*
 * Runs an app version check against one of three stores and reports a shared version_status. Each
 * public check method stores its arguments in the inherited fields and sets storeType. A private
 * request method then validates them, builds store-specific headers and sends a GET to
 * UrlUtils.upgradeUrl() through Network. The response handler maps the store's own codes onto the
 * STATUS_ constants and passes the bean to callback.onSuccess, while errors go to failureCallback.
 * The handlers read the callback field when they run, not when the request is sent.
 */
package com.huawei.hae.mcloud.bundle.base.upgrade;

import static com.huawei.hae.mcloud.bundle.base.upgrade.util.UpgradeConstants.CURRENT_VERSION_INVALID;
import static com.huawei.hae.mcloud.bundle.base.upgrade.util.UpgradeConstants.CURRENT_VERSION_VALID;
import static com.huawei.hae.mcloud.bundle.base.upgrade.util.UpgradeConstants.HAVE_LATEST_VERSION;
import static com.huawei.hae.mcloud.bundle.base.upgrade.util.UpgradeConstants.NO_LATEST_VERSION;
import static com.huawei.hae.mcloud.bundle.base.upgrade.util.UpgradeConstants.REQUEST_FAILURE;
import static com.huawei.hae.mcloud.bundle.base.upgrade.util.UpgradeConstants.STATUS_FORCE_EXIT;
import static com.huawei.hae.mcloud.bundle.base.upgrade.util.UpgradeConstants.STATUS_FORCE_UPDATE;
import static com.huawei.hae.mcloud.bundle.base.upgrade.util.UpgradeConstants.STATUS_HAVE_NEW_VERSION;
import static com.huawei.hae.mcloud.bundle.base.upgrade.util.UpgradeConstants.STATUS_NO_NEW_VERSION;
import static com.huawei.hae.mcloud.bundle.base.upgrade.util.UpgradeConstants.STATUS_WE_LINK_SUCCESS;
import static com.huawei.hae.mcloud.bundle.base.upgrade.util.UpgradeConstants.STORE_MAM_STORE;
import static com.huawei.hae.mcloud.bundle.base.upgrade.util.UpgradeConstants.STORE_W3_STORE;
import static com.huawei.hae.mcloud.bundle.base.upgrade.util.UpgradeConstants.STORE_WE_STORE;

import android.os.Build;
import android.text.TextUtils;

import com.huawei.hae.mcloud.bundle.base.common.Request;
import com.huawei.hae.mcloud.bundle.base.network.Network;
import com.huawei.hae.mcloud.bundle.base.network.callback.BeanCallback;
import com.huawei.hae.mcloud.bundle.base.network.callback.InputStreamCallback;
import com.huawei.hae.mcloud.bundle.base.upgrade.bean.MamAppVersion;
import com.huawei.hae.mcloud.bundle.base.upgrade.bean.W3AppVersion;
import com.huawei.hae.mcloud.bundle.base.upgrade.bean.WeLinkAppVersion;
import com.huawei.hae.mcloud.bundle.base.upgrade.callback.MamAppCallback;
import com.huawei.hae.mcloud.bundle.base.upgrade.callback.W3AppCallback;
import com.huawei.hae.mcloud.bundle.base.upgrade.callback.WeLinkAppCallback;
import com.huawei.hae.mcloud.bundle.base.util.IOUtils;
import com.huawei.hae.mcloud.bundle.base.util.StringUtils;
import com.huawei.hae.mcloud.bundle.base.util.UrlUtils;
import com.huawei.hae.mcloud.bundle.log.MLog;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查更新
 */
public class CheckAppVersion extends BaseCheckVersion {

    /**
     * 校验W3 Store最新主版本号
     *
     * @param appName    应用名
     * @param appVersion 校验版本号
     * @param client     客户端标识
     * @param device     设备类型，默认 3
     * @param lang       语言，默认 zh
     * @param callback   回调
     */
    public void checkW3AppVersion(String appName, String appVersion, String client, String device, String lang, W3AppCallback callback) {
        // buildRequest switches on storeType and structHeader sends it as reqStoreType, so it must
        // be set before requestW3Store runs.
        this.storeType = STORE_W3_STORE;
        this.appName = appName;
        this.appVersion = appVersion;
        this.client = client;
        this.device = device;
        this.lang = lang;
        this.callback = callback;

        requestW3Store();
    }

    /**
     * 校验Mam Store 最新版本号
     */
    public void checkMamAppVersion(String appName, String appVersion, String device, String lang, MamAppCallback callback) {
        // client is left as it was; only W3 requests send it.
        storeType = STORE_MAM_STORE;
        this.appName = appName;
        this.appVersion = appVersion;
        this.device = device;
        this.lang = lang;
        this.callback = callback;
        requestMamStore();
    }

    /**
     * WeLink variant: it takes no client, and the response bean's result.status is mapped in
     * processWeLinkResponse.
     */
    public void checkWeLinkAppVersion(String appName, String appVersion, String device, String lang, WeLinkAppCallback callback) {
        storeType = STORE_WE_STORE;
        this.appName = appName;
        this.appVersion = appVersion;
        this.device = device;
        this.lang = lang;
        this.callback = callback;
        requestWeStore();
    }

    private void requestWeStore() {
        // invalidArgument has already reported the problem to the callback, so returning is all
        // that is left.
        if (invalidArgument()) {
            return;
        }
        Request request = buildRequest();
        // Every store uses the same URL; the check parameters travel in the headers.
        Network.get(request.url(), request.headers(), request.bodies(), new BeanCallback<WeLinkAppVersion>(WeLinkAppVersion.class) {

            @Override
            public void onSuccess(Map headers, WeLinkAppVersion weLinkAppVersion) {
                processWeLinkResponse(weLinkAppVersion);
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                // Transport failures keep the code and message given by Network.
                failureCallback(callback, errCode, errMsg);
            }
        });
    }

    private void processWeLinkResponse(WeLinkAppVersion weLinkAppVersion) {
        // Only a top-level status equal to STATUS_WE_LINK_SUCCESS reaches the mapping.
        // result.status codes not listed, such as 6 or 7, leave version_status as parsed and still
        // go to onSuccess.
        if (weLinkAppVersion.status == STATUS_WE_LINK_SUCCESS) {
            switch (weLinkAppVersion.result.status) {
                case 1:
                    weLinkAppVersion.version_status = STATUS_NO_NEW_VERSION;
                    break;
                case 2:
                    weLinkAppVersion.version_status = STATUS_HAVE_NEW_VERSION;
                    break;
                case 3:
                case 4:
                case 8:
                    weLinkAppVersion.version_status = STATUS_FORCE_UPDATE;
                    break;
                case -2:
                case -1:
                case 0:
                case 5:
                case 9:
                    weLinkAppVersion.version_status = STATUS_FORCE_EXIT;
                    break;
            }
            callback.onSuccess(weLinkAppVersion);
        } else {
            // The server's msg becomes the failure message under the generic REQUEST_FAILURE code.
            failureCallback(callback, REQUEST_FAILURE, weLinkAppVersion.msg);
        }
    }

    private void requestW3Store() {
        // client is checked first because only W3 requests send it; the shared checks follow.
        if (StringUtils.isEmpty(client)) {
            failureCallback(callback, REQUEST_FAILURE, "The params of client can not be null");
            return;
        }
        if (invalidArgument()) {
            return;
        }
        Request request = buildRequest();
        Network.get(request.url(), request.headers(), request.bodies(), new BeanCallback<W3AppVersion>(W3AppVersion.class) {

            @Override
            public void onSuccess(Map headers, W3AppVersion w3AppVersion) {
                processW3Response(w3AppVersion);
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                failureCallback(callback, errCode, errMsg);
            }
        });
    }

    private void requestMamStore() {
        if (invalidArgument()) {
            return;
        }
        Request request = buildRequest();
        // Mam replies are read as a raw stream because they are a JSON array parsed by hand in
        // processMamResponse.
        Network.get(request.url(), request.headers(), request.bodies(), new InputStreamCallback() {

            @Override
            public void onSuccess(Map<String, String> responseHeaders, InputStream inputStream) {
                processMamResponse(inputStream);
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                failureCallback(callback, errCode, errMsg);
            }
        });
    }

    private void processMamResponse(InputStream inputStream) {
        String responseResult = IOUtils.streamToString(inputStream);
        MLog.i("Upgrade", "responseResult:" + responseResult);
        if (TextUtils.isEmpty(responseResult)) {
            failureCallback(callback, REQUEST_FAILURE, "response data is null.");
        } else {
            try {
                // Only the first array element is read, and optInt/optString give 0 or "" for
                // missing keys, so a reply without status counts as status 0. An empty array
                // yields a null element whose field read throws, and a non-array body throws
                // JSONException; both end in the catch as "response data is error."
                JSONArray versionArray = new JSONArray(responseResult);
                JSONObject versionObject = versionArray.optJSONObject(0);
                MamAppVersion bean = new MamAppVersion();
                bean.bundleId = versionObject.optInt("bundleId");
                bean.downLoadUrl = versionObject.optString("downLoadUrl");
                bean.status = versionObject.optInt("status");
                bean.updateInfoEn = versionObject.optString("updateInfoEn");
                bean.updateInfoZh = versionObject.optString("updateInfoZh");
                bean.versionInfoZh = versionObject.optString("versionInfoZh");
                bean.versionInfoEn = versionObject.optString("versionInfoEn");

                // status gives the version status: 0 and -2 give 101, -1 gives 104, and any other
                // value gives 102.
                if (bean.status == 0) {
                    bean.version_status = STATUS_NO_NEW_VERSION;
                } else if (bean.status == -1) {
                    bean.version_status = STATUS_FORCE_EXIT;
                } else if (bean.status == -2) {
                    bean.version_status = STATUS_NO_NEW_VERSION;
                } else {
                    bean.version_status = STATUS_HAVE_NEW_VERSION;
                }

                callback.onSuccess(bean);
            } catch (Exception ex) {
                failureCallback(callback, REQUEST_FAILURE, "response data is error.");
                MLog.e("Upgrade", "requestMamStore", ex);
            }
        }
    }

    private void processW3Response(W3AppVersion w3AppVersion) {
        // Four combinations are mapped: valid with a newer version gives STATUS_HAVE_NEW_VERSION,
        // valid without gives STATUS_NO_NEW_VERSION, invalid with a newer version gives
        // STATUS_FORCE_UPDATE, and invalid without gives STATUS_FORCE_EXIT. Any other status or
        // MS_LATEST_VERSION value leaves version_status as parsed. onSuccess is called in every
        // case, so a W3 request that succeeds never reaches failureCallback.
        if (w3AppVersion.status == CURRENT_VERSION_VALID) {
            if (w3AppVersion.MS_LATEST_VERSION == HAVE_LATEST_VERSION) {
                w3AppVersion.version_status = STATUS_HAVE_NEW_VERSION;
            } else if (w3AppVersion.MS_LATEST_VERSION == NO_LATEST_VERSION) {
                w3AppVersion.version_status = STATUS_NO_NEW_VERSION;
            }
        } else if (w3AppVersion.status == CURRENT_VERSION_INVALID) {
            if (w3AppVersion.MS_LATEST_VERSION == HAVE_LATEST_VERSION) {
                w3AppVersion.version_status = STATUS_FORCE_UPDATE;
            } else if (w3AppVersion.MS_LATEST_VERSION == NO_LATEST_VERSION) {
                w3AppVersion.version_status = STATUS_FORCE_EXIT;
            }
        }
        callback.onSuccess(w3AppVersion);
    }

    private Request buildRequest() {
        Map<String, String> reqHeaders;
        // All stores start from structHeader. W3 adds the client header and Mam adds a checkParams
        // JSON header, while WeLink, like any other storeType, sends the base headers only.
        switch (storeType) {
            case STORE_W3_STORE: // W3 store
                // 请求头
                reqHeaders = structHeader();
                reqHeaders.put("client", client);
                break;
            case STORE_MAM_STORE:
                reqHeaders = structHeader();
                reqHeaders = generateMamAppInfo(reqHeaders);
                break;
            default:
                reqHeaders = structHeader();
                break;
        }

        return new Request.Builder().headers(reqHeaders).url(UrlUtils.upgradeUrl()).build();
    }

    private Map<String, String> structHeader() {
        // A fresh map is built per request. The os header is Build.VERSION.SDK_INT as text, and
        // appName and appVersion go out unchanged as aliasName and appVCode.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("aliasName", appName);
        headers.put("reqStoreType", String.valueOf(storeType));
        headers.put("appVCode", appVersion);

        // 系统版本号
        headers.put("os", String.valueOf(Build.VERSION.SDK_INT));
        // 设备类型，默认 3
        headers.put("device", TextUtils.isEmpty(device) ? "3" : device);
        // 语言，默认 zh
        headers.put("lang", TextUtils.isEmpty(lang) ? "zh" : lang);
        return headers;
    }

    private Map<String, String> generateMamAppInfo(Map<String, String> headers) {
        // appVersion fills both version and buildCode. For appName "demo" and appVersion "1.2",
        // the header value is
        // {"osTarget":"0","bundleVersionList":[{"bundleName":"demo","version":"1.2","buildCode":"1.2"}]},
        // key order aside. If a put throws, the error is logged and the partly filled object is
        // still sent.
        JSONObject params = new JSONObject();
        JSONObject bundleVersionObject = new JSONObject();
        JSONArray bundleVersionList = new JSONArray();
        try {
            bundleVersionObject.put("bundleName", appName);
            bundleVersionObject.put("version", appVersion);
            bundleVersionObject.put("buildCode", appVersion);
            bundleVersionList.put(bundleVersionObject);

            params.put("osTarget", "0");
            params.put("bundleVersionList", bundleVersionList);
        } catch (JSONException e) {
            MLog.e("Upgrade", "generateMamAppInfo", e);
        }

        headers.put("checkParams", params.toString());
        return headers;
    }
}
