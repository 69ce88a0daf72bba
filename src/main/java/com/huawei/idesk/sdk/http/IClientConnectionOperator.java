package com.huawei.idesk.sdk.http;

/**
 * 经安全通道的HTTP连接操作。
 */
public interface IClientConnectionOperator {
}
