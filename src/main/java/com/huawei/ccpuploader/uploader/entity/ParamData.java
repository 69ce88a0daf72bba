/*
 * Serializable bean describing one upload request by name, type, picture totals and unique ID. Its
 * getter and setter pairs do no validation, so strings stay null and counts stay zero until they
 * are set.
 */
package com.huawei.ccpuploader.uploader.entity;

import java.io.Serializable;

public class ParamData implements Serializable {
    private String upLoadFileName;//待上传的云盘文件夹名称
    private String upLoadType;//上传类型
    private int upLoadPicSize;//上传图片总大小
    private int upLoadPicCount;//上传图片个数
    private String upLoadUniqueID;//上传唯一标识

    public String getUpLoadFileName() {
        return upLoadFileName;
    }

    public void setUpLoadFileName(String upLoadFileName) {
        this.upLoadFileName = upLoadFileName;
    }

    public String getUpLoadType() {
        return upLoadType;
    }

    public void setUpLoadType(String upLoadType) {
        this.upLoadType = upLoadType;
    }

    public int getUpLoadPicSize() {
        return upLoadPicSize;
    }

    public void setUpLoadPicSize(int upLoadPicSize) {
        this.upLoadPicSize = upLoadPicSize;
    }

    public int getUpLoadPicCount() {
        return upLoadPicCount;
    }

    public void setUpLoadPicCount(int upLoadPicCount) {
        this.upLoadPicCount = upLoadPicCount;
    }

    public String getUpLoadUniqueID() {
        return upLoadUniqueID;
    }

    public void setUpLoadUniqueID(String upLoadUniqueID) {
        this.upLoadUniqueID = upLoadUniqueID;
    }

    @Override
    public String toString() {
        // The unique ID prints first and the count before the size, which differs from the field
        // order. Unset fields print inside the quotes as the text null, for example
        // ParamData{upLoadUniqueID='null', upLoadFileName='null', upLoadType='null',
        // upLoadPicCount=0, upLoadPicSize=0}.
        return "ParamData{" +
                "upLoadUniqueID='" + upLoadUniqueID + '\'' +
                ", upLoadFileName='" + upLoadFileName + '\'' +
                ", upLoadType='" + upLoadType + '\'' +
                ", upLoadPicCount=" + upLoadPicCount +
                ", upLoadPicSize=" + upLoadPicSize +
                '}';
    }
}
