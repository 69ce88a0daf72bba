/*
 * Plans the byte ranges of a chunked upload. With no previous block, nextBlock starts from the
 * request headers; otherwise it continues right after the previous block. The block size comes
 * from the defaultBlockSize header or, failing that, from the network type. A block that reaches
 * the end of the file is typed TYPE_FINISHED, which BlockManager uses to spot the last block.
 */
package com.huawei.hae.mcloud.bundle.edm.internal;

import static com.huawei.hae.mcloud.bundle.edm.EDMConstants.DEFAULT_FIRST_SIZE;
import static com.huawei.hae.mcloud.bundle.edm.EDMConstants.PARAM_DEFAULT_BLOCK_SIZE;
import static com.huawei.hae.mcloud.bundle.edm.EDMConstants.PARAM_DOC_ID;
import static com.huawei.hae.mcloud.bundle.edm.EDMConstants.PARAM_FILE_NAME;
import static com.huawei.hae.mcloud.bundle.edm.EDMConstants.PARAM_FINAL_SITE;
import static com.huawei.hae.mcloud.bundle.edm.EDMConstants.PARAM_FIRST_SIZE;
import static com.huawei.hae.mcloud.bundle.edm.EDMConstants.PARAM_FULL_PATH;
import static com.huawei.hae.mcloud.bundle.edm.EDMConstants.PARAM_TOKEN_URL;

import com.huawei.hae.mcloud.bundle.base.common.Request;
import com.huawei.hae.mcloud.bundle.base.util.NetUtils;
import com.huawei.hae.mcloud.bundle.edm.internal.entity.FileBlock;

class BlockCalculator {
    static final int TYPE_TRANSFERRING = 10;
    static final int TYPE_FINISHED = 20;

    public FileBlock nextBlock(Request request,
        FileBlock beforeFileBlock) {
        return beforeFileBlock == null ? firstBlock(request)
            : next(request, beforeFileBlock);
    }

    /**
     * If one network-sized block covers the file, the whole file is returned as a single finished
     * block. Otherwise the first block starts at offset 0 with length firstSize (0 by default),
     * and the real data begins on the next call. No cid is passed here; later blocks copy the cid
     * from the block before them.
     */
    private FileBlock firstBlock(Request request) {
        String docId = request.header(PARAM_DOC_ID);
        String tokenUrl = request.header(PARAM_TOKEN_URL);
        String fullPath = request.header(PARAM_FULL_PATH);
        String fileName = request.header(PARAM_FILE_NAME);
        String finalSite = request.header(PARAM_FINAL_SITE);
        long firstSize =
            Utils.str2Long(request.header(PARAM_FIRST_SIZE),
                DEFAULT_FIRST_SIZE);
        long crc32 = Utils.crc32(fullPath);
        long fileSize = Utils.fileSize(fullPath);

        long blockSize = blockSize();

        if (blockSize >= fileSize) {
            return new FileBlock(fullPath, fileName, crc32, docId, finalSite,
                0, fileSize, fileSize, tokenUrl, TYPE_FINISHED);
        } else {
            return new FileBlock(fullPath, fileName, crc32, docId, finalSite,
                0, firstSize, fileSize, tokenUrl, TYPE_TRANSFERRING);
        }
    }

    private FileBlock next(Request request,
        FileBlock beforeFileBlock) {
        long blockSize =
            Utils.str2Long(request.header(PARAM_DEFAULT_BLOCK_SIZE), 0);
        if (blockSize <= 0) {
            blockSize = blockSize();
        }
        // Example: a 10 MB file, 4 MB blocks and a previous block at offset 0 with length 0 give
        // blocks at 0 and 4 MB of 4 MB each, then one at 8 MB with length min(4, 2) = 2 MB, which
        // is finished.
        long offset = beforeFileBlock.offset + beforeFileBlock.length;
        long length =
            Math.min(blockSize, beforeFileBlock.fileSize - offset);
        int type = offset + length >= beforeFileBlock.fileSize ?
            TYPE_FINISHED : TYPE_TRANSFERRING;
        return new FileBlock(beforeFileBlock.cid, beforeFileBlock.fullPath,
            beforeFileBlock.fileName, beforeFileBlock.crc32, beforeFileBlock.docId,
            beforeFileBlock.finalSite,
            offset, length,
            beforeFileBlock.fileSize, beforeFileBlock.tokenUrl, type);
    }

    private static final int ONE_MB = 1024 * 1024;
    private static final long BLOCK_SIZE_2G = 128 * 1024;
    private static final long BLOCK_SIZE_3G = 256 * 1024;
    private static final long BLOCK_SIZE_4G = 512 * 1024;
    private static final long BLOCK_SIZE_WIFI = 4 * ONE_MB;

    /**
     * 2G gives 128 KB, 3G 256 KB and 4G 512 KB; any other type, including an unknown one, gives 4
     * MB.
     */
    private long blockSize() {
        String netType = NetUtils.getNetworkType();
        if ("2G".equalsIgnoreCase(netType)) {
            return BLOCK_SIZE_2G;
        } else if ("3G".equalsIgnoreCase(netType)) {
            return BLOCK_SIZE_3G;
        } else if ("4G".equalsIgnoreCase(netType)) {
            return BLOCK_SIZE_4G;
        } else {
            return BLOCK_SIZE_WIFI;
        }
    }
}
