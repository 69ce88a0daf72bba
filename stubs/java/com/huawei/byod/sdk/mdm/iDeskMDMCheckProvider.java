/*
 * Stand-in for the secure-access SDK's device check: a device counts as rooted when an su binary is
 * in one of the usual places.
 */
package com.huawei.byod.sdk.mdm;

import com.huawei.idesk.mdm.IMDMCheck;
import com.huawei.idesk.mdm.IMDMCheckProvider;

import java.io.File;

public class iDeskMDMCheckProvider implements IMDMCheckProvider {
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su"};

    @Override
    public IMDMCheck iDeskMDMCheck() {
        return new IMDMCheck() {
            @Override
            public boolean isDeviceRoot() {
                for (String path : SU_PATHS) {
                    if (new File(path).exists()) {
                        return true;
                    }
                }
                return false;
            }
        };
    }
}
