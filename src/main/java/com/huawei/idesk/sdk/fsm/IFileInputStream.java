package com.huawei.idesk.sdk.fsm;

/**
 * 安全文件系统的文件输入流。
 */
public interface IFileInputStream {
}
