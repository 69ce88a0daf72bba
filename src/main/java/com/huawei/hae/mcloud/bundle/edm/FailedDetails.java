/*
 * Plain mutable holder for one failed file, filled through setters and read through getters; it is
 * the element type of the failed list passed to EDMResultsCallback.onResult and the argument of
 * onFailure.
 */
package com.huawei.hae.mcloud.bundle.edm;

/**
 * 上传失败的文件：错误码、错误信息、文件名和所在目录
 */
public class FailedDetails {
    /**
     * Stays 0 until setErrorCode is called.
     */
    private int errorCode;
    private String errorMessage;
    private String fileName;
    private String filePath;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
