/*
 * Keeps runtime-wide shared state in one object: several sets of bundle aliases (find-service,
 * synchronized, installing, exiting, upgraded, internal), a map from alias to raw bundle Uri, a
 * handful of boolean progress flags, an int value and a download notification text template. Each
 * collection is wrapped by Collections.synchronized*, so every single add, remove, contains, get
 * or put locks that collection. The flags, mPrevious and the notification text are plain fields
 * that setters overwrite and getters return; the class itself enforces no order among them.
 * Aliases are matched by String equality.
 */
package com.huawei.hae.mcloud.rt.manager;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GlobalDataManager {

    private String notificationText;

    private int mPrevious = 0;

    /**
     * Aliases added and removed through the FindServiceBundleSet methods; contains answers
     * membership only, with no count of duplicates.
     */
    private Set<String> mFindServiceBundleSet = Collections
            .synchronizedSet(new HashSet<String>());

    private Set<String> mSynchronizedBundleSet = Collections
            .synchronizedSet(new HashSet<String>());

    /**
     * Aliases added while in the installing set stay there until removeInstallingBundleSet is
     * called for the same alias; adding twice still needs only one remove.
     */
    private Set<String> mInstallingBundleSet = Collections
            .synchronizedSet(new HashSet<String>());

    private Set<String> mExitingBundleSet = Collections
            .synchronizedSet(new HashSet<String>());

    private Set<String> mUpgradedBundleSet = Collections
            .synchronizedSet(new HashSet<String>());

    /**
     * Alias to raw bundle Uri; getRawBundleUri returns null for an alias that was never put, and a
     * second put for the same alias replaces the first Uri.
     */
    private Map<String, Uri> mUriMap = Collections
            .synchronizedMap(new HashMap<String, Uri>());

    /**
     * Only grows: aliases can be added and queried, but no method removes or clears them.
     */
    private Set<String> mInternalBundleAliasSet = Collections
            .synchronizedSet(new HashSet<String>());

    private boolean mSynchronizedBundleCompleted = false;

    private boolean mRuntimeInitFinished = false;

    private boolean mReplaceExternalBundleCompleted = false;

    private boolean mCacheFolderReady = false;

    private boolean mAutoDownloadAndCheckVersion = false;

    public void setPrevious(int previous) {
        mPrevious = previous;
    }

    public int getPrevious() {
        return mPrevious;
    }

    public void addSynchronizedBundleSet(String alias) {
        mSynchronizedBundleSet.add(alias);
    }

    public void removeSynchronizedBundleSet(String alias) {
        mSynchronizedBundleSet.remove(alias);
    }

    public boolean containsSynchronizedBundleSet(String alias) {
        return mSynchronizedBundleSet.contains(alias);
    }

    public void addFindServiceBundleSet(String alias) {
        mFindServiceBundleSet.add(alias);
    }

    public void removeFindServiceBundleSet(String alias) {
        mFindServiceBundleSet.remove(alias);
    }

    public boolean containsFindServiceBundleSet(String alias) {
        return mFindServiceBundleSet.contains(alias);
    }

    public void addInstallingBundleSet(String alias) {
        mInstallingBundleSet.add(alias);
    }

    public void removeInstallingBundleSet(String alias) {
        mInstallingBundleSet.remove(alias);
    }

    public boolean containsInstallingBundleSet(String alias) {
        return mInstallingBundleSet.contains(alias);
    }

    public void addExitingBundleSet(String alias) {
        mExitingBundleSet.add(alias);
    }

    public void removeExitingBundleSet(String alias) {
        mExitingBundleSet.remove(alias);
    }

    public void clearExitingBundleSet() {
        mExitingBundleSet.clear();
    }

    /**
     * Returns true as soon as any one of the given aliases is in the exiting set and false for an
     * empty array. Example: exiting set {"a"} and aliases ["b", "a"] gives false at index 0, then
     * true at index 1 and the loop stops. Each contains call locks the set separately, not the
     * whole loop.
     */
    public boolean containsExitingBundles(String[] aliases) {
        boolean contains = false;
        for (int i = 0; i < aliases.length; i++) {
            if (mExitingBundleSet.contains(aliases[i])) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    public void addUpgradedBundleSet(String alias) {
        mUpgradedBundleSet.add(alias);
    }

    public void removeUpgradedBundleSet(String alias) {
        mUpgradedBundleSet.remove(alias);
    }

    public boolean containsUpgradedBundleSet(String alias) {
        return mUpgradedBundleSet.contains(alias);
    }

    public void clearUpgradedBundleSet() {
        mUpgradedBundleSet.clear();
    }

    public void setReplaceExternalBundleCompleted(boolean completed) {
        mReplaceExternalBundleCompleted = completed;
    }

    public boolean isReplaceExternalBundleCompleted() {
        return mReplaceExternalBundleCompleted;
    }

    public void setSynchronizedBundleCompleted(boolean completed) {
        mSynchronizedBundleCompleted = completed;
    }

    public void setRuntimeInitFinished(boolean finished) {
        mRuntimeInitFinished = finished;
    }

    public boolean isRuntimeInitFinished() {
        return mRuntimeInitFinished;
    }

    public void addInternalBundleAlias(String alias) {
        mInternalBundleAliasSet.add(alias);
    }

    public boolean containsInternalBundleAlias(String alias) {
        return mInternalBundleAliasSet.contains(alias);
    }

    public Uri getRawBundleUri(String alias) {
        return mUriMap.get(alias);
    }

    public void putRawBundleUri(String alias, Uri uri) {
        mUriMap.put(alias, uri);
    }

    public boolean isSynchronizedBundleCompleted() {
        return mSynchronizedBundleCompleted;
    }

    public void setCacheFolderReady(boolean ready) {
        mCacheFolderReady = ready;
    }

    public boolean isCacheFolderReady() {
        return mCacheFolderReady;
    }

    public void setAutoDownloadAndCheckVersion(boolean autoDownloadAndCheckVersion) {
        mAutoDownloadAndCheckVersion = autoDownloadAndCheckVersion;
    }

    public boolean isAutoDownloadAndCheckVersion() {
        return mAutoDownloadAndCheckVersion;
    }

    public void setDownloadNotificationText(String text) {
        notificationText = text;
    }

    /**
     * Formats only a non-empty template that contains "%s"; otherwise returns null. Example:
     * template "Downloading %s" with bundleName "Mail" gives "Downloading Mail", while
     * "Downloading" gives null. Any other format specifier in the template must accept a String
     * argument or String.format throws.
     */
    public String getDownloadNotificationText(String bundleName) {
        return !TextUtils.isEmpty(notificationText) && notificationText.contains("%s") ? String.format(notificationText, bundleName) : null;
    }
}
