package com.huawei.idesk.sdk.http;

/**
 * 经安全通道的HTTP套接字工厂。
 */
public interface IHttpSocketFactory {
}
