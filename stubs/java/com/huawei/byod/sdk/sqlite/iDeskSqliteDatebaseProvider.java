/*
 * Stand-in for the secure container's encrypted database; it has no members that are used.
 */
package com.huawei.byod.sdk.sqlite;

import android.content.Context;

import com.huawei.idesk.sdk.sqlite.ISqliteDatebase;
import com.huawei.idesk.sdk.sqlite.ISqliteDatebaseProvider;

public class iDeskSqliteDatebaseProvider implements ISqliteDatebaseProvider {
    @Override
    public ISqliteDatebase iSqliteDatebase(Context context) {
        return new ISqliteDatebase() {
        };
    }
}
