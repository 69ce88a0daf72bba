/*
 * Builds server endpoint URLs by appending a fixed path to a host chosen by build flavor.
 */
package com.huawei.ccpuploader.common;

import com.huawei.ccpuploader.BuildConfig;

/**
 * 用于管理域名
 */
public class UrlServices {

    // 根据打包渠道切换正式、测试环境
    static boolean IS_PRO = BuildConfig.FLAVOR.equals("pro");

    /**
     * IS_PRO is read once, when the class loads, from BuildConfig.FLAVOR. "pro" selects the
     * production host, and any other flavor selects the test host. The host has no trailing slash;
     * each path below supplies its own.
     */
    private static String getHost() {
        if (IS_PRO) {
            // 正式生产环境
            return "https://prod.example/mcloud/umag/ProxyForText/appupload_pro_cn";
        } else {
            // 测试环境
            return "http://test.example/ccpgw/msa/appupload/retail__ccp__ccpc-appupload/appupload/services";
        }
    }

    // 上传接口
    public static String getUploadUrl() {
        // Every getter builds a new string on each call from the host plus its own path.
        return getHost() + "/upload";
    }

    // 更新二维码状态
    public static String getQueryQrcodeStatusUrl() {
        return getHost() + "/qr/qrService/updateQrcodeStatus";
    }

    // 获取业务信息
    public static String getQueryAppBaseInfoUrl() {
        return getHost() + "/config/basedata/queryAppBaseInfo";
    }

    // 查询二维码过期状态
    public static String getQueryExpiredStatusUrl() {
        return getHost() + "/qr/qrService/queryExpiredStatus";
    }

    // 上传照片完成后通知server
    public static String getSaveUploadResultInfoUrl() {
        return getHost() + "/upd/updService/saveUploadResultInfo";
    }
    // 下载上传相关配置信息
    public static String getQueryUploadCfgAuthUrl() {
        return getHost() + "/config/uploadConfig/queryUploadCofgAuth";
    }

}
