/*
 * Fetches an EDM token with a blocking GET that uses the request's URL and headers, and parses the
 * body into EdmToken. A non-200 code or a missing body throws BaseException with the network code
 * and exception. A 200 whose token is empty also throws, with the token object's text as the
 * message, so callers only receive tokens with a non-empty token field.
 */
package com.huawei.hae.mcloud.bundle.edm.internal.task;

import android.text.TextUtils;

import com.huawei.hae.mcloud.bundle.base.common.BaseException;
import com.huawei.hae.mcloud.bundle.base.common.Request;
import com.huawei.hae.mcloud.bundle.base.common.TaskSync;
import com.huawei.hae.mcloud.bundle.base.network.Network;
import com.huawei.hae.mcloud.bundle.base.network.NetworkResponse;
import com.huawei.hae.mcloud.bundle.edm.internal.entity.EdmToken;
import com.huawei.hae.mcloud.bundle.log.MLog;

public class GetEdmTokenTask implements TaskSync<EdmToken> {

    @Override
    public EdmToken performRequest(Request request) throws BaseException {
        NetworkResponse<EdmToken> result = Network.get(request.url(),
                request.headers(), null, EdmToken.class);
        if (result.code != 200 || result.result == null) {
            MLog.p("EDM", "GetEdmTokenTask:" + result.code + " | " + result.exception);
            throw new BaseException(result.code, result.exception);
        }

        EdmToken edmToken = result.result;
        if (TextUtils.isEmpty(edmToken.token)) {
            throw new BaseException(result.code, edmToken.toString());
        }
        return edmToken;
    }
}
