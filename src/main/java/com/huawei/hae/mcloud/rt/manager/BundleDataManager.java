/*
 * Keeps installed bundles keyed by package name, in insertion order, with synchronized methods
 * guarding the map. A startup task fills the cache, marks completion in the global data manager
 * and then calls notifyAllBundlesCacheReady. waitForBundlesCacheReady blocks callers until that
 * completion flag is set.
 */
package com.huawei.hae.mcloud.rt.manager;

import android.content.pm.PackageInfo;

import com.huawei.hae.mcloud.rt.MCloudRunTime;
import com.huawei.hae.mcloud.rt.data.BaseBundle;
import com.huawei.hae.mcloud.rt.data.BundleType;
import com.huawei.hae.mcloud.rt.data.ExternalBundle;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 已安装 bundle 的缓存，按包名索引。启动任务建好缓存后调用 notifyAllBundlesCacheReady，
 * 在此之前查找 bundle 的调用方由 waitForBundlesCacheReady 等待。
 */
public class BundleDataManager {

    private final MCloudRunTime mApplication;

    private final Map<String, BaseBundle> mBundles = new LinkedHashMap<String, BaseBundle>();

    private final Object mCacheLock = new Object();

    public BundleDataManager(MCloudRunTime application) {
        mApplication = application;
    }

    /**
     * 按包信息创建对应种类的 bundle，包信息为null时返回null
     */
    public BaseBundle createBundle(PackageInfo packageInfo, String bundlePath) {
        if (packageInfo == null) {
            return null;
        }
        // Only meta-data naming the EXTERNAL kind gives an ExternalBundle. Every other kind,
        // including a missing type, gives a plain BaseBundle.
        BaseBundle bundle = BundleType.fromPackageInfo(packageInfo) == BundleType.EXTERNAL
                ? new ExternalBundle(mApplication) : new BaseBundle(mApplication);
        bundle.setPackageInfo(packageInfo, bundlePath);
        return bundle;
    }

    /**
     * 同一包名的 bundle 替换先前的
     */
    public synchronized void addBundle(BaseBundle bundle) {
        // Replacing an existing package keeps its original position in the LinkedHashMap order.
        mBundles.put(bundle.getPackageName(), bundle);
    }

    public synchronized void removeBundle(String packageName) {
        mBundles.remove(packageName);
    }

    public synchronized String[] listBundles() {
        // Returns a new array of the keys, so callers can iterate without holding the lock.
        return mBundles.keySet().toArray(new String[0]);
    }

    public synchronized BaseBundle getBundleByPackageName(String packageName) {
        return mBundles.get(packageName);
    }

    /**
     * @return 提供该服务别名的 bundle，没有时为null
     */
    public synchronized BaseBundle getBundleByAlias(String alias) {
        // Bundles are scanned in insertion order, so if two bundles share an alias, the one added
        // first wins.
        for (BaseBundle bundle : mBundles.values()) {
            String[] aliases = bundle.getServicesAlias();
            if (aliases != null && Arrays.asList(aliases).contains(alias)) {
                return bundle;
            }
        }
        return null;
    }

    /**
     * 依次停止这些别名对应的 bundle
     */
    public void sendExitCommand(String[] serviceAlias) {
        // The loop as a whole is not synchronized. Each lookup locks on its own, and stopBundle
        // runs outside the lock.
        for (String alias : serviceAlias) {
            BaseBundle bundle = getBundleByAlias(alias);
            if (bundle != null) {
                bundle.stopBundle();
            }
        }
    }

    public void notifyAllBundlesCacheReady() {
        synchronized (mCacheLock) {
            // Waiters wake up and recheck the completion flag. If the flag is not yet set, they go
            // back to waiting.
            mCacheLock.notifyAll();
        }
    }

    /**
     * 等到启动任务把所有 bundle 加入缓存
     */
    public void waitForBundlesCacheReady() throws InterruptedException {
        synchronized (mCacheLock) {
            // If the flag is already set, this returns without waiting, so a notify sent earlier
            // is not missed. The loop also absorbs spurious wake-ups.
            while (!mApplication.getGlobalDataManager().isSynchronizedBundleCompleted()) {
                mCacheLock.wait();
            }
        }
    }
}
