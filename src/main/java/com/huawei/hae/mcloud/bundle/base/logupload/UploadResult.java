/*
 * Mutable per-file upload outcome with public fields; the two-argument constructor leaves fileName
 * null.
 */
package com.huawei.hae.mcloud.bundle.base.logupload;

/**
 * 一个日志文件的上传结果，errorCode为0表示成功
 */
public class UploadResult {

    public int errorCode;

    public String errorMessage;

    public String fileName;

    public UploadResult(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public UploadResult(int errorCode, String errorMessage, String fileName) {
        this(errorCode, errorMessage);
        this.fileName = fileName;
    }

    @Override
    public String toString() {
        // For example, new UploadResult(0, "ok") prints {errorCode=0, errorMessage=ok,
        // fileName=null}.
        return "{errorCode=" + errorCode + ", errorMessage=" + errorMessage + ", fileName=" + fileName + "}";
    }
}
