/*
 * Stand-in for the secure container's file viewer service; the viewer has no members that are used.
 */
package com.huawei.byod.sdk.fsm;

import com.huawei.idesk.sdk.fsm.IFileViewServiceProvider;
import com.huawei.idesk.sdk.fsm.IFileViewUtil;

public class FileViewServiceProvider implements IFileViewServiceProvider {
    @Override
    public IFileViewUtil getiDeskFileViewUtil() {
        return new IFileViewUtil() {
        };
    }
}
