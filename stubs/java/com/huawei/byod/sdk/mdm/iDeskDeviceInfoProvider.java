/*
 * Stand-in for the secure-access SDK's device information; it has no members that are used.
 */
package com.huawei.byod.sdk.mdm;

import android.content.Context;

import com.huawei.idesk.mdm.IDeviceInfo;
import com.huawei.idesk.mdm.IDeviceInfoProvider;

public class iDeskDeviceInfoProvider implements IDeviceInfoProvider {
    @Override
    public IDeviceInfo iDeskDeviceInfo(Context context) {
        return new IDeviceInfo() {
        };
    }
}
