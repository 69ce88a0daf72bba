/*
 * Bundle backed by a JavaScript folder: it always reports itself connected, immediately reports
 * result 0 to a non-null callback, and answers every invoke with the path of the bundle's service
 * script instead of running any method.
 */
package com.huawei.hae.mcloud.rt.mbus.access;

import android.content.Context;

import java.io.File;

public class JSBundle extends BaseBundle {

    private final Context mContext;

    private final String mBundlePath;

    private static final String MML_SERVICE_FILE_NAME = "mml_service.js";

    /**
     * The bundle name goes into the inherited mPath, while bundlePath is the folder used to build
     * the script path.
     */
    public JSBundle(Context context, String bundleName, String bundlePath) {
        super(bundleName);
        mContext = context;
        mBundlePath = bundlePath;
    }

    @Override
    public boolean isConnected() {
        return true;
    }

    @Override
    public void connect(Context context, CallbackEx<Void> callback) {
        if (callback != null) {
            callback.callResult(0, null);
        }
    }

    @Override
    public Object invoke(String methodName, Object... args) throws Exception {
        // Method name and arguments are ignored. Example: bundlePath "/data/b" on a "/" separator
        // gives "/data/b/Js/mml_service.js".
        return mBundlePath + File.separator + "Js/" + MML_SERVICE_FILE_NAME;
    }

    @Override
    public Object invoke(String methodName, Class<?>[] paramClass, Object... args) throws Exception {
        return mBundlePath + File.separator + "Js/" + MML_SERVICE_FILE_NAME;
    }

}
