/*
 * Persists one FileBlock per task as a UTF-8 text file, named by the task id, under the app's
 * external files folder DEFAULT_DOC_LIB. get parses the text back with Gson, so save depends on
 * FileBlock.toString writing JSON. Every get first removes files last modified longer ago than the
 * expiry, then deletes the file it read.
 */
package com.huawei.hae.mcloud.bundle.edm.internal;

import static com.huawei.hae.mcloud.bundle.edm.EDMConstants.DEFAULT_DOC_LIB;
import static com.huawei.hae.mcloud.bundle.edm.EDMConstants.TAG;

import com.google.gson.Gson;
import com.huawei.hae.mcloud.bundle.base.util.AppUtils;
import com.huawei.hae.mcloud.bundle.base.util.IOUtils;
import com.huawei.hae.mcloud.bundle.edm.internal.entity.FileBlock;
import com.huawei.hae.mcloud.bundle.log.MLog;

import java.io.File;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

class DiskFileBlockCache {
    private File blockDir;
    private int expiryMillis;

    public DiskFileBlockCache(int expiryDays) {
        // 20 days gives 1,728,000,000 ms. The product is computed in int, so expiryDays must stay
        // at or below 24.
        expiryMillis = expiryDays * 24 * 60 * 60 * 1000;
        blockDir = AppUtils.getContext().getExternalFilesDir(DEFAULT_DOC_LIB);
    }

    public void save(String taskId, FileBlock fileBlock) {
        if (taskId == null || fileBlock == null) {
            return;
        }
        File blockFile = new File(blockDir, taskId);
        BufferedSink blockSink = null;
        try {
            if (!blockFile.getParentFile().exists()) {
                blockFile.getParentFile().mkdirs();
            }
            if (!blockFile.exists()) {
                blockFile.createNewFile();
            }

            // Okio.sink on a File opens it without append, so an earlier block for the same task
            // is replaced. If writing fails, the error is logged and the block is not saved.
            blockSink = Okio.buffer(Okio.sink(blockFile));
            blockSink.writeUtf8(fileBlock.toString());
            blockSink.flush();
        } catch (Exception e) {
            MLog.w(TAG, "", e);
        } finally {
            IOUtils.closeSilently(blockSink);
        }
    }

    public FileBlock get(String taskId) {
        clearExpired();
        if (taskId == null) {
            return null;
        }
        File blockFile = new File(blockDir, taskId);
        BufferedSource blockSource = null;
        try {
            if (blockFile.exists()) {
                blockSource = Okio.buffer(Okio.source(blockFile));
                String fileBlockJson = blockSource.readUtf8();
                return new Gson().fromJson(fileBlockJson, FileBlock.class);
            }
        } catch (Exception e) {
            MLog.w(TAG, "", e);
        } finally {
            IOUtils.closeSilently(blockSource);
            // Deleting in finally means a read consumes the entry whether or not parsing
            // succeeded.
            blockFile.delete();
        }
        return null;
    }

    public void delete(String taskId) {
        File blockFile = new File(blockDir, taskId);
        blockFile.delete();
    }

    private void clearExpired() {
        if (blockDir == null || !blockDir.exists()) {
            return;
        }
        File[] files = blockDir.listFiles();
        long currentTime = Utils.getCurrentTime();
        if (files.length > 0) {
            for (File file : files) {
                if (currentTime - file.lastModified() >= expiryMillis) {
                    file.delete();
                }
            }
        }
    }

}
