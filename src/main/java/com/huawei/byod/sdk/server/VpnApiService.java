/*
 * Exposes the VPN API by passing calls to the SDK's static services: SvnApiService for account,
 * certificate, IP and status callbacks, SDKContext for start-up, logging and language, LoginAgent
 * for app authentication and gateway login, and KeySpace for shared group storage. Callers first
 * run initWithoutLogin, which loads native libraries, initialises SDKContext and registers the
 * network-change callback. They then run initLoginSVN, which logs in to the gateway on port 443.
 * The SSO flag is static: the constructor restores it from the "system_preference" store, and a
 * login request writes it back there whenever it changes it. The network callback reads this flag,
 * together with the test-environment flag set during initialisation, to start or clear SSO.
 */
package com.huawei.byod.sdk.server;

import android.content.Context;

import com.huawei.anyoffice.sdk.SDKContext;
import com.huawei.anyoffice.sdk.keyspace.KeySpace;
import com.huawei.anyoffice.sdk.log.Log;
import com.huawei.anyoffice.sdk.login.LoginAgent;
import com.huawei.anyoffice.sdk.login.LoginParam;
import com.huawei.anyoffice.sdk.network.NetChangeCallback;
import com.huawei.anyoffice.sdk.network.NetStatusManager;
import com.huawei.anyoffice.sdk.ui.ISDKWebViewSSO;
import com.huawei.anyoffice.sdk.ui.SDKStrings;
import com.huawei.anyoffice.sdk.ui.SDKWebview;
import com.huawei.anyoffice.web.utils.RecordUtil;
import com.huawei.byod.sdk.mdm.manage.ByodManager;
import com.huawei.byod.sdk.sso.iDeskSSOUtils;
import com.huawei.byod.util.ClientConfig;
import com.huawei.byod.util.IdeskSDKLog;
import com.huawei.byod.util.OverallTools;
import com.huawei.byod.util.PreferenceUtil;
import com.huawei.idesk.mdm.IMDMCheck;
import com.huawei.idesk.sdk.IDeskService;
import com.huawei.idesk.sdk.server.IAPPLanguageChangedCallback;
import com.huawei.idesk.sdk.server.IDeskNetChangeCallback;
import com.huawei.idesk.sdk.server.IVpnApiService;
import com.huawei.idesk.sdk.server.IVpnCallBack;
import com.huawei.idesk.sdk.webview.IDeskCookie;
import com.huawei.svn.sdk.server.CertificateInfo;
import com.huawei.svn.sdk.server.SvnApiService;
import com.huawei.svn.sdk.server.SvnCallBack;

import java.net.InetSocketAddress;
import java.util.List;

public class VpnApiService implements IVpnApiService {

    String LOG_TAG = "VpnApiService";

    /**
     * Result of the most recent loginSync call, returned by initLoginSVN; being an instance field,
     * it is overwritten by each login on this object.
     */
    private int nRet;

    /**
     * Written by appInforReport on its background thread, then passed to both report calls there.
     */
    private boolean isRoot;

    private Context context;

    private boolean bLoginFinish = false;

    private List<IDeskCookie> iDeskCookies;

    /**
     * Static, so the login guard spans every instance in the process; volatile so the
     * unsynchronised resets are seen by other threads.
     */
    private static volatile boolean isLoginInProgress = false;

    /**
     * 设置是否进行SSO，false 不设置 ，true 设置 */
    private static boolean bIsSetSSO = false;

    /** SDK初始化相关 */
    private static boolean isSdkInitialized = false;

    /**
     * Set by each initWithoutLogin call and read later by the SSO webview callback and
     * SVNLoginSyncCB to choose the "test" argument.
     */
    private boolean bIsTestEnv = false;

    /**
     * Every new instance reloads the static SSO flag from the stored preference, replacing
     * whatever value another instance held in memory.
     */
    VpnApiService(Context context) {
        this.context = context;
        bIsSetSSO = PreferenceUtil.getInstance(context, "system_preference").getBoolean("bIsSetSSO", false);
    }

    public static boolean hasSetSSO() {
        return bIsSetSSO;
    }

    /**
     * 作用：登录成功后，返回的用户名 */
    @Override
    public String getAccountName() {
        return SvnApiService.getAccountName();
    }

    /**
     * 作用：返回证书情况 */
    @Override
    public CertificateInfo getCertificate(String username) {
        return SvnApiService.getCertificate(username);
    }

    @Override
    public String getIpAddress() {
        return SvnApiService.getIpAddress();
    }

    /**
     * 接口：不登录VPN接口服务 */
    @Override
    public int initWithoutLogin(String username, String passwd, String gateway, String strPackagePath) {
        // Same as the five-argument form with app authentication turned on.
        return initWithoutLogin(username, passwd, gateway, strPackagePath, true);
    }

    /**
     * 接口：不登录VPN接口服务 */
    @Override
    public int initWithoutLogin(final String userName, String password, String gateway, String strPackagePath, boolean doAppAuthen) {
        boolean bRet;
        int nResult = 0;

        /** SDK初始化相关 */
        try {
            // A failed load is only printed, so initialisation goes on and any missing library
            // shows up later inside the SDK calls.
            System.loadLibrary("Log4Android");
            System.loadLibrary("svnapi");
            System.loadLibrary("anyofficesdk");
            System.loadLibrary("jniapi");
            System.loadLibrary("tfcard");
        } catch (Exception | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }

        ClientConfig.FOLDPACKAGE = strPackagePath;

        // The default log path sits under the app's package name at level 4; calling setLogParam
        // first turns this default off, so a custom path is not overwritten here.
        if (ClientConfig.isUseDefaultLogParam) {
            SDKContext.getInstance().setLogParam("/mnt/sdcard/mdmsdk/log/" + context.getPackageName() + "/", 4);
            ClientConfig.FILELOGPATH = "/mnt/sdcard/mdmsdk/log/" + context.getPackageName() + "/";
        }

        IdeskSDKLog.d("initialization  start");
        /** 注册网络信息回调 */
        NetStatusManager.getInstance().setNetChangeCallback(SVNLoginSyncCB);

        // gateway must not be null because equalsIgnoreCase is called on it; any of these four
        // fixed addresses marks a test environment.
        if (gateway.equalsIgnoreCase("203.0.113.1") || gateway.equalsIgnoreCase("172.19.96.161")
                || gateway.equalsIgnoreCase("203.0.113.2") || gateway.equalsIgnoreCase("203.0.113.3")) {
            bIsTestEnv = true;
        } else {
            bIsTestEnv = false;
        }

        IdeskSDKLog.d("username   :  " + userName);
        // With a user name, SDKContext is initialised for that user and, when
        // IDeskService.isStartAcc() is true, the usage report runs on its own thread so init does
        // not wait for it; a null name uses the user-less init.
        if (userName != null) {
            try {
                if (IDeskService.isStartAcc()) {
                    Thread appInforThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            appInforReport(userName);
                        }
                    });
                    appInforThread.start();
                }
            } catch (Exception e) {
                IdeskSDKLog.e("appInforReport   :  " + e.getMessage());
            }
            bRet = SDKContext.getInstance().init(context, userName, strPackagePath);
        } else {
            bRet = SDKContext.getInstance().init(context, strPackagePath);
        }
        IdeskSDKLog.d("bRet  :  " + bRet);

        // Kept in a static field, so the last call's outcome holds for all instances.
        isSdkInitialized = bRet;
        if (bRet) {
            IdeskSDKLog.d("doAppAuthen  :  " + doAppAuthen);
            // Result codes: a failed SDK init gives -1; with doAppAuthen the code from
            // doAppAuthentication (gateway:443 as both addresses) is returned; without it nResult
            // stays 0 after records are initialised.
            if (doAppAuthen) {
                nResult = LoginAgent.getInstance()
                        .doAppAuthentication(new InetSocketAddress(gateway, 443),
                                new InetSocketAddress(gateway, 443));
                IdeskSDKLog.d("checking  :  " + nResult);
            } else {
                try {
                    RecordUtil.getInstance().initRecords(context
                            .getApplicationContext());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            nResult = -1;
        }

        return nResult;
    }

    /**
     * 作用：设置SVN日志回调方法 */
    @Override
    public void setCallBack(final IVpnCallBack vpnCallBack) {
        // Adapter that forwards both status and log events to vpnCallBack, which is captured here
        // and must be non-null when the SDK calls back.
        SvnCallBack callBack = new SvnCallBack() {
            @Override
            public void statusNotify(int iStatus, int iErrorCode) {
                vpnCallBack.statusNotify(iStatus, iErrorCode);
            }

            @Override
            public void writeLog(String strLog, int iLevel) {
                vpnCallBack.writeLog(strLog, iLevel);
            }
        };
        SvnApiService.setCallBack(callBack);
    }

    /**
     * 上传  应用使用数据已经查询  应用状态
     * @param userId 标示号*/
    private void appInforReport(String userId) {
        // Runs off the calling thread; the root check is done once and the same result is used for
        // both the data report and the state query.
        IMDMCheck mdmCheck = IDeskService.iDeskMDMCheck();
        isRoot = mdmCheck.isDeviceRoot();

        ByodManager.getInstance(context).reportData(userId, isRoot);

        ByodManager.getInstance(context).queryByodState(userId, isRoot);
    }

    /**
     * Same lookup as getNetStats.
     */
    private int getSVNNetStatus() {
        return NetStatusManager.getInstance().getNetStatus();
    }

    /**
     * 作用：SVN登入
     * @param username 用户名
     * @param passwd 用户密码
     * @param domain Internet地址
     * @return 登录结果 */
    @Override
    public int initLoginSVN(String username, String passwd, String domain) {
        // Defaults to SSO on and no explicit service type, so the package name is used.
        return initLoginSVN(username, passwd, domain, true, null);
    }

    /**
     * 作用：SVN登入
     * @param username 用户名
     * @param passwd 用户密码
     * @param domain Internet地址
     * @param isSetSSO 是否SSO
     * @return 登录结果 */
    @Override
    public int initLoginSVN(String username, String passwd, String domain, boolean isSetSSO) {
        return initLoginSVN(username, passwd, domain, isSetSSO, null);
    }

    /**
     * 作用：SVN登入
     * @param username 用户名
     * @param passwd 用户密码
     * @param domain Internet地址
     * @param isSetSSO 是否SSO
     * @param location 服务类型，为空时使用应用包名
     * @return 登录结果 */
    @Override
    public int initLoginSVN(String username, String passwd, String domain, boolean isSetSSO, String location) {
        // Process-wide guard: while one initLoginSVN call is inside loginSync, any other call
        // returns -999 at once. Both return paths below, and an exception from the login, clear
        // the flag again.
        synchronized (VpnApiService.class) {
            if (isLoginInProgress) {
                IdeskSDKLog.d("Login SVN is doing,no need to login again!");
                return -999;
            }

            isLoginInProgress = true;
        }
        // Only empty strings are rejected here, with -998; the guard is cleared first so later
        // calls are not blocked. A null value passes, since "".equalsIgnoreCase(null) is false.
        if ("".equalsIgnoreCase(username) || "".equalsIgnoreCase(passwd)
                || "".equalsIgnoreCase(domain)) {
            IdeskSDKLog.d("username or password or gateway is empty,Login SVN fail!");
            isLoginInProgress = false;
            return -998;
        }

        String gateway = domain;
        IdeskSDKLog.d("gateway  :  " + gateway);
        // The preference is written only on a change, e.g. stored false and isSetSSO true gives
        // one commit of true; repeated calls with the same value write nothing.
        if (isSetSSO) {
            if (isSetSSO != bIsSetSSO) {
                bIsSetSSO = true;
                PreferenceUtil.getInstance(context, "system_preference").commitBoolean("bIsSetSSO", bIsSetSSO);
            }

            // Registers the webview SSO hook; in the test environment it passes "test" instead of
            // the page URL.
            SDKWebview.setSSOCallback(new ISDKWebViewSSO() {
                @Override
                public void ssoCallback(String url) {
                    // 执行W3 SSO
                    if (bIsTestEnv) {
                        iDeskSSOUtils.w3LoginSSO(context, "test");
                    } else {
                        iDeskSSOUtils.w3LoginSSO(context, url);
                    }
                }

                @Override
                public boolean shouldExcuteCallback(String url) {
                    // 判断是否准备好执行。
                    return iDeskSSOUtils.w3SSOready();
                }
            }, 26L);
        } else {
            if (isSetSSO != bIsSetSSO) {
                bIsSetSSO = false;
                PreferenceUtil.getInstance(context,"system_preference").commitBoolean("bIsSetSSO", bIsSetSSO);
            }
        }

        LoginParam param = new LoginParam();

        // An empty location is treated like null, and the service type falls back to the package
        // name.
        if (location != null && !"".equals(location)) {
            param.setServiceType(location);
        } else {
            param.setServiceType(context.getPackageName());
        }
        param.setAppName(context.getPackageName());
        param.setLoginTitle("SvnSdkDemo");
        param.setAutoLoginType(LoginParam.AutoLoginType.auto_login_enable);
        param.setLoginBackground(true);

        // The finally block releases the guard even when loginSync throws, so an error does not
        // lock out every later login.
        try {
            param.setInternetAddress(new InetSocketAddress(gateway, 443));

            LoginParam.UserInfo info = param.new UserInfo();
            info.userName = username;
            info.password = passwd;
            param.setUserInfo(info);
            param.setUseSecureTransfer(true);
            nRet = LoginAgent.getInstance().loginSync(context, param);
        } finally {
            isLoginInProgress = false;
        }
        IdeskSDKLog.d("login back   :" + nRet);
        return nRet;
    }

    @Override
    public boolean svnLogout() {
        // Clears SSO state only and always returns true; no session call to the gateway is made
        // here.
        iDeskSSOUtils.w3ClearSSO();
        Log.d("SDK", "w3ClearSSO  已执行");
        return true;
    }

    @Override
    public int getNetStats() {
        return NetStatusManager.getInstance().getNetStatus();
    }

    @Override
    public List<IDeskCookie> getiDeskCookies() {
        return iDeskSSOUtils.getiDeskCookies();
    }

    @Override
    public void setNetWorkChangeCallback(IDeskNetChangeCallback callback) {
        // Stored statically and read by SVNLoginSyncCB, which forwards every network change to it
        // once initWithoutLogin has registered that callback.
        OverallTools.netChangeCallback = callback;
    }

    @Override
    public boolean iDesk_shareStorage_SetGroupItem(String groupname, String key, String value) {
        // Shared key-value storage is a direct pass-through to KeySpace by group and key.
        return KeySpace.setGroupItem(groupname, key, value);
    }

    @Override
    public String iDesk_shareStorage_GetGroupItem(String groupname, String key) {
        return KeySpace.getGroupItem(groupname, key);
    }

    @Override
    public boolean iDesk_init_resetUser(final String userName) {
        boolean ret = false;

        // A null or empty name only logs and returns false, with no reset and no report.
        if (userName != null && userName.length() > 0) {
            IdeskSDKLog.d("resetUser  useName :  " + userName);
            try {
                if (IDeskService.isStartAcc()) {
                    Thread appInforThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            appInforReport(userName);
                        }
                    });
                    appInforThread.start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            ret = SDKContext.getInstance().resetUser(userName);
        } else {
            Log.d("useName", "useName为null");
        }
        return ret;
    }

    @Override
    public void setLogParam(String path, int level) {
        // Also marks the default log parameters as unused, so a later initWithoutLogin keeps this
        // path.
        SDKContext.getInstance().setLogParam(path, level);
        ClientConfig.FILELOGPATH = path;

        ClientConfig.isUseDefaultLogParam = false;
    }

    @Override
    public void setLanguageType(String lang) {
        // Unknown codes, null included, fall back to simplified Chinese, the same as "zh".
        if ("en".equals(lang)) {
            SDKContext.getInstance().setLanguageType(SDKStrings.LANGUAGE_TYPE.LANGUAGE_TYPE_EN);
        } else if ("zh".equals(lang)) {
            SDKContext.getInstance().setLanguageType(SDKStrings.LANGUAGE_TYPE.LANGUAGE_TYPE_ZH_HANS);
        } else if ("zht".equals(lang)) {
            SDKContext.getInstance().setLanguageType(SDKStrings.LANGUAGE_TYPE.LANGUAGE_TYPE_ZH_HANT);
        } else {
            SDKContext.getInstance().setLanguageType(SDKStrings.LANGUAGE_TYPE.LANGUAGE_TYPE_ZH_HANS);
        }
    }

    @Override
    public void setAPPLanguageChangedCallback(IAPPLanguageChangedCallback callback) {
        // Kept in a static field of IDeskCallbacks, so one callback serves the whole process.
        IDeskCallbacks.appLanguageChangedCallback = callback;
    }

    /**
     * Registered by initWithoutLogin. It forwards each change first, then, if SSO is on, maps
     * newState as follows: 1 starts SSO login (with "test" or an empty URL), 2 leaves SSO as is,
     * and any other value clears it.
     */
    private NetChangeCallback SVNLoginSyncCB = new NetChangeCallback() {
        @Override
        public void onNetChanged(int oldState, int newState, int errorCode) {
            IdeskSDKLog.d(LOG_TAG, "onNetChanged [oldState:" + oldState
                    + ", newState:" + newState + ", errorCode:" + errorCode + "]");
            if (OverallTools.netChangeCallback != null) {
                OverallTools.netChangeCallback.onNetChanged(oldState,
                        newState, errorCode);
            }
            if (bIsSetSSO) {
                if (newState == 1) {
                    if (bIsTestEnv) {
                        iDeskSSOUtils.w3LoginSSO(context, "test");
                    } else {
                        iDeskSSOUtils.w3LoginSSO(context, "");
                    }
                } else if (newState != 2) {
                    iDeskSSOUtils.w3ClearSSO();
                }
            }
        }
    };
}
