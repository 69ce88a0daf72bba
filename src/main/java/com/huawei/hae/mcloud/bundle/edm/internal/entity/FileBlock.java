/*
 * Serializable description of one block of a file. It holds the file's path and name, its CRC32
 * and total size, the block's offset and length, and also a document id, final site, token URL,
 * block id and type code. toString renders every field as JSON through Gson.
 */
package com.huawei.hae.mcloud.bundle.edm.internal.entity;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * 文件块信息
 */
public class FileBlock implements Serializable {

    private static final long serialVersionUID = -5579751259793377156L;

    /**
     * 块ID
     */
    public String cid;
    /**
     * 文件绝对路径
     */
    public String fullPath;
    /**
     * 文件名
     */
    public String fileName;
    /**
     * CRC32校验值
     */
    public long crc32;
    /**
     * 文件标识
     */
    public String docId;
    /**
     * 最终站点
     */
    public String finalSite;
    /**
     * 块偏移量
     */
    public long offset;
    /**
     * 块大小
     */
    public long length;
    /**
     * 文件总大小
     */
    public long fileSize;
    /**
     * 令牌服务地址
     */
    public String tokenUrl;
    /**
     * 类型
     */
    public int type;


    /**
     * Leaves every field at its default value, null or 0.
     */
    public FileBlock(){

    }
    public FileBlock(String fullPath, String fileName, long crc32, String docId, String finalSite, long offset, long length, long fileSize,
                     String tokenUrl, int type) {
        // Delegates to the full constructor with cid set to null.
        this(null, fullPath, fileName, crc32, docId, finalSite, offset, length, fileSize, tokenUrl, type);
    }

    public FileBlock(String cid, String fullPath, String fileName, long crc32, String docId, String finalSite, long offset, long length, long fileSize,
                     String tokenUrl, int type) {
        this.cid = cid;
        this.fullPath = fullPath;
        this.fileName = fileName;
        this.crc32 = crc32;
        this.docId = docId;
        this.finalSite = finalSite;
        this.offset = offset;
        this.length = length;
        this.fileSize = fileSize;
        this.tokenUrl = tokenUrl;
        this.type = type;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
