/*
 * A ContentResolver whose constructor only passes the context to the base class; each provider
 * acquire, release and death hook it overrides throws AbstractMethodError, so any lookup that
 * reaches them fails at once.
 */
package com.huawei.hae.mcloud.rt.pluginloader;

import android.content.ContentResolver;
import android.content.Context;
import android.content.IContentProvider;

public class PluginContentResolver extends ContentResolver {
    public PluginContentResolver(Context context) {
        super(context);
    }

    /**
     * The hooks throw instead of returning null, so a failed lookup cannot be mistaken for a
     * missing provider.
     */
    protected IContentProvider acquireProvider(Context context, String name) {
        throw new AbstractMethodError();
    }

    protected IContentProvider acquireUnstableProvider(Context c, String auth) {
        throw new AbstractMethodError();
    }

    public boolean releaseProvider(IContentProvider icp) {
        throw new AbstractMethodError();
    }

    public boolean releaseUnstableProvider(IContentProvider icp) {
        throw new AbstractMethodError();
    }

    public void unstableProviderDied(IContentProvider icp) {
        throw new AbstractMethodError();
    }
}
