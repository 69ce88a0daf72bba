/*
 * Stand-in for the secure-access SDK's KeySpace, the key store that apps of one group share. Here it
 * really stores, in the SharedPreferences of the app that initialised the SDK (one file per group),
 * so it is shared by no other app. Before SDKContext.init it stores nothing.
 */
package com.huawei.anyoffice.sdk.keyspace;

import android.content.Context;
import android.content.SharedPreferences;

import com.huawei.anyoffice.sdk.SDKContext;

public class KeySpace {
    /** Stores the value (null removes it); false before SDK init or when the write fails. */
    public static boolean setGroupItem(String group, String key, String value) {
        SharedPreferences preferences = group(group);
        return preferences != null && preferences.edit().putString(key, value).commit();
    }

    /** The stored value, or null (also before SDK init). */
    public static String getGroupItem(String group, String key) {
        SharedPreferences preferences = group(group);
        return preferences == null ? null : preferences.getString(key, null);
    }

    private static SharedPreferences group(String group) {
        Context context = SDKContext.getInstance().getContext();
        return context == null ? null : context.getSharedPreferences("KeySpace_" + group, Context.MODE_PRIVATE);
    }
}
