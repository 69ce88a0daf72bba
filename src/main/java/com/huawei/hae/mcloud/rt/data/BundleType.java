/*
 * Maps each bundle kind to a fixed index and an address prefix. fromUri returns the first kind
 * whose prefix starts the given address. fromPackageInfo reads a prefix from the package's
 * meta-data, resolves it through fromUri and falls back to INTERNAL.
 */
package com.huawei.hae.mcloud.rt.data;

import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.huawei.hae.mcloud.rt.utils.Constants;

/**
 * bundle 的种类。bundle 在清单的 meta-data com.huawei.hae.mcloud.BUNDLE_TYPE 中写前缀（如 locallib），
 * 缺省为应用内插件；MBus 按前缀作为 bundle 地址的 scheme 创建对应的连接。
 */
public enum BundleType {
    /** 应用内插件 */
    INTERNAL(0, Constants.INTERNAL_BUNDLE_PERFIX),
    /** 另行安装的应用 */
    EXTERNAL(1, Constants.EXTERNAL_BUNDLE_PERFIX),
    /** 代码库 */
    LIB(2, Constants.LIB_BUNDLE_PERFIX),
    /** 宿主内置 */
    STATIC(3, Constants.STATIC_BUNDLE_PERFIX),
    /** 经代理服务转发 */
    PROXY(4, Constants.PROXY_BUNDLE_PERFIX),
    /** JS 服务 */
    JS(5, Constants.JS_BUNDLE_PERFIX);

    private final int mIndex;
    private final String mPrefix;

    BundleType(int index, String prefix) {
        mIndex = index;
        mPrefix = prefix;
    }

    public int getIndex() {
        return mIndex;
    }

    public String getPrefix() {
        return mPrefix;
    }

    /**
     * 按 bundle 地址的开头判断种类，都不匹配时返回null（网络地址）
     */
    public static BundleType fromUri(String uri) {
        // Kinds are tested in declaration order, so if one prefix began another, the kind declared
        // earlier would win. A null uri throws NullPointerException here.
        for (BundleType type : values()) {
            if (uri.startsWith(type.mPrefix)) {
                return type;
            }
        }
        return null;
    }

    public static BundleType fromPackageInfo(PackageInfo packageInfo) {
        Bundle metaData = packageInfo.applicationInfo != null ? packageInfo.applicationInfo.metaData : null;
        String prefix = metaData != null ? metaData.getString(Constants.MCLOUD_BUNDLE_TYPE) : null;
        // A missing applicationInfo, missing meta-data, missing key or unrecognised prefix all end
        // in INTERNAL, so this method never returns null.
        BundleType type = prefix != null ? fromUri(prefix) : null;
        return type != null ? type : INTERNAL;
    }
}
