/*
 * Per-plugin WeLink check result, filled by CheckPluginVersion.parseResult from one element of the
 * result array. Absent strings become empty, isTip becomes -1 and status 0. version_status is
 * mapped from status there and stays 0 for codes the mapping does not list. toString lists all ten
 * fields.
 */
package com.huawei.hae.mcloud.bundle.base.upgrade.bean;

/**
 * WeLink插件版本检查结果
 */
public class WeLinkPluginVersion {

    /**  更新提示标识，缺省为 -1 */
    public int isTip;

    /** 组件升级状态位 */
    public int status;

    /** 由 {@link #status} 换算出的版本状态 */
    public int version_status;

    /**  更新提示（中文)*/
    public String tipZH;

    /** 更新提示(英文) */
    public String tipEN;

    /** 更新地址  */
    public String updateUrl;

    /** 组件md5签名值 */
    public String md5;

    /** 安装包最新大小 */
    public String size;

    /**  组件最新版本 */
    public String newVer;

    /**  组件最新版本名  */
    public String newVerName;

    @Override
    public String toString() {
        return "{isTip=" + isTip + ", status=" + status + ", version_status=" + version_status + ", tipEN=" + tipEN
                + ", tipZH=" + tipZH + ", updateUrl=" + updateUrl + ", md5=" + md5 + ", size=" + size + ", newVer="
                + newVer + ", newVerName=" + newVerName + "}";
    }
}
