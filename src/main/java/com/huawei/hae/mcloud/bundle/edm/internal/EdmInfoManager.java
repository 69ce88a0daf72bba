/*
 * Process-wide holder of EDM credentials, cached per document library. A token is fetched in two
 * steps: an SOA token from the caller's tokenUrl, then an EDM token from the environment's auth
 * URL. The resulting EdmToken also supplies the site map used by getEdmHost and the secret key.
 * Token fetching and both clear methods are synchronized on the singleton, while host and key
 * lookups read the concurrent map without locking.
 */
package com.huawei.hae.mcloud.bundle.edm.internal;

import static com.huawei.hae.mcloud.bundle.edm.EDMConstants.CODE_PARAM_ERROR;
import static com.huawei.hae.mcloud.bundle.edm.EDMConstants.HEADER_IMEI;
import static com.huawei.hae.mcloud.bundle.edm.EDMConstants.HEADER_VERSION;
import static com.huawei.hae.mcloud.bundle.edm.EDMConstants.MESSAGE_FINAL_SITE_ERROR;

import android.text.TextUtils;

import com.huawei.hae.mcloud.bundle.base.common.BaseException;
import com.huawei.hae.mcloud.bundle.base.common.Request;
import com.huawei.hae.mcloud.bundle.base.util.AppUtils;
import com.huawei.hae.mcloud.bundle.edm.internal.entity.EdmToken;
import com.huawei.hae.mcloud.bundle.edm.internal.entity.Site;
import com.huawei.hae.mcloud.bundle.edm.internal.task.GetEdmTokenTask;
import com.huawei.hae.mcloud.bundle.edm.internal.task.GetSoaTokenTask;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EdmInfoManager {
    private static final EdmInfoManager sManager = new EdmInfoManager();
    private ConcurrentHashMap<String, EdmToken> mTokens;

    private static final String EDM_PRO_MEDCS = "http://edm-pro.example/edoc/mobile/public";
    private static final String EDM_UAT = "http://edm-uat.example/edoc/mobile/public";
    private static final String HEADER_SOA_TOKEN = "Hw-Soa-Token";

    private static final String AUTH = "/auth";
    private static final String MOBILE_PUBLIC = "/mobile/public";

    private EdmInfoManager() {
        mTokens = new ConcurrentHashMap<>();
    }

    public static EdmInfoManager getInstance() {
        return sManager;
    }

    /**
     * Returns the cached token for docLib. When there is no entry, or its token was cleared, it
     * fetches a new one over the network, and any BaseException from that fetch propagates.
     */
    public synchronized String getEdmToken(String tokenUrl, String docLib)
        throws BaseException {
        EdmToken edmToken = mTokens.get(docLib);
        if (edmToken == null || TextUtils.isEmpty(edmToken.token)) {
            return requestEdmToken(tokenUrl, docLib);
        }
        return edmToken.token;
    }

    /**
     * Clearing only the token keeps the SOA token and site map, so the next fetch skips the SOA
     * step. Both clear methods act only when the given token is the current one, so a caller
     * holding an old token can't discard a newer one.
     */
    public synchronized void cleanEdmToken(String docLib, String token) {
        EdmToken edmToken = mTokens.get(docLib);
        if (edmToken != null && token != null && token.equals(edmToken.token)) {
            edmToken.token = null;
        }
    }

    /**
     * Dropping the whole entry forces a fresh SOA token on the next fetch.
     */
    public synchronized void cleanToken(String docLib, String token) {
        EdmToken edmToken = mTokens.get(docLib);
        if (edmToken != null && token != null && token.equals(edmToken.token)) {
            mTokens.remove(docLib);
        }
    }

    public String getEdmHost(String docLib, String finalSite, boolean isHttps)
        throws BaseException {
        String edmHost;
        if (finalSite != null && !"".equals(finalSite.trim())) {
            EdmToken edmToken = mTokens.get(docLib);
            if (edmToken != null && edmToken.siteMap != null) {
                Site site = edmToken.siteMap.get(finalSite);
                if (site == null || TextUtils.isEmpty(site.url)) {
                    edmHost =
                        "pro".equalsIgnoreCase(AppUtils.getRuntimeEnvironment()) ?
                        EDM_PRO_MEDCS :
                        EDM_UAT;
                    if (isHttps) {
                        edmHost = Utils.http2Https(edmHost);
                    }
                    return edmHost;
                }
                if (site.isRestrict != 1) {
                    throw new BaseException(CODE_PARAM_ERROR,
                        String.format(MESSAGE_FINAL_SITE_ERROR, finalSite));
                }
                boolean haveHead =  site.url.startsWith("http:") ||
                    site.url.startsWith("https:");
                edmHost = haveHead ? site.url : "http:" + site.url;
                edmHost += MOBILE_PUBLIC;
                if (isHttps) {
                    edmHost = Utils.http2Https(edmHost);
                } else {
                    edmHost = Utils.https2Http(edmHost);
                }
                return edmHost;
            }
        }

        edmHost =
            "pro".equalsIgnoreCase(AppUtils.getRuntimeEnvironment()) ? EDM_PRO_MEDCS :
            EDM_UAT;
        if (isHttps) {
            edmHost = Utils.http2Https(edmHost);
        }
        return edmHost;
    }

    public String getEdmSecretKey(String docLib) {
        EdmToken edmToken = mTokens.get(docLib);
        return edmToken != null ? edmToken.secretKey : null;
    }

    private String getEdmTokenUrl() {
        String authUrl;
        authUrl = "pro".equalsIgnoreCase(AppUtils.getRuntimeEnvironment()) ?
            EDM_PRO_MEDCS + AUTH :
            EDM_UAT + AUTH;

        return Utils.http2Https(authUrl);
    }

    private String getSoaToken(String tokenUrl)
        throws BaseException {
        Map<String, String> headers = new HashMap<>();

        Request request = new Request.Builder()
            .url(Utils.http2Https(tokenUrl))
            .headers(headers)
            .build();
        return new GetSoaTokenTask().performRequest(request);
    }

    private String requestEdmToken(String tokenUrl, String docLib)
        throws BaseException {
        EdmToken edmToken = mTokens.get(docLib);
        String soaToken;
        if (edmToken == null || TextUtils.isEmpty(edmToken.soaToken)) {
            soaToken = getSoaToken(tokenUrl);
        } else {
            soaToken = edmToken.soaToken;
        }

        // The EDM request carries the SOA token, the device id and the fixed version V1.1.
        Map<String, String> headers = new HashMap<>();
        headers.put(HEADER_SOA_TOKEN, soaToken);
        headers.put(HEADER_IMEI, AppUtils.getDeviceId());
        headers.put(HEADER_VERSION, "V1.1");

        Request request = new Request.Builder()
            .url(getEdmTokenUrl())
            .headers(headers)
            .build();
        // The new entry replaces any old one and keeps the SOA token and tokenUrl that were used
        // to obtain it.
        edmToken = new GetEdmTokenTask().performRequest(request);
        edmToken.soaToken = soaToken;
        edmToken.sites2Map();
        edmToken.tokenUrl = tokenUrl;
        mTokens.put(docLib, edmToken);
        return edmToken.token;
    }

}
