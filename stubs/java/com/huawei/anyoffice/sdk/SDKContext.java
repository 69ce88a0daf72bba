/*
 * Stand-in for the secure-access SDK's SDKContext (the SDK and its native libraries can't be had).
 * It keeps the context and the user that init, resetUser and the login give it, for the other
 * stand-ins to read; it opens no connection, writes no log of its own and shows no texts.
 */
package com.huawei.anyoffice.sdk;

import android.content.Context;

import com.huawei.anyoffice.sdk.ui.SDKStrings;

public class SDKContext {
    private static final SDKContext INSTANCE = new SDKContext();

    private Context context;
    private String userName;

    public static SDKContext getInstance() {
        return INSTANCE;
    }

    /** Initialises the SDK for a user (null: none); false without a context. */
    public synchronized boolean init(Context context, String userName, String workPath) {
        if (context == null) {
            return false;
        }
        this.context = context.getApplicationContext();
        this.userName = userName;
        return true;
    }

    public boolean init(Context context, String workPath) {
        return init(context, null, workPath);
    }

    /** Switches the SDK's user; false before init. */
    public synchronized boolean resetUser(String userName) {
        if (context == null) {
            return false;
        }
        this.userName = userName;
        return true;
    }

    /** The stand-in writes no log files, so the path and level are not used. */
    public void setLogParam(String path, int level) {
    }

    /** The stand-in shows no texts of its own, so the language is not used. */
    public void setLanguageType(SDKStrings.LANGUAGE_TYPE languageType) {
    }

    public synchronized Context getContext() {
        return context;
    }

    public synchronized String getUserName() {
        return userName;
    }
}
