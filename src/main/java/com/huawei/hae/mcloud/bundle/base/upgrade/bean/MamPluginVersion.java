/*
 * Per-plugin MAM check result, filled field by field by CheckPluginVersion.processMamResponse from
 * one element of the response array. Absent strings become empty, a missing status becomes 0, and
 * version_status is derived there from status rather than read from the server.
 */
package com.huawei.hae.mcloud.bundle.base.upgrade.bean;

/**
 * MAM插件版本检查结果
 */
public class MamPluginVersion {

    /** 组件id */
    public int bundleId;

    /** 版本描述（中文） */
    public String versionInfoZh;

    /** 版本描述（英文） */
    public String versionInfoEn;

    /**  版本更新日志（中文） */
    public String updateInfoZh;

    /** 版本更新日志（英文） */
    public String updateInfoEn;

    /**  应用更新包下载地址 */
    public String downLoadUrl;

    /** 服务端返回的版本状态标记 */
    public int status;

    /** 由 {@link #status} 换算出的版本状态，取值 101、102、103、104 */
    public int version_status;

    /**
     * Unlike MamAppVersion.toString, this one includes status.
     */
    @Override
    public String toString() {
        return "{bundleId=" + bundleId + ", status=" + status + ", versionInfoZh=" + versionInfoZh + ", version_status=" + version_status
                + ", versionInfoEn=" + versionInfoEn + ", updateInfoZh=" + updateInfoZh + ", updateInfoEn="
                + updateInfoEn + ", downLoadUrl=" + downLoadUrl + "}";
    }
}
