/*
 * One factory method returns the IMDMManager for a given Context.
 */
package com.huawei.idesk.mdm.manage;

import android.content.Context;

/**
 * 提供MDM管理。
 */
public interface IMDMManagerProvider {
    IMDMManager iDeskMDMManager(Context context);
}
