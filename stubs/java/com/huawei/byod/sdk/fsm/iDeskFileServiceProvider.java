/*
 * Stand-in for the secure container's file service: hands out plain files.
 */
package com.huawei.byod.sdk.fsm;

import com.huawei.idesk.sdk.fsm.IFile;
import com.huawei.idesk.sdk.fsm.IFileServiceProvider;

import java.net.URI;

public class iDeskFileServiceProvider implements IFileServiceProvider {
    @Override
    public IFile iDeskFile(String pathname) {
        return new iDeskFile(pathname);
    }

    @Override
    public IFile iDeskFile(String parent, String child) {
        return new iDeskFile(parent, child);
    }

    /** The parent is one of these files, whose toString is its path. */
    @Override
    public IFile iDeskFile(IFile parent, String child) {
        return new iDeskFile(parent.toString(), child);
    }

    @Override
    public IFile iDeskFile(URI uri) {
        return new iDeskFile(uri);
    }
}
