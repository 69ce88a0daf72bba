/*
 * Builds service URLs by appending fixed paths to AppUtils.getHostUrl(), and recognises login and
 * logout URLs by substring matching. The login, logout and both two-factor URLs pass through
 * convert2Https.
 */
package com.huawei.hae.mcloud.bundle.base.util;

/**
 * url处理助手
 *
 */
public class UrlUtils {
    /**
     * 私有构造方法
     */
    private UrlUtils() {

    }

    /**
     * 获取 登陆 url
     */
    public static String loginUrl() {
        String url = AppUtils.getHostUrl() + "/LoginAutoReg";
        return convert2Https(url);

    }

    /**
     * 获取 登出 url
     */
    public static String logoutUrl() {
        String url = AppUtils.getHostUrl() + "/Logout";
        return convert2Https(url);

    }

    /**
     * 获取二次验证 url
     */
    public static String twoFactorUrl() {
        String url = AppUtils.getHostUrl() + "/GetSF";
        return convert2Https(url);

    }

    /**
     * 获取验证2次验证 url
     */
    public static String verifyTwoFactorUrl() {
        String url = AppUtils.getHostUrl() + "/ConfirmSF";
        return convert2Https(url);
    }

    /**
     * 获取升级接口
     *
     */
    public static String upgradeUrl() {
        // Skips convert2Https, so it keeps whatever scheme the host URL has.
        return AppUtils.getHostUrl() + "/UnionStoreApi";
    }

    /**
     * 判断是否登陆url
     */
    public static boolean isLogin(String url) {
        // Matching is by substring anywhere in the URL, so any path containing "/mcloud/mag/Login"
        // matches, including the LoginAutoReg forms.
        return null != url && (url.contains("/mcloud/mag/LoginAutoReg")
                || url.contains("/mcloud/umag/LoginAutoReg")
                || url.contains("/mcloud/mag/Login")
                || url.contains("/mcloud/umag/Login"));
    }

    /**
     * 判断是否登出url
     */
    public static boolean isLogout(String url) {
        return null != url && (url.contains("/mcloud/mag/Logout")
                || url.contains("/mcloud/umag/Logout"));
    }

    private static String convert2Https(String url) {
        if (!url.startsWith("https:")) {
            url = url.replaceFirst("http:", "https:");
        }
        return url;
    }
}
