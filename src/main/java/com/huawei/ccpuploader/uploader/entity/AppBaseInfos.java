/*
 * Serializable bean carrying a business code, picture count, total picture size and verify flag,
 * each read and written through plain getters and setters.
 */
package com.huawei.ccpuploader.uploader.entity;

import java.io.Serializable;

public class AppBaseInfos implements Serializable {
    private String bizCode;//业务标识
    private int picCount;//上传图片数量
    /**
     * An int, so the total cannot exceed Integer.MAX_VALUE in whatever unit callers use.
     */
    private int picSize;//上传图片总大小
    private String verifyFlag;//校验标识

    public String getBizCode() {
        return bizCode;
    }

    public void setBizCode(String bizCode) {
        this.bizCode = bizCode;
    }

    public int getPicCount() {
        return picCount;
    }

    public void setPicCount(int picCount) {
        this.picCount = picCount;
    }

    public int getPicSize() {
        return picSize;
    }

    public void setPicSize(int picSize) {
        this.picSize = picSize;
    }

    public String getVerifyFlag() {
        return verifyFlag;
    }

    public void setVerifyFlag(String verifyFlag) {
        this.verifyFlag = verifyFlag;
    }
}
