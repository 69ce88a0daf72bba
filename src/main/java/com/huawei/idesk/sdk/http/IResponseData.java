package com.huawei.idesk.sdk.http;

/**
 * HTTP响应数据。
 */
public interface IResponseData {
}
