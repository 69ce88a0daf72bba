package com.huawei.idesk.sdk.socket;

/**
 * 提供经安全通道的套接字。
 */
public interface ISocketServiceProvider {
}
