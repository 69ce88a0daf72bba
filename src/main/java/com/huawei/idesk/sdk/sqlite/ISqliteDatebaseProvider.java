/*
 * One factory method returns the protected ISqliteDatebase for a Context.
 */
package com.huawei.idesk.sdk.sqlite;

import android.content.Context;

/**
 * 提供安全容器中的数据库。
 */
public interface ISqliteDatebaseProvider {
    ISqliteDatebase iSqliteDatebase(Context context);
}
