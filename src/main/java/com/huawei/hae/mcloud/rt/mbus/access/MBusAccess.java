/*
 * Resolves a service alias to a bundle connection and calls a named method on it synchronously.
 * getBundle refuses aliases whose bundle is exiting, then returns the cached connection from
 * mBundles or builds one with createBundle, which picks the bundle class from the address prefix.
 * callServiceSync connects the bundle through the latch-based connect when needed and then invokes
 * the method. init must run before any other call because every path reads mRunTime, and it
 * empties the cache so later calls build fresh connections against the new runtime.
 */
package com.huawei.hae.mcloud.rt.mbus.access;

import android.content.Context;
import android.net.Uri;

import com.huawei.hae.mcloud.bundle.logbundle.utils.LogTools;
import com.huawei.hae.mcloud.rt.MCloudRunTime;
import com.huawei.hae.mcloud.rt.data.BundleType;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 按服务别名调用 bundle 的服务。
 * <p>
 * 别名的地址先查 GlobalDataManager 中登记的原始地址，再查已安装的 bundle（地址为种类前缀加 apk 路径，另行安装的应用为
 * 前缀加包名），都没有时视为宿主内置 bundle。地址的前缀决定连接方式：localapp 应用内插件，remoteapp 另一应用，
 * locallib 代码库（主类写在 bundle 清单中以别名为名的 meta-data 里），staticapp 内置，proxyapp 代理，jsapp JS，
 * 其余为网络地址。
 */
public class MBusAccess {
    private static final String TAG = "MBusAccess";

    /**
     * Upper bound on how long connect blocks for the bundle's callback; if it runs out, the result
     * code is still -3 and the call fails with that code.
     */
    private static final long CONNECT_TIMEOUT_SECONDS = 30;

    private static final MBusAccess sInstance = new MBusAccess();

    private MCloudRunTime mRunTime;

    /**
     * Connections keyed by alias. getBundle does its get-then-put while holding this map's own
     * lock, so two threads asking for the same alias end up with one shared instance.
     */
    private final Map<String, BaseBundle> mBundles = Collections.synchronizedMap(new HashMap<String, BaseBundle>());

    private MBusAccess() {
    }

    public static MBusAccess getInstance() {
        return sInstance;
    }

    /**
     * 由运行时启动时调用，丢弃先前的连接
     */
    public void init(MCloudRunTime runTime) {
        mRunTime = runTime;
        // Cached connections are only dropped here, not disconnected, so each alias is rebuilt on
        // its next use.
        mBundles.clear();
    }

    /**
     * 连接（必要时加载）bundle 并同步调用其服务方法。不要在主线程调用需绑定服务的 bundle。
     */
    public Object callServiceSync(String serviceAlias, String method, Object... args) throws BusAccessException {
        BaseBundle bundle = getBundle(serviceAlias);
        // isConnected is checked on every call, so a bundle that lost its connection is
        // reconnected before the method is invoked.
        if (!bundle.isConnected()) {
            connect(serviceAlias, bundle);
        }
        try {
            return bundle.invoke(method, args);
        } catch (BusAccessException e) {
            throw e;
        } catch (Exception e) {
            throw new BusAccessException(-201, "failed to invoke " + serviceAlias + "." + method, e);
        }
    }

    /**
     * 在后台预先连接 bundle，失败只记日志
     */
    public void preLoadBundle(final String serviceAlias) {
        try {
            // Unlike callServiceSync this does not wait: the callback only logs the result code.
            // An exiting or invalid bundle makes getBundle throw, and that is logged instead of
            // thrown.
            getBundle(serviceAlias).connect(mRunTime.getAndroidContext(), new CallbackEx<Void>() {
                @Override
                public void callResult(int resultCode, Void result) {
                    LogTools.getInstance().d(TAG, "preload " + serviceAlias + " result: " + resultCode);
                }
            });
        } catch (BusAccessException e) {
            LogTools.getInstance().e(TAG, "preload " + serviceAlias + " failed", e);
        }
    }

    /**
     * 断开并丢弃该别名的连接，下次调用时重新创建
     */
    public void removeBundle(String serviceAlias) {
        BaseBundle bundle = mBundles.remove(serviceAlias);
        // Only RemoteAppBundle connections get an explicit disconnect; other bundle types are
        // simply dropped from the cache.
        if (bundle instanceof RemoteAppBundle) {
            ((RemoteAppBundle) bundle).disConnect();
        }
    }

    private void connect(String serviceAlias, BaseBundle bundle) throws BusAccessException {
        // The one-element array lets the anonymous callback hand back its code. It keeps -3 when
        // the callback does not run within the timeout or the wait is interrupted, so both cases
        // end in a BusAccessException with code -3.
        final int[] resultCode = {-3};
        final CountDownLatch latch = new CountDownLatch(1);
        bundle.connect(mRunTime.getAndroidContext(), new CallbackEx<Void>() {
            @Override
            public void callResult(int code, Void result) {
                resultCode[0] = code;
                latch.countDown();
            }
        });
        try {
            latch.await(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag for callers further up; the check below still reports
            // failure unless the callback had already stored 0.
            Thread.currentThread().interrupt();
        }
        // Zero is the only success code; any other code reported by the bundle becomes the
        // exception's code.
        if (resultCode[0] != 0) {
            throw new BusAccessException(resultCode[0], "failed to connect bundle: " + serviceAlias);
        }
    }

    private BaseBundle getBundle(String serviceAlias) throws BusAccessException {
        // This check runs before the cache lookup, so even an already cached connection is refused
        // with -101 while its bundle is exiting.
        if (mRunTime.getGlobalDataManager().containsExitingBundles(new String[] {serviceAlias})) {
            throw new BusAccessException(-101, "bundle is exiting: " + serviceAlias);
        }
        synchronized (mBundles) {
            BaseBundle bundle = mBundles.get(serviceAlias);
            if (bundle == null) {
                bundle = createBundle(serviceAlias);
                // An invalid bundle is never put in the cache, so the next call for the same alias
                // runs createBundle again.
                if (!bundle.isValidate()) {
                    throw new BusAccessException(-100, "bundle is not valid: " + serviceAlias);
                }
                mBundles.put(serviceAlias, bundle);
            }
            return bundle;
        }
    }

    private BaseBundle createBundle(String serviceAlias) throws BusAccessException {
        com.huawei.hae.mcloud.rt.data.BaseBundle installed;
        try {
            // Blocks until the installed-bundle cache is ready, so that getBundleByAlias does not
            // miss a bundle that is still being loaded; an interrupt becomes code -3.
            mRunTime.getBundleDataManager().waitForBundlesCacheReady();
            installed = mRunTime.getBundleDataManager().getBundleByAlias(serviceAlias);
        } catch (InterruptedException e) {
            throw new BusAccessException(-3, "interrupted while waiting for the bundle cache", e);
        }
        Uri uri = mRunTime.getGlobalDataManager().getRawBundleUri(serviceAlias);
        // A raw address registered in the global data wins; the installed bundle only supplies an
        // address when no raw one exists. That address uses the package name for EXTERNAL bundles
        // and the local apk path for all other types.
        if (uri == null && installed != null) {
            BundleType type = BundleType.fromPackageInfo(installed.getPackageInfo());
            uri = Uri.parse(type.getPrefix() + "://" + (type == BundleType.EXTERNAL ? installed.getPackageName()
                    : installed.getBundleLocalPath()));
        }
        // With neither a raw nor an installed address, the alias itself is used under the static
        // prefix, so spec is never null from here on.
        String spec = uri != null ? uri.toString() : BundleType.STATIC.getPrefix() + "://" + serviceAlias;
        BundleType type = BundleType.fromUri(spec);
        // A spec whose prefix matches no BundleType is handed as a whole to WebBundle.
        if (type == null) {
            return new WebBundle(spec);
        }
        Context context = mRunTime.getAndroidContext();
        // Only installed bundles have a native library folder; a bundle known only through a raw
        // address gets null.
        String nativeLibFolder = installed != null ? installed.getNativeLibFolder() : null;
        switch (type) {
            case INTERNAL:
                return new LocalAppBundle(serviceAlias, uri.getPath(), nativeLibFolder);
            case EXTERNAL:
                return new RemoteAppBundle(serviceAlias, uri.getAuthority());
            case LIB:
                // The library bundle receives the installed bundle's meta-data value stored under
                // the alias, or null when no bundle with this alias is installed.
                return new LocalLibBundle(spec, installed != null ? installed.getMetaData(serviceAlias) : null,
                        nativeLibFolder);
            case PROXY:
                return new ProxyBundle(context, serviceAlias);
            case JS:
                return new JSBundle(context, serviceAlias, uri.getPath());
            default:
                return new LocalStaticBundle(serviceAlias);
        }
    }
}
