/*
 * Plain value with three string fields and getters only.
 */
package com.huawei.hae.mcloud.bundle.base.login.model;

/**
 * 登录用户：工号、中文名和登录名
 */
public class User {

    /**
     * StorageManager saves users as Gson JSON keyed by these field names, so renaming a field
     * loses the users already stored.
     */
    private String uid;

    private String userCN;

    private String loginName;

    public User(String uid, String userCN, String loginName) {
        this.uid = uid;
        this.userCN = userCN;
        this.loginName = loginName;
    }

    public String getUid() {
        return uid;
    }

    public String getUserCN() {
        return userCN;
    }

    public String getLoginName() {
        return loginName;
    }
}
