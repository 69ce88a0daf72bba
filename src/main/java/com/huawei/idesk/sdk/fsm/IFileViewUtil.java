package com.huawei.idesk.sdk.fsm;

/**
 * 安全文件查看工具。
 */
public interface IFileViewUtil {
}
