/*
 * Each instance serves one step: the one-argument constructor feeds getVerifyCode and the
 * two-argument one feeds verify. Both post a percent-encoded form through Login.send with no group
 * and with a cookie required.
 */
package com.huawei.hae.mcloud.bundle.base.login;

import android.net.Uri;

import com.huawei.hae.mcloud.bundle.base.util.UrlUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 二次验证：向邮箱或手机发送验证码，再校验验证码。两者都在登录会话内（要求cookie），成功时回调会话的用户
 */
public class TwoFactor {

    private String emailOrTel;

    private String type;

    private String code;

    public TwoFactor(String emailOrTel) {
        this.emailOrTel = emailOrTel;
    }

    /**
     * @param type 验证码的发送方式
     * @param code 收到的验证码
     */
    public TwoFactor(String type, String code) {
        this.type = type;
        this.code = code;
    }

    public void getVerifyCode(LoginCallback callback) {
        Map<String, String> form = new HashMap<String, String>();
        form.put("emailOrTel", Uri.encode(emailOrTel));
        // A plain Reply stores nothing. On code 0 the callback gets a User parsed from this
        // service's own answer.
        Login.send(UrlUtils.twoFactorUrl(), Login.headers(null, true), form, callback, new Login.Reply());
    }

    public void verify(LoginCallback callback) {
        Map<String, String> form = new HashMap<String, String>();
        form.put("type", Uri.encode(type));
        form.put("code", Uri.encode(code));
        Login.send(UrlUtils.verifyTwoFactorUrl(), Login.headers(null, true), form, callback, new Login.Reply());
    }
}
