/*
 * Static entry point for block planning and the saved-block cache. nextBlock prefers a block saved
 * on disk for the task, so an interrupted upload resumes where it stopped, and otherwise falls
 * back to BlockCalculator. The other methods classify a block by its type, offset and cid.
 */
package com.huawei.hae.mcloud.bundle.edm.internal;

import static com.huawei.hae.mcloud.bundle.edm.EDMConstants.PARAM_FULL_PATH;

import android.text.TextUtils;

import com.huawei.hae.mcloud.bundle.base.common.Request;
import com.huawei.hae.mcloud.bundle.edm.internal.entity.FileBlock;

public class BlockManager {
    private static final int BLOCK_FILE_EXPIRED_DAY = 20;

    private static DiskFileBlockCache sDiskFileBlockCache = new DiskFileBlockCache(BLOCK_FILE_EXPIRED_DAY);
    private static BlockCalculator sBlockCalculator = new BlockCalculator();

    private BlockManager() {
    }

    public static FileBlock nextBlock(String taskId, Request request,
        FileBlock beforeFileBlock) {
        // Reading the cache deletes the saved block, so a resumed block must be saved again to
        // survive a second interruption. It is used only if its crc32 matches Utils.crc32 of the
        // request's fullPath.
        FileBlock fileBlock = sDiskFileBlockCache.get(taskId);
        if (fileBlock != null) {
            long crc32 = Utils.crc32(request.header(PARAM_FULL_PATH));
            if (fileBlock.crc32 == crc32) {
                return fileBlock;
            }
        }
        return sBlockCalculator.nextBlock(request, beforeFileBlock);
    }

    public static void saveBlock(String taskId, FileBlock fileBlock) {
        sDiskFileBlockCache.save(taskId, fileBlock);
    }

    public static void deleteBlock(String taskId) {
        sDiskFileBlockCache.delete(taskId);
    }

    public static boolean isLast(FileBlock fileBlock) {
        return fileBlock.type == BlockCalculator.TYPE_FINISHED;
    }

    public static boolean isFirst(FileBlock fileBlock) {
        return fileBlock.offset == 0 && TextUtils.isEmpty(fileBlock.cid);
    }

    public static boolean only(FileBlock fileBlock) {
        return fileBlock.type == BlockCalculator.TYPE_FINISHED && fileBlock.offset == 0;
    }
}
