/*
 * Streams open from a path string or an IFile, and the output overloads can also take an append
 * flag that selects adding to the content instead of replacing it.
 */
package com.huawei.idesk.sdk.fsm;

/**
 * 提供安全文件的输入输出流；文件无法打开时返回null。
 */
public interface IStreamServiceProvider {
    IFileInputStream getiDeskInputStream(String path);
    IFileInputStream getiDeskInputStream(IFile file);
    IFileOutputStream getiDeskOutputStream(String path);
    IFileOutputStream getiDeskOutputStream(String path, boolean append);
    IFileOutputStream getiDeskOutputStream(IFile file);
    IFileOutputStream getiDeskOutputStream(IFile file, boolean append);
}
