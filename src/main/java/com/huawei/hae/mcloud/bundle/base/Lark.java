/*
 * Static facade over the login, two-factor, download, upgrade-check and log-upload modules. init
 * must run first: it stores the application Context in AppUtils, where code such as MDMUtils reads
 * it back, starts MLog, and loads the Brotli native library. All other methods except getUser log
 * a start time, make at most a light check, and hand off to a module object along with any
 * callback. Only login and the download-family methods check their arguments. Each login-related
 * method has a group overload that binds the work to one business line; the no-group autoLogin and
 * getUser pass null as the group.
 */
package com.huawei.hae.mcloud.bundle.base;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hae.mcloud.bundle.base.download.Download;
import com.huawei.hae.mcloud.bundle.base.download.DownloadCallback;
import com.huawei.hae.mcloud.bundle.base.login.Login;
import com.huawei.hae.mcloud.bundle.base.login.LoginCallback;
import com.huawei.hae.mcloud.bundle.base.login.TwoFactor;
import com.huawei.hae.mcloud.bundle.base.login.model.User;
import com.huawei.hae.mcloud.bundle.base.login.model.storage.StorageManager;
import com.huawei.hae.mcloud.bundle.base.logupload.LogUpload;
import com.huawei.hae.mcloud.bundle.base.logupload.LogUploadCallback;
import com.huawei.hae.mcloud.bundle.base.upgrade.CheckAppVersion;
import com.huawei.hae.mcloud.bundle.base.upgrade.CheckPluginVersion;
import com.huawei.hae.mcloud.bundle.base.upgrade.callback.MamAppCallback;
import com.huawei.hae.mcloud.bundle.base.upgrade.callback.MamPluginCallback;
import com.huawei.hae.mcloud.bundle.base.upgrade.callback.W3AppCallback;
import com.huawei.hae.mcloud.bundle.base.upgrade.callback.WeLinkAppCallback;
import com.huawei.hae.mcloud.bundle.base.upgrade.callback.WeLinkPluginCallback;
import com.huawei.hae.mcloud.bundle.base.util.AppUtils;
import com.huawei.hae.mcloud.bundle.base.util.DateUtils;
import com.huawei.hae.mcloud.bundle.base.util.StringUtils;
import com.huawei.hae.mcloud.bundle.log.MLog;

import java.util.List;
import java.util.Map;

import org.meteogroup.jbrotli.libloader.BrotliLibraryLoader;

/**
 * Lark的入口类
 * 
 */
public class Lark {
    /**
     * The constructor is private because every member is static.
     */
    private Lark() {
        // do nothing
    }

    /**
     * Lark的初始化
     * 
     * @param context
     *            Context
     */
    public static void init(Context context) {
        // The Context is stored before anything else so that later code reading it through
        // AppUtils.getContext finds it set.
        AppUtils.setContext(context);
        MLog.init(context);

        // 加载Brotli
        BrotliLibraryLoader.load();
    }

    /**
     * 登录
     * 
     * @param userName
     *            用户名
     * @param password
     *            密码
     * @param loginCallback
     *            回调函数
     */
    public static void login(String userName, String password, LoginCallback loginCallback) {
        MLog.i("Login", "Login.login startTime:" + DateUtils.getCurrentTime());
        // When StringUtils.isEmpty reports the pair as empty, the failure code 11001 goes straight
        // to the callback on the caller's thread, and the end time is logged here because no Login
        // runs.
        if (StringUtils.isEmpty(userName, password)) {
            loginCallback.onFailure(11001, "UserName or password is empty");
            MLog.i("Login", "Login.login endTime:" + DateUtils.getCurrentTime());
        } else {
            // Each call builds a fresh Login from the credentials and the fixed arguments "0" and
            // false. The result arrives through loginCallback.
            new Login(userName, password, "0", false).login(loginCallback);
        }
    }

    /**
     * 自动登录
     * 
     * @param loginCallback
     *            回调函数
     */
    public static void autoLogin(LoginCallback loginCallback) {
        MLog.i("Login", "Login.autoLogin startTime:" + DateUtils.getCurrentTime());
        // A null group reads the default stored login. If nothing is stored, the callback gets
        // 11002 synchronously; otherwise that saved Login replays its login.
        Login login = StorageManager.getInstance().getLogin(null);
        if (login == null) {
            loginCallback.onFailure(11002, "You have not login.Please login!");
        } else {
            login.login(loginCallback);
        }
    }

    /**
     * 退出
     * 
     * @return 退出结果
     */
    public static boolean logout() {
        MLog.i("Login", "Login.logout startTime:" + DateUtils.getCurrentTime());
        // Always returns true; the outcome of Login.logout is not reflected in the result.
        new Login().logout();
        return true;
    }

    /**
     * 获取用户信息
     * 
     * @return 用户信息
     */
    public static User getUser() {
        // Passing null reads the user stored for the default group, as autoLogin does.
        return StorageManager.getInstance().getUser(null);
    }

    /**
     * 获取验证码
     * 
     * @param emailOrTel
     *            邮箱或手机号
     * @param getVerifyCodeCallback
     *            回调函数
     */
    public static void getVerifyCode(String emailOrTel, LoginCallback getVerifyCodeCallback) {
        MLog.i("Login", "Login.getVerifyCode startTime:" + DateUtils.getCurrentTime());
        // The one-argument TwoFactor requests a code; verify below builds it from type and code
        // instead.
        new TwoFactor(emailOrTel).getVerifyCode(getVerifyCodeCallback);
    }

    /**
     * 校验验证码
     * 
     * @param type
     * 类型
     * @param code
     * 验证码
     * @param verifyCallback
     * 回调函数
     */
    public static void verify(String type, String code, LoginCallback verifyCallback) {
        MLog.i("Login", "Login.verify startTime:" + DateUtils.getCurrentTime());
        // The result of the check is reported only through verifyCallback.
        new TwoFactor(type, code).verify(verifyCallback);
    }

    /**
     * 登录
     * 
     * @param group
     *            业务线
     * @param userName
     *            用户名
     * @param password
     *            密码
     * @param loginCallback
     *            回调函数
     */
    public static void login(String group, String userName, String password, LoginCallback loginCallback) {
        MLog.i("Login", "Login.login startTime:" + DateUtils.getCurrentTime());
        if (StringUtils.isEmpty(userName, password)) {
            loginCallback.onFailure(11001, "UserName or password is empty");
            MLog.i("Login", "Login.login endTime:" + DateUtils.getCurrentTime());
        } else {
            // Same as the two-argument login, except setGroup is applied to the new Login first;
            // it returns that Login, which allows the chained call.
            new Login(userName, password, "0", false).setGroup(group).login(loginCallback);
        }
    }

    /**
     * 自动登录
     * 
     * @param group
     *            业务线
     * @param loginCallback
     *            回调函数
     */
    public static void autoLogin(String group, LoginCallback loginCallback) {
        MLog.i("Login", "Login.autoLogin startTime:" + DateUtils.getCurrentTime());
        // Looks up the login stored under this group. The group is then set again on the loaded
        // object before replaying its login.
        Login login = StorageManager.getInstance().getLogin(group);
        if (login == null) {
            loginCallback.onFailure(11002, "You have not login.Please login!");
        } else {
            login.setGroup(group).login(loginCallback);
        }
    }

    /**
     * 退出
     * 
     * @param group
     *            业务线
     * @return 退出结果
     */
    public static boolean logout(String group) {
        MLog.i("Login", "Login.logout startTime:" + DateUtils.getCurrentTime());
        // Logs out only the given group's session and, as with logout(), always reports true.
        new Login().setGroup(group).logout();
        return true;
    }

    /**
     * 获取用户信息
     * 
     * @param group
     *            业务线
     * @return 用户信息
     */
    public static User getUser(String group) {
        // Reads the user stored under this group.
        return StorageManager.getInstance().getUser(group);
    }

    /**
     * 下载入口方法
     * 
     * @param url
     *            下载地址
     * @param callback
     *            下载回调
     */
    public static String download(String url, Map<String, Object> params, DownloadCallback callback) {
        // An empty url and a null callback are each reported through AppUtils.illegalArgument
        // before logging. The method returns whatever string Download.getInstance().download
        // returns.
        if (StringUtils.isEmpty(url)) {
            AppUtils.illegalArgument("The params of url can not be null");
        }
        if (callback == null) {
            AppUtils.illegalArgument("The params of callback can not be null");
        }
        MLog.i("Download", AppUtils.buildStart(Lark.class, "download", url, params));
        return Download.getInstance().download(url, params, callback);
    }

    /**
     * 取消下载入口方法
     * 
     */
    public static void cancel(String taskId) {
        // An empty taskId is reported through AppUtils.illegalArgument before the Download
        // singleton is asked to cancel that task.
        if (TextUtils.isEmpty(taskId)) {
            AppUtils.illegalArgument("The params of url can not be null");
        }
        MLog.i("Download", AppUtils.buildStart(Lark.class, "cancel", taskId));
        Download.getInstance().cancel(taskId);
    }

    /**
     * 暂停下载入口方法
     * 
     */
    public static void pause(String taskId) {
        // Same check as cancel; the task is then passed to Download.pause.
        if (TextUtils.isEmpty(taskId)) {
            AppUtils.illegalArgument("The params of url can not be null");
        }
        MLog.i("Download", AppUtils.buildStart(Lark.class, "pause", taskId));
        Download.getInstance().pause(taskId);
    }

    /**
     * 恢复下载入口方法
     * 
     * @param callback
     *            下载回调
     */
    public static void resume(String taskId, DownloadCallback callback) {
        // resume also requires a callback because the resumed task reports through the one passed
        // here.
        if (StringUtils.isEmpty(taskId)) {
            AppUtils.illegalArgument("The params of url can not be null");
        }
        if (callback == null) {
            AppUtils.illegalArgument("The params of callback can not be null");
        }
        MLog.i("Download", AppUtils.buildStart(Lark.class, "resume", taskId));
        Download.getInstance().resume(taskId, callback);
    }

    /**
     * 升级W3应用
     * 
     * @param appName
     *            应用名
     * @param appVersion
     *            客户端版本
     * @param client
     *            客户端
     * @param device
     *            设备
     * @param lang
     *            当前系统语言
     * @param appCallback
     *            回调函数
     */
    public static void checkW3AppVersion(String appName, String appVersion, String client, String device,
            String lang, W3AppCallback appCallback) {
        MLog.i("Upgrade", "Upgrade.checkW3AppVersion startTime:" + DateUtils.getCurrentTime());
        // A new CheckAppVersion is built per call. Only the W3 check also takes a client argument.
        new CheckAppVersion().checkW3AppVersion(appName, appVersion, client, device, lang, appCallback);
    }

    /**
     * 升级MAM应用
     * 
     * @param appName
     *            应用名
     * @param appVersion
     *            客户端版本
     * @param device
     *            设备
     * @param lang
     *            当前系统语言
     * @param appCallback
     *            回调函数
     */
    public static void checkMamAppVersion(String appName, String appVersion, String device, String lang,
            MamAppCallback appCallback) {
        MLog.i("Upgrade", "Upgrade.checkMamAppVersion startTime:" + DateUtils.getCurrentTime());
        // The MAM check has the same shape as the W3 one without client.
        new CheckAppVersion().checkMamAppVersion(appName, appVersion, device, lang, appCallback);
    }

    /**
     * 升级WeLink应用
     * 
     * @param appName
     *            应用名
     * @param appVersion
     *            客户端版本
     * @param device
     *            设备
     * @param lang
     *            当前系统语言
     * @param appCallback
     *            回调函数
     */
    public static void checkWeLinkAppVersion(String appName, String appVersion, String device, String lang,
            WeLinkAppCallback appCallback) {
        MLog.i("Upgrade", "Upgrade.checkWeLinkAppVersion startTime:" + DateUtils.getCurrentTime());
        // The WeLink app check takes the same arguments as the MAM one and calls
        // checkWeLinkAppVersion on a new CheckAppVersion.
        new CheckAppVersion().checkWeLinkAppVersion(appName, appVersion, device, lang, appCallback);
    }

    /**
     * 升级MAM插件
     * 
     * @param appName
     *            应用名
     * @param appVersion
     *            客户端版本
     * @param pluginList
     *            客户端插件版本
     * @param device
     *            设备
     * @param lang
     *            当前系统语言
     * @param pluginCallback
     *            回调函数
     */
    public static void checkMamPluginVersion(String appName, String appVersion,
            List<Map<String, String>> pluginList, String device, String lang,
            MamPluginCallback pluginCallback) {
        MLog.i("Upgrade", "Upgrade.checkWeLinkAppVersion startTime:" + DateUtils.getCurrentTime());
        // pluginList is a list of string maps giving the installed plugin versions, passed
        // unchanged to a new CheckPluginVersion.
        new CheckPluginVersion().checkMamPluginVersion(appName, appVersion, pluginList, device, lang,
                pluginCallback);
    }

    /**
     * 升级WeLink插件
     * 
     * @param appName
     *            应用名
     * @param appVersion
     *            客户端版本
     * @param pluginList
     *            客户端插件版本
     * @param device
     *            设备
     * @param lang
     *            当前系统语言
     * @param pluginCallback
     *            回调函数
     */
    public static void checkWeLinkPluginVersion(String appName, String appVersion,
            List<Map<String, String>> pluginList, String device, String lang,
            WeLinkPluginCallback pluginCallback) {
        MLog.i("Upgrade", "Upgrade.checkWeLinkAppVersion startTime:" + DateUtils.getCurrentTime());
        // Same inputs as the MAM plugin check, routed to checkWeLinkPluginVersion.
        new CheckPluginVersion().checkWeLinkPluginVersion(appName, appVersion, pluginList, device, lang,
                pluginCallback);
    }

    /**
     * 上传Log
     * 
     * @param date
     *            日期
     * @param logUploadCallback
     *            回调函数
     */
    public static void uploadLog(String date, LogUploadCallback logUploadCallback) {
        MLog.i("LogUpload", "LogUpload.upload startTime:" + DateUtils.getCurrentTime());
        // The date and callback go into the LogUpload constructor, and upload() takes no
        // arguments.
        new LogUpload(date, logUploadCallback).upload();
    }
}
