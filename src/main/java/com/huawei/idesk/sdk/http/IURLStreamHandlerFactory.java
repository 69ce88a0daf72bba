package com.huawei.idesk.sdk.http;

/**
 * 经安全通道的URL流处理器工厂。
 */
public interface IURLStreamHandlerFactory {
}
