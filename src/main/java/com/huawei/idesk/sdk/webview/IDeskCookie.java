/*
 * Immutable holder: the three strings are set once in the constructor and only read back through
 * getters. None of them is checked, so any may be null.
 */
package com.huawei.idesk.sdk.webview;

/**
 * 单点登录得到的一个Cookie：名称、值及其所属的网址。
 */
public class IDeskCookie {
    private final String name;
    private final String value;
    private final String url;

    public IDeskCookie(String name, String value, String url) {
        this.name = name;
        this.value = value;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getUrl() {
        return url;
    }
}
