/*
 * Factory for secure-channel HTTP parts. Only the connection operator needs input, an Apache
 * HttpClient SchemeRegistry; the others take none.
 */
package com.huawei.idesk.sdk.http;

import org.apache.http.conn.scheme.SchemeRegistry;

/**
 * 提供经安全通道的HTTP组件。
 */
public interface IHttpServiceProvider {
    IClientConnectionOperator createIClientConnectionOperator(SchemeRegistry schreg);
    IURLStreamHandlerFactory createIURLStreamHandlerFactory();
    IResponseData createIResponseData();
    IHttpApi createIHttpApi();
    IHttpSocketFactory createIHttpSocketFactory();
}
