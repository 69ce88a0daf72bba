/*
 * Top-level WeLink app-check result: status and msg describe the outcome, result carries the
 * version details, and version_status holds the derived upgrade state. toString embeds result's
 * own toString, and a null result prints as null.
 */
package com.huawei.hae.mcloud.bundle.base.upgrade.bean;

/**
 * WeLink检查版本信息返回对象{@link WeLinkAppVersion}
 */
public class WeLinkAppVersion {

    /** weLink应用返回结果 */
    public WeLinkAppVersionResult result;

    /** 结果状态 */
    public int status;

    /** 返回描述信息 */
    public String msg;

    /** 版本升级状态 */
    public int version_status;

    @Override
    public String toString() {
        return "{result=" + result + ", status=" + status + ", msg=" + msg + ", version_status=" + version_status
                + "}";
    }
}
