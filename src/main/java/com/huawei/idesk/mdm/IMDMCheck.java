/*
 * One query: true when the device is detected as rooted.
 */
package com.huawei.idesk.mdm;

/**
 * 设备安全检查。
 */
public interface IMDMCheck {
    boolean isDeviceRoot();
}
