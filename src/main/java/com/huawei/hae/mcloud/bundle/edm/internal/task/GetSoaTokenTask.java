/*
 * Fetches a SOA token with a blocking GET and pulls the "token" field out of the JSON body,
 * wherever it is nested. The body is turned into a map by Utils.string2Map and searched
 * depth-first. A non-200 code or an empty body throws BaseException with the network error. A body
 * without a non-empty token throws with the raw body as the message.
 */
package com.huawei.hae.mcloud.bundle.edm.internal.task;

import android.text.TextUtils;

import com.huawei.hae.mcloud.bundle.base.common.BaseException;
import com.huawei.hae.mcloud.bundle.base.common.Request;
import com.huawei.hae.mcloud.bundle.base.common.TaskSync;
import com.huawei.hae.mcloud.bundle.base.network.Network;
import com.huawei.hae.mcloud.bundle.base.network.NetworkResponse;
import com.huawei.hae.mcloud.bundle.edm.internal.Utils;
import com.huawei.hae.mcloud.bundle.log.MLog;

import java.util.Map;

public class GetSoaTokenTask implements TaskSync<String> {
    private static final String KEY_SOA_TOKEN = "token";

    @Override
    public String performRequest(Request request) throws BaseException {
        NetworkResponse<String> result = Network.get(request.url(), request.headers(), null);
        if (result.code != 200 || TextUtils.isEmpty(result.result)) {
            MLog.p("EDM", "GetSoaTokenTask:" + result.code + " | " + result.exception);
            throw new BaseException(result.code, result.exception);
        }
        String token = parseSoaToken(result.result);
        if (TextUtils.isEmpty(token)) {
            throw new BaseException(result.code, result.result);
        }
        return token;
    }

    private String parseSoaToken(String json) {
        Map<String, Object> map = Utils.string2Map(json);
        return getValueFromMap(map, KEY_SOA_TOKEN);
    }

    // Looks up the key at the top level first, then descends into nested maps.
    @SuppressWarnings("unchecked")
    private String getValueFromMap(Map<String, Object> map, String key) {
        String value = null;
        if (map != null && !map.isEmpty()) {
            // A top-level key wins even when its value is null or empty; that yields "" and stops
            // the search instead of looking deeper.
            if (map.containsKey(key)) {
                Object found = map.get(key);
                return found != null ? found.toString() : "";
            } else {
                // For a body like {"data":{"token":"abc"}}, the top level lacks "token", so the
                // loop reaches the "data" map, the recursive call returns "abc", and the loop
                // breaks; values that are not maps are skipped.
                for (Object nested : map.values()) {
                    if (nested == null) continue;
                    if (nested instanceof Map) {
                        value = getValueFromMap((Map<String, Object>) nested, key);
                    }
                    // a nested map without the key gives "", so the search goes on to the next one
                    if (!TextUtils.isEmpty(value)) {
                        break;
                    }
                }
            }
        }
        return value != null ? value : "";
    }
}
