/*
 * Receives a login-service outcome: the user on success, otherwise an error code and message.
 */
package com.huawei.hae.mcloud.bundle.base.login;

import com.huawei.hae.mcloud.bundle.base.login.model.User;

/**
 * 登录、自动登录和二次验证的回调。调用方在主线程时回调在主线程，否则在调用线程上、在调用返回之前
 */
public interface LoginCallback {

    void onSuccess(User user);

    void onFailure(int errorCode, String errorMsg);
}
