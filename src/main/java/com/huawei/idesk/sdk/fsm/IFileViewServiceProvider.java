/*
 * Single getter without arguments that returns the IFileViewUtil for protected files.
 */
package com.huawei.idesk.sdk.fsm;

/**
 * 提供安全文件查看工具。
 */
public interface IFileViewServiceProvider {
    IFileViewUtil getiDeskFileViewUtil();
}
