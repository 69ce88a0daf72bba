package com.huawei.idesk.sdk.fsm;

/**
 * 安全文件系统中的文件。
 */
public interface IFile {
}
