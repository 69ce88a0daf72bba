package com.huawei.idesk.mdm;

/**
 * 设备信息。
 */
public interface IDeviceInfo {
}
