/*
 * Public-field data holder for a W3 app-version check result. Values such as fileSize,
 * latestVersionCode, md5 and valid are held as strings, so any numeric parsing or comparison is
 * left to the caller. status, version_status and MS_LATEST_VERSION are ints. toString lists all
 * twelve fields under their declared names.
 */
package com.huawei.hae.mcloud.bundle.base.upgrade.bean;

/**
 * W3检查返回数据
 */
public class W3AppVersion {

    /** 服务器最新版本号 */
    public String latestVersion;

    /**  客户端的MD5 */
    public String clientMD5;

    /** 是否需要强制更新 */
    public String valid;

    /** 服务器最新版本名 */
    public String Versoin;

    /** 包大小 */
    public String fileSize;

    /** 版本更新信息 */
    public String LatestVerContent;

    /** 包md5 */
    public String md5;

    /** 版本升级状态 */
    public int version_status;

    /** 检查新版本结果是否返回成功 */
    public int MS_LATEST_VERSION;

    /** 服务器最新版本Code */
    public String latestVersionCode;

    /** 检查版本结果状态码 */
    public int status;

    /** 包下载地址 */
    public String updateUrl;

    @Override
    public String toString() {
        return "{latestVersion=" + latestVersion + ", clientMD5=" + clientMD5 + ", valid=" + valid + ", Versoin="
                + Versoin + ", fileSize=" + fileSize + ", LatestVerContent=" + LatestVerContent + ", md5=" + md5
                + ", version_status=" + version_status + ", MS_LATEST_VERSION=" + MS_LATEST_VERSION
                + ", latestVersionCode=" + latestVersionCode + ", status=" + status + ", updateUrl=" + updateUrl + "}";
    }
}
