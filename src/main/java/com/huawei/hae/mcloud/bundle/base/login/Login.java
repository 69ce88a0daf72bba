/*
 * Sends login and logout requests to the login service, and through send and Reply also the
 * two-factor ones. send runs the request on a pooled worker or inline, depending on the calling
 * thread. Reply.post turns the JSON answer into code, message and user, and the callback is then
 * dispatched from those fields. Reply.onReply lets login store the result code and the session on
 * the request thread before any callback runs.
 */
package com.huawei.hae.mcloud.bundle.base.login;

import android.net.Uri;
import android.os.Looper;

import com.huawei.hae.mcloud.bundle.base.login.model.User;
import com.huawei.hae.mcloud.bundle.base.login.model.storage.StorageManager;
import com.huawei.hae.mcloud.bundle.base.network.Dispatcher;
import com.huawei.hae.mcloud.bundle.base.network.Network;
import com.huawei.hae.mcloud.bundle.base.network.NetworkConstants;
import com.huawei.hae.mcloud.bundle.base.network.NetworkResponse;
import com.huawei.hae.mcloud.bundle.base.network.callback.NetworkCallback;
import com.huawei.hae.mcloud.bundle.base.util.CookieUtils;
import com.huawei.hae.mcloud.bundle.base.util.EncryptUtils;
import com.huawei.hae.mcloud.bundle.base.util.NetUtils;
import com.huawei.hae.mcloud.bundle.base.util.SPUtils;
import com.huawei.hae.mcloud.bundle.base.util.StringUtils;
import com.huawei.hae.mcloud.bundle.base.util.UrlUtils;
import com.huawei.hae.mcloud.bundle.log.MLog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录会话：登录（保存会话cookie、登录信息和用户）和退出。
 *
 * pubKeyFlag为"0"时password是明文，发送前用默认公钥RSA加密；为"1"时password是已经用服务端动态公钥
 * 加密过的密码（ArmStorage保存的），原样发送。服务端的应答是JSON：code为0时成功，带用户信息和
 * dynamicPubKey，否则code是错误码（1103密码错误，1105账号不存在，1120账号锁定）
 */
public class Login {

    private static final String TAG = "Login";

    /**
     * Used only when send is called on the main thread, so that thread never blocks on the
     * network.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private String userName;

    private String password;

    private String pubKeyFlag;

    private boolean fromMdm;

    private String group;

    public Login() {
    }

    public Login(String userName, String password, String pubKeyFlag, boolean fromMdm) {
        this.userName = userName;
        this.password = password;
        this.pubKeyFlag = pubKeyFlag;
        this.fromMdm = fromMdm;
    }

    public Login setGroup(String group) {
        this.group = group;
        return this;
    }

    public boolean isFromMdm() {
        return fromMdm;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public String getPubKeyFlag() {
        return pubKeyFlag;
    }

    /**
     * 登录。会话cookie由CookieInterceptor按group保存；成功后登录信息和用户经StorageManager保存。
     * 服务端的码记为loginCode（CookieInterceptor读到1103时不再自动登录）
     */
    public void login(LoginCallback callback) {
        Map<String, String> form = new HashMap<String, String>();
        form.put("userName", Uri.encode(userName));
        // 表单值按已编码的发送，encryptAndURLEncoder的结果正是URL编码后的密文
        form.put("password", "0".equals(pubKeyFlag)
                ? EncryptUtils.encryptAndURLEncoder(EncryptUtils.getDefPubKey(), password) : password);
        // Only the exact flag "0" triggers the encryption above; any other value, null included,
        // sends the password as given. The flag itself is sent unencoded.
        form.put("pubKeyFlag", pubKeyFlag);
        // Reply here is an anonymous subclass; its onReply reads the code and user fields that
        // post has just parsed.
        send(UrlUtils.loginUrl(), headers(group, false), form, callback, new Reply() {
            @Override
            void onReply(JSONObject json) {
                // Stored for every parsed answer, success or not. A reply {"code":1103} leaves
                // loginCode 1103 and saves nothing else, while network or HTTP failures never
                // reach onReply and keep the old value.
                SPUtils.put("loginCode", code);
                if (code == 0) {
                    // post built user just before calling onReply, from the uid, userCN and
                    // loginName of the same answer.
                    StorageManager.getInstance().saveLogin(group, Login.this, user, json.optString("dynamicPubKey"));
                }
            }
        });
    }

    /**
     * 退出：清除本地的cookie、登录信息和用户，并带着原来的cookie通知服务端结束会话（不等待结果）
     */
    public void logout() {
        String url = UrlUtils.logoutUrl();
        Map<String, String> headers = headers(group, false);
        // The cookie must be read before removeAllCookie below runs, so the header still holds the
        // session being ended.
        headers.put(NetworkConstants.COOKIE, StringUtils.null2String(CookieUtils.getCookie(url, group)));
        // Sent without a callback, so local state is cleared right away whatever the server
        // answers.
        Network.post(url, headers, (String) null, (NetworkCallback) null);
        CookieUtils.removeAllCookie(group);
        StorageManager.getInstance().clear(group);
    }

    /**
     * Shared with TwoFactor: login passes false, and the in-session two-factor calls pass true.
     */
    static Map<String, String> headers(String group, boolean needCookie) {
        Map<String, String> headers = new HashMap<String, String>();
        // 登录前没有cookie，登录请求不要求cookie
        headers.put(NetworkConstants.HEADER_NEED_COOKIE, String.valueOf(needCookie));
        if (StringUtils.isNotEmpty(group)) {
            headers.put(NetworkConstants.HEADER_GROUP, group);
        }
        return headers;
    }

    /**
     * 发送登录服务的表单请求并回调。在主线程调用时，请求在工作线程执行，回调回到主线程；否则请求和回调
     * 都在调用线程上，在返回之前完成，所以CookieInterceptor在网络线程上等待自动登录时不需要别的线程
     */
    static void send(final String url, final Map<String, String> headers, final Map<String, String> form,
            final LoginCallback callback, final Reply reply) {
        // This decides where the request runs and, through Dispatcher, where the callback runs.
        final boolean mainThread = Looper.myLooper() == Looper.getMainLooper();
        Runnable request = new Runnable() {
            @Override
            public void run() {
                reply.post(url, headers, form);
                // When mainThread is true this runs on an executor thread and posts the callback
                // to the main thread; otherwise the callback runs inline before send returns.
                Dispatcher.get().execute(mainThread, new Runnable() {
                    @Override
                    public void run() {
                        // Every nonzero code, including network and parse failures, goes to
                        // onFailure with the stored message.
                        if (reply.code == 0) {
                            callback.onSuccess(reply.user);
                        } else {
                            callback.onFailure(reply.code, reply.message);
                        }
                    }
                });
            }
        };
        if (mainThread) {
            EXECUTOR.execute(request);
        } else {
            request.run();
        }
    }

    /**
     * 登录服务的应答：code为0时带用户，否则带错误信息；无网络为10001，请求失败为HTTP码或-1
     */
    static class Reply {
        int code;

        String message;

        User user;

        void post(String url, Map<String, String> headers, Map<String, String> form) {
            if (!NetUtils.isAvailableNetwork()) {
                code = NetworkConstants.CODE_NO_NETWORK;
                message = NetworkConstants.MESSAGE_NO_NETWORK;
                return;
            }
            NetworkResponse<String> response = Network.post(url, headers, form);
            // No result means a non-2xx answer or a failed request. The code is then the HTTP
            // code, or the default when no response came.
            if (response.result == null) {
                code = response.code;
                message = response.exception == null ? null : response.exception.getMessage();
                return;
            }
            try {
                JSONObject json = new JSONObject(response.result);
                // getInt throws when code is missing or not numeric, and the catch turns that into
                // the default code with the parse message.
                code = json.getInt("code");
                message = json.optString("message");
                if (code == 0) {
                    user = new User(json.optString("uid"), json.optString("userCN"), json.optString("loginName"));
                }
                onReply(json);
            } catch (JSONException e) {
                MLog.w(TAG, "", e);
                code = NetworkConstants.DEFAULT_RESPONSE_CODE;
                message = e.getMessage();
            }
        }

        /**
         * 在发送请求的线程上处理成功解析的应答
         */
        void onReply(JSONObject json) {
        }
    }
}
