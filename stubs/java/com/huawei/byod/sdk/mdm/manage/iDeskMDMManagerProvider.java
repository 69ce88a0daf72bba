/*
 * Stand-in for the secure-access SDK's MDM manager; it has no members that are used.
 */
package com.huawei.byod.sdk.mdm.manage;

import android.content.Context;

import com.huawei.idesk.mdm.manage.IMDMManager;
import com.huawei.idesk.mdm.manage.IMDMManagerProvider;

public class iDeskMDMManagerProvider implements IMDMManagerProvider {
    @Override
    public IMDMManager iDeskMDMManager(Context context) {
        return new IMDMManager() {
        };
    }
}
