/*
 * Abstract store for one saved Login, with get, save and clear; StorageManager keeps a single
 * ArmStorage instance of it.
 */
package com.huawei.hae.mcloud.bundle.base.login.model.storage;

import com.huawei.hae.mcloud.bundle.base.login.Login;

/**
 * 登录信息的存储：自动登录时取出，登录成功后保存，退出时清除
 */
public abstract class Storage {

    /**
     * 保存的登录，没有时为null
     */
    public abstract Login getLogin();

    /**
     * @param dynamicPubKey 登录成功时服务端下发的动态公钥，用来加密要保存的密码
     */
    public abstract void saveLogin(Login login, String dynamicPubKey);

    public abstract void clear();
}
