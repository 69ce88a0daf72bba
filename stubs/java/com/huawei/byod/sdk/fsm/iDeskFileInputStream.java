/*
 * Stand-in for the secure container's decrypting input stream: a plain file stream.
 */
package com.huawei.byod.sdk.fsm;

import com.huawei.idesk.sdk.fsm.IFileInputStream;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class iDeskFileInputStream extends FileInputStream implements IFileInputStream {
    public iDeskFileInputStream(String path) throws FileNotFoundException {
        super(path);
    }
}
