/*
 * Mutable holder for the four values read from a scanned code, with plain getters and setters and
 * no validation, so any field never set stays null.
 */
package com.huawei.ccpuploader.uploader.entity;

/**
 * 扫码解析出的二维码内容：uniqueID、UID（uniportalID）、P（文件名）、T（上传类型）
 */
public class QrcodeBean {
    private String uniqueID;//二维码值
    private String uniportalID;//二维码绑定的用户
    private String fileName;//上传文件名
    private String uploadType;//上传类型

    public String getUniqueID() {
        return uniqueID;
    }

    public void setUniqueID(String uniqueID) {
        this.uniqueID = uniqueID;
    }

    public String getUniportalID() {
        return uniportalID;
    }

    public void setUniportalID(String uniportalID) {
        this.uniportalID = uniportalID;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getUploadType() {
        return uploadType;
    }

    public void setUploadType(String uploadType) {
        this.uploadType = uploadType;
    }
}
