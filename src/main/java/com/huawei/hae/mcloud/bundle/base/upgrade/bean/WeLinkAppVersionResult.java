/*
 * Version details nested in WeLinkAppVersion.result: update flags, download URL, package size,
 * latest version and name, and md5. Size, version and md5 are strings, and toString lists all
 * seven fields.
 */
package com.huawei.hae.mcloud.bundle.base.upgrade.bean;

/**
 * WeLink检查版本信息返回结果，见{@link WeLinkAppVersion#result}
 */
public class WeLinkAppVersionResult {

    /**
     * Status flag of this nested result, held apart from the outer WeLinkAppVersion.status.
     */
    public int status;

    /** 更新提示标识 */
    public int isTip;

    /** 更新地址 */
    public String updateUrl;

    /** 安装包大小 */
    public String size;

    /** 应用最新版本 */
    public String newVer;

    /** 应用最新版本名 */
    public String newVerName;

    /** App md5签名值 */
    public String md5;

    @Override
    public String toString() {
        return "{status=" + status + ", isTip=" + isTip + ", updateUrl=" + updateUrl + ", size=" + size + ", newVer="
                + newVer + ", newVerName=" + newVerName + ", md5=" + md5 + "}";
    }

}
