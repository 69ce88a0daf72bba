/*
 * Singleton that splits session data in two. The Login goes to one shared ArmStorage, and the User
 * goes to preferences as Gson JSON under a per-group key. saveLogin and clear each touch both.
 */
package com.huawei.hae.mcloud.bundle.base.login.model.storage;

import com.google.gson.Gson;
import com.huawei.hae.lark.mdm.ArmStorage;
import com.huawei.hae.mcloud.bundle.base.login.Login;
import com.huawei.hae.mcloud.bundle.base.login.model.User;
import com.huawei.hae.mcloud.bundle.base.util.SPUtils;
import com.huawei.hae.mcloud.bundle.base.util.StringUtils;

/**
 * 登录信息的入口：登录保存在ArmStorage（MDM共享区域和本地区域），只有一个账号，各业务线共用；
 * 用户信息按业务线（group，null为默认）保存在偏好存储中
 */
public class StorageManager {

    private static final StorageManager sInstance = new StorageManager();

    private final Storage mStorage = new ArmStorage();

    private StorageManager() {
    }

    public static StorageManager getInstance() {
        return sInstance;
    }

    public Login getLogin(String group) {
        return mStorage.getLogin();
    }

    public User getUser(String group) {
        String user = (String) SPUtils.get(userKey(group), "");
        // An empty stored string, which is the default when nothing was saved, yields null without
        // parsing.
        return StringUtils.isEmpty(user) ? null : new Gson().fromJson(user, User.class);
    }

    public void saveLogin(String group, Login login, User user, String dynamicPubKey) {
        // The login is written before the user, and the dynamic key is passed through to the store
        // unchanged.
        mStorage.saveLogin(login, dynamicPubKey);
        SPUtils.put(userKey(group), new Gson().toJson(user));
    }

    public void clear(String group) {
        mStorage.clear();
        SPUtils.remove(userKey(group));
    }

    /**
     * For example, group "abc" gives the key "user_abc".
     */
    private static String userKey(String group) {
        return "user_" + StringUtils.null2String(group);
    }
}
