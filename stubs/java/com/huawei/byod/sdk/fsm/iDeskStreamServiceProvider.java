/*
 * Stand-in for the secure container's stream service: plain file streams, null when the file can't
 * be opened.
 */
package com.huawei.byod.sdk.fsm;

import com.huawei.idesk.sdk.fsm.IFile;
import com.huawei.idesk.sdk.fsm.IFileInputStream;
import com.huawei.idesk.sdk.fsm.IFileOutputStream;
import com.huawei.idesk.sdk.fsm.IStreamServiceProvider;

import java.io.FileNotFoundException;

public class iDeskStreamServiceProvider implements IStreamServiceProvider {
    @Override
    public IFileInputStream getiDeskInputStream(String path) {
        try {
            return new iDeskFileInputStream(path);
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    @Override
    public IFileInputStream getiDeskInputStream(IFile file) {
        return getiDeskInputStream(file.toString());
    }

    @Override
    public IFileOutputStream getiDeskOutputStream(String path) {
        return getiDeskOutputStream(path, false);
    }

    @Override
    public IFileOutputStream getiDeskOutputStream(String path, boolean append) {
        try {
            return new iDeskFileOutputStream(path, append);
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    @Override
    public IFileOutputStream getiDeskOutputStream(IFile file) {
        return getiDeskOutputStream(file.toString(), false);
    }

    @Override
    public IFileOutputStream getiDeskOutputStream(IFile file, boolean append) {
        return getiDeskOutputStream(file.toString(), append);
    }
}
