package com.huawei.idesk.mdm.manage;

/**
 * MDM管理。
 */
public interface IMDMManager {
}
