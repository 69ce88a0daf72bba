/*
 * Factory without arguments returning the root-detection IMDMCheck.
 */
package com.huawei.idesk.mdm;

/**
 * 提供设备安全检查。
 */
public interface IMDMCheckProvider {
    IMDMCheck iDeskMDMCheck();
}
