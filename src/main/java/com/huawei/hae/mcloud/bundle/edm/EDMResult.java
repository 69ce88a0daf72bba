/*
 * Serializable record of one uploaded file: its document id and version plus the local path and
 * name of the file. MultiFile collects one of these for each successful file.
 */
package com.huawei.hae.mcloud.bundle.edm;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * 上传成功返回信息
 *
 */
public class EDMResult implements Serializable {
    private static final long serialVersionUID = 7646987385754497818L;
    public String docId;
    public String docVersion;

    public String filePath;
    public String fileName;

    public EDMResult() {
    }

    public EDMResult(String docId, String docVersion, String filePath, String fileName) {
        this.docId = docId;
        this.docVersion = docVersion;
        this.filePath = filePath;
        this.fileName = fileName;
    }

    /**
     * Serializes the public fields as JSON with Gson.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
