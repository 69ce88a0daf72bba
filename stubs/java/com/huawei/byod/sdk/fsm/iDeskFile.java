/*
 * Stand-in for the secure container's encrypted file: a plain file.
 */
package com.huawei.byod.sdk.fsm;

import com.huawei.idesk.sdk.fsm.IFile;

import java.io.File;
import java.net.URI;

public class iDeskFile extends File implements IFile {
    public iDeskFile(String pathname) {
        super(pathname);
    }

    public iDeskFile(String parent, String child) {
        super(parent, child);
    }

    public iDeskFile(URI uri) {
        super(uri);
    }
}
