package com.huawei.idesk.sdk.sqlite;

/**
 * 安全容器中的数据库。
 */
public interface ISqliteDatebase {
}
