/*
 * Stand-in for the secure container's tunnelled HTTP stack: its parts have no members that are used,
 * and with no tunnel here they route nothing.
 */
package com.huawei.byod.sdk.http;

import com.huawei.idesk.sdk.http.IClientConnectionOperator;
import com.huawei.idesk.sdk.http.IHttpApi;
import com.huawei.idesk.sdk.http.IHttpServiceProvider;
import com.huawei.idesk.sdk.http.IHttpSocketFactory;
import com.huawei.idesk.sdk.http.IResponseData;
import com.huawei.idesk.sdk.http.IURLStreamHandlerFactory;

import org.apache.http.conn.scheme.SchemeRegistry;

public class iDeskHttpServiceProvider implements IHttpServiceProvider {
    @Override
    public IClientConnectionOperator createIClientConnectionOperator(SchemeRegistry schreg) {
        return new IClientConnectionOperator() {
        };
    }

    @Override
    public IURLStreamHandlerFactory createIURLStreamHandlerFactory() {
        return new IURLStreamHandlerFactory() {
        };
    }

    @Override
    public IResponseData createIResponseData() {
        return new IResponseData() {
        };
    }

    @Override
    public IHttpApi createIHttpApi() {
        return new IHttpApi() {
        };
    }

    @Override
    public IHttpSocketFactory createIHttpSocketFactory() {
        return new IHttpSocketFactory() {
        };
    }
}
