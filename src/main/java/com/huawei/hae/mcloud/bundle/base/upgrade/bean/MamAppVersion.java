/*
 * Public-field data holder for a MAM app-version check result, filled directly by whatever parses
 * the response. version_status is a separate field from status, and toString lists every field
 * except status.
 */
package com.huawei.hae.mcloud.bundle.base.upgrade.bean;

/**
 * 检查版本返回数据
 */
public class MamAppVersion {

    /** 组件id */
    public int bundleId;

    /** 版本描述（中文） */
    public String versionInfoZh;

    /** 版本描述（英文） */
    public String versionInfoEn;

    /** 版本更新日志（中文）*/
    public String updateInfoZh;

    /** 版本更新日志（英文）*/
    public String updateInfoEn;

    /** 应用更新包下载地址 */
    public String downLoadUrl;

    /** 此客户端版本与服务端最新版本间的状态标记 */
    public int status;

    /** 版本升级状态 */
    public int version_status;

    @Override
    public String toString() {
        return "{bundleId=" + bundleId + ", versionInfoZh=" + versionInfoZh + ", version_status=" + version_status
                + ", versionInfoEn=" + versionInfoEn + ", updateInfoZh=" + updateInfoZh + ", updateInfoEn="
                + updateInfoEn + ", downLoadUrl=" + downLoadUrl + "}";
    }
}
