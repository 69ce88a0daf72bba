package com.huawei.idesk.sdk.fsm;

/**
 * 安全文件系统的文件输出流。
 */
public interface IFileOutputStream {
}
