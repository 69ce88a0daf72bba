/*
 * Serializable pair of a document id and a version, both public and possibly null.
 */
package com.huawei.hae.mcloud.bundle.edm.internal.entity;

import java.io.Serializable;

/**
 * 文件标识
 */
public class Doc implements Serializable {

    private static final long serialVersionUID = -2975786794871009430L;
    /**
     * 文档ID
     */
    public String docId;
    /**
     * 文档版本
     */
    public String docVersion;
}
