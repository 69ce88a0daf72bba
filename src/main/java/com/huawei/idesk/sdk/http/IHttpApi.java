package com.huawei.idesk.sdk.http;

/**
 * 经安全通道的HTTP接口。
 */
public interface IHttpApi {
}
