/*
 * Stand-in for the secure container's encrypting output stream: a plain file stream.
 */
package com.huawei.byod.sdk.fsm;

import com.huawei.idesk.sdk.fsm.IFileOutputStream;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class iDeskFileOutputStream extends FileOutputStream implements IFileOutputStream {
    public iDeskFileOutputStream(String path, boolean append) throws FileNotFoundException {
        super(path, append);
    }
}
