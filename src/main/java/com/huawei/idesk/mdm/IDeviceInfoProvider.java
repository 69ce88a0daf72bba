/*
 * One factory method builds an IDeviceInfo from the given Context.
 */
package com.huawei.idesk.mdm;

import android.content.Context;

/**
 * 提供设备信息。
 */
public interface IDeviceInfoProvider {
    IDeviceInfo iDeskDeviceInfo(Context context);
}
