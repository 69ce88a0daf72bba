/*
 * Chunk upload response made of the Doc fields plus the chunk ID cid.
 */
package com.huawei.hae.mcloud.bundle.edm.internal.entity;

/**
 * 分块上传的应答：每块都带上传会话的块ID，最后一块带文件标识
 */
public class UploadResult extends Doc {
    private static final long serialVersionUID = 5016950683302711270L;
    /**
     * 块ID，后续的块都带上它
     */
    public String cid;
}
