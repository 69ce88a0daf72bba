/*
 * Reads package info from bundle apk files, asks a server which installed bundles have newer
 * builds, and downloads those builds with pause, cancel, resume and progress callbacks.
 * checkBundlesVersion fills mVersionInfos, which getVersionInfo and downloadUpgradedBundles later
 * read, so a check must run before upgrades can be downloaded. Each running download is kept in
 * mDownloads by URL so that other threads can reach it through pauseOrCancelDownload and
 * getDownloadSize. Progress is pushed to the listeners registered for that URL through their MBus
 * binders.
 */
package com.huawei.hae.mcloud.rt.helper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.text.TextUtils;

import com.huawei.hae.mcloud.bundle.logbundle.utils.LogTools;
import com.huawei.hae.mcloud.rt.MCloudRunTime;
import com.huawei.hae.mcloud.rt.activity.DialogActivity;
import com.huawei.hae.mcloud.rt.data.BaseBundle;
import com.huawei.hae.mcloud.rt.mbus.access.IMBusAccessProviderService;
import com.huawei.hae.mcloud.rt.mbus.access.MBusAccessArguments;
import com.huawei.hae.mcloud.rt.mbus.access.utils.IOUtils;
import com.huawei.hae.mcloud.rt.utils.Constants;
import com.huawei.hae.mcloud.rt.utils.CookieUtils;
import com.huawei.hae.mcloud.rt.utils.MCloudRunTimeFeature;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * bundle 的包信息、版本检查与下载。
 * <p>
 * 版本检查向 {@link MCloudRunTimeFeature#getBundleVersionCheckUrl()} POST
 * {"bundleVersionList":[{"bundleName","appAlias","version","buildCode"}]}，应答
 * {"result":[{"bundleName","appAlias","version","buildCode","downLoadUrl",...}]} 列出有新版本的 bundle。
 * 下载的文件放在下载目录，名为 &lt;bundleName&gt;.apk，未下完时带 .tmp 后缀。
 */
public class BundleHelper {
    private static final String TAG = "runtime";

    /**
     * Progress is reported only when the percentage enters a new band of this width, e.g. at 5,
     * 10, 15 and so on, rather than after every buffer.
     */
    private static final int PROGRESS_STEP = 5;

    private final MCloudRunTime mApplication;

    /** 新版本信息，按 bundle 名和服务别名索引 */
    private final Map<String, JSONObject> mVersionInfos = Collections.synchronizedMap(new HashMap<String, JSONObject>());

    /** 进行中的下载，按下载地址索引 */
    private final Map<String, Download> mDownloads = Collections.synchronizedMap(new HashMap<String, Download>());

    /** 下载进度监听：下载地址 → (监听名 → 监听方的 MBus 服务 binder) */
    private final Map<String, Map<String, IBinder>> mProgressListeners = Collections
            .synchronizedMap(new HashMap<String, Map<String, IBinder>>());

    /**
     * State of one running download. The fields are volatile because the download loop runs on one
     * thread while pauseOrCancelDownload and getDownloadSize set or read them from others. total
     * stays -1 when the server sends no length.
     */
    private static class Download {
        final File file;
        volatile long downloaded;
        volatile long total = -1;
        volatile boolean paused;
        volatile boolean cancelled;

        Download(File file) {
            this.file = file;
        }
    }

    public BundleHelper(MCloudRunTime application) {
        mApplication = application;
    }

    /**
     * @return apk 的包信息（含 meta-data），文件无效时为null
     */
    public PackageInfo getPackageInfo(String bundlePath) {
        // Empty paths, missing files and directories return null before PackageManager is asked.
        if (TextUtils.isEmpty(bundlePath) || !new File(bundlePath).isFile()) {
            return null;
        }
        PackageInfo info = mApplication.getAndroidContext().getPackageManager()
                .getPackageArchiveInfo(bundlePath, PackageManager.GET_META_DATA);
        if (info != null && info.applicationInfo != null) {
            // 让 loadLabel/loadIcon 能从 apk 读取资源
            info.applicationInfo.sourceDir = bundlePath;
            info.applicationInfo.publicSourceDir = bundlePath;
        }
        return info;
    }

    /**
     * 检查这些 bundle 有无新版本并记下新版本信息
     *
     * @param bundles 已安装的 bundle
     * @param byLogin 为true时带上登录的 SSO cookie
     * @return 有新版本的服务别名；请求失败时为null
     */
    public String[] checkBundlesVersion(List<BaseBundle> bundles, boolean byLogin) {
        String url = MCloudRunTimeFeature.getBundleVersionCheckUrl();
        try {
            JSONArray list = new JSONArray();
            for (BaseBundle bundle : bundles) {
                // Only the first service alias goes into the request, and a bundle without aliases
                // sends an empty string.
                String[] aliases = bundle.getServicesAlias();
                list.put(new JSONObject().put(Constants.BUNDLE_NAME, bundle.getPackageName())
                        .put(Constants.APP_ALISA, aliases != null ? aliases[0] : "")
                        .put(Constants.BUNDLE_VERSION, bundle.getPackageInfo().versionName)
                        .put(Constants.BUNDLE_VERSION_CODE, bundle.getPackageInfo().versionCode));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty(Constants.CONTENT_TYPE, "application/json;charset=UTF-8");
            // The SSO cookie is fetched only when byLogin is true, and the header is set only if a
            // non-empty cookie comes back.
            String cookie = byLogin ? CookieUtils.getSSOCookie(mApplication.getAndroidContext(), url) : null;
            if (!TextUtils.isEmpty(cookie)) {
                connection.setRequestProperty(Constants.COOKIE, cookie);
            }
            OutputStream out = connection.getOutputStream();
            out.write(new JSONObject().put(Constants.BUNDLE_VERSION_LIST, list).toString().getBytes("UTF-8"));
            out.close();
            // Any status other than 200 ends the check with null, so callers can tell a failed
            // request from a check with no upgrades, which gives an empty array.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogTools.getInstance().e(TAG, "check bundle version failed with http " + connection.getResponseCode());
                return null;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = connection.getInputStream();
            IOUtils.dumpStream(in, body);
            in.close();
            // A reply without a result array yields an empty list rather than null.
            JSONArray result = new JSONObject(body.toString("UTF-8")).optJSONArray(Constants.RESULT);
            List<String> upgradeAliases = new ArrayList<String>();
            for (int i = 0; result != null && i < result.length(); i++) {
                JSONObject info = result.getJSONObject(i);
                BaseBundle installed = mApplication.getBundleDataManager()
                        .getBundleByPackageName(info.optString(Constants.BUNDLE_NAME));
                // An entry counts only if its bundle is installed and its buildCode is strictly
                // greater. For example, installed versionCode 12 with server 13 is recorded, while
                // server 12 is skipped. A missing buildCode reads as 0 and is skipped.
                if (installed != null && info.optInt(Constants.BUNDLE_VERSION_CODE) > installed.getPackageInfo().versionCode) {
                    String alias = info.optString(Constants.APP_ALISA);
                    // The info is stored under both the package name and the alias so
                    // getVersionInfo accepts either. Later checks overwrite entries, but nothing
                    // in this class ever removes them.
                    mVersionInfos.put(installed.getPackageName(), info);
                    mVersionInfos.put(alias, info);
                    upgradeAliases.add(alias);
                }
            }
            return upgradeAliases.toArray(new String[0]);
        } catch (Exception e) {
            LogTools.getInstance().e(TAG, "check bundle version have an exception: ", e);
            return null;
        }
    }

    /**
     * @param name bundle 名或服务别名
     * @return 上次检查得到的新版本信息，没有时为null
     */
    public JSONObject getVersionInfo(String name) {
        return mVersionInfos.get(name);
    }

    public File getDownloadFile(String bundleName) {
        return new File(MCloudRunTimeFeature.getBundleDownloadFolder(mApplication.getAndroidContext()),
                bundleName + Constants.BUNDLE_EXTENSION);
    }

    /**
     * 下载 bundle，暂停后再次调用时从断点续传
     *
     * @return 下完的文件路径；失败、暂停或取消时为null
     */
    public String download(String bundleName, String url) {
        // The partial file sits next to the target with a .tmp suffix, and its current length is
        // the resume offset. It is renamed to the final name only after the stream has been read
        // to the end.
        File file = getDownloadFile(bundleName);
        File temp = new File(file.getPath() + ".tmp");
        Download download = new Download(temp);
        // The download is registered before any network work so that pause or cancel can reach it.
        // The finally block removes the URL entry on every exit.
        mDownloads.put(url, download);
        InputStream in = null;
        OutputStream out = null;
        try {
            download.downloaded = temp.length();
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // With, for example, 40000 bytes already on disk, the request asks for "bytes=40000-".
            if (download.downloaded > 0) {
                connection.setRequestProperty("Range", "bytes=" + download.downloaded + "-");
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                LogTools.getInstance().e(TAG, "download " + url + " failed with http " + code);
                return null;
            }
            // A 200 means the server ignored the range and is sending the whole file. Counting
            // therefore restarts at 0, and the file is opened without append, which overwrites the
            // partial data.
            if (code == HttpURLConnection.HTTP_OK) {
                download.downloaded = 0;
            }
            int length = connection.getContentLength();
            // The content length covers only this response, so the total adds the resume offset.
            // For example, 40000 bytes on disk plus 60000 sent gives 100000. An unknown length
            // leaves total at -1.
            download.total = length < 0 ? -1 : download.downloaded + length;
            in = connection.getInputStream();
            out = new FileOutputStream(temp, download.downloaded > 0);
            byte[] buffer = new byte[8192];
            int len;
            int reported = -1;
            // The pause and cancel flags are checked before each read, so they take effect within
            // one 8 KB buffer.
            while (!download.paused && !download.cancelled && (len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                download.downloaded += len;
                // An unknown total always gives 0. 55000 of 100000 gives 55.
                int progress = download.total > 0 ? (int) (download.downloaded * 100 / download.total) : 0;
                // reported starts at -1, and -1/5 is 0 in Java, so values 0 to 4 produce no
                // report. The first callback comes at 5, then at 10, and so on, and an unknown
                // total never reports.
                if (progress / PROGRESS_STEP != reported / PROGRESS_STEP) {
                    reported = progress;
                    notifyProgress(url, progress);
                }
            }
            out.close();
            // Cancelling deletes the partial file so the next call starts from zero. Pausing keeps
            // the file so the next call resumes from it.
            if (download.cancelled) {
                temp.delete();
                return null;
            }
            // A paused download keeps its .tmp file for resuming. Null is also returned if
            // renaming to the final .apk fails.
            if (download.paused || !temp.renameTo(file)) {
                return null;
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            LogTools.getInstance().e(TAG, "download " + url + " have an exception: ", e);
            return null;
        } finally {
            IOUtils.closeSilently(in);
            IOUtils.closeSilently(out);
            // Once the entry is gone, getDownloadSize falls back to a HEAD request and
            // pauseOrCancelDownload returns false.
            mDownloads.remove(url);
        }
    }

    /**
     * @return 有该下载时返回true
     */
    public boolean pauseOrCancelDownload(String url, boolean isCancel) {
        // Only downloads currently in progress are found, so this returns false before a download
        // starts and after it ends.
        Download download = mDownloads.get(url);
        if (download == null) {
            return false;
        }
        // Only a flag is set here. The download thread sees it at its next loop check and does the
        // cleanup there.
        if (isCancel) {
            download.cancelled = true;
        } else {
            download.paused = true;
        }
        return true;
    }

    /**
     * @return {已下载字节数, 总字节数}，总数未知时为-1
     */
    public long[] getDownloadSize(String url) {
        // While a download runs, its live counters are returned. Otherwise a HEAD request supplies
        // the total with 0 downloaded, and any failure gives {0, -1}.
        Download download = mDownloads.get(url);
        if (download != null) {
            return new long[] {download.downloaded, download.total};
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("HEAD");
            return new long[] {0, connection.getContentLength()};
        } catch (Exception e) {
            LogTools.getInstance().e(TAG, "getDownloadSize have an exception: ", e);
            return new long[] {0, -1};
        }
    }

    /**
     * 进度（0-100）通过监听方的 MBus 服务回调：调用别名为 progressListener 的服务的 onProgress(url, progress)
     */
    public void addProgressListener(String url, String progressListener, IBinder binder) {
        // The map itself is locked so that creating the inner map and adding to it happen
        // together, and cannot interleave with the copy in notifyProgress.
        synchronized (mProgressListeners) {
            Map<String, IBinder> listeners = mProgressListeners.get(url);
            if (listeners == null) {
                listeners = new HashMap<String, IBinder>();
                mProgressListeners.put(url, listeners);
            }
            listeners.put(progressListener, binder);
        }
    }

    /**
     * @param isCancel 为true时同时取消该下载
     */
    public void removeProgressListener(String url, String progressListener, boolean isCancel) {
        synchronized (mProgressListeners) {
            Map<String, IBinder> listeners = mProgressListeners.get(url);
            if (listeners != null) {
                // Removing the last listener leaves an empty inner map under the URL.
                listeners.remove(progressListener);
            }
        }
        // The cancel is sent whether or not a listener was registered.
        if (isCancel) {
            pauseOrCancelDownload(url, true);
        }
    }

    private void notifyProgress(String url, int progress) {
        Map<String, IBinder> listeners;
        synchronized (mProgressListeners) {
            Map<String, IBinder> registered = mProgressListeners.get(url);
            if (registered == null) {
                return;
            }
            // The listeners are copied under the lock and called outside it, so slow binder calls
            // do not hold the lock and listeners can be added or removed meanwhile.
            listeners = new HashMap<String, IBinder>(registered);
        }
        for (Map.Entry<String, IBinder> listener : listeners.entrySet()) {
            notifyListener(listener.getValue(), listener.getKey(), "onProgress", url, progress);
        }
    }

    /**
     * 经监听方的 MBus 服务 binder 调用其别名为 name 的服务的方法，失败只记日志
     */
    public static void notifyListener(IBinder listener, String name, String method, Object... args) {
        try {
            // asInterface gives the local Stub for a binder in the same process and a proxy
            // otherwise. The int result is ignored, and any exception, including the one from a
            // null binder, is only logged.
            IMBusAccessProviderService.Stub.asInterface(listener).executeService(new MBusAccessArguments(name, method, args));
        } catch (Exception e) {
            LogTools.getInstance().e(TAG, "notify " + name + "." + method + " failed", e);
        }
    }

    /**
     * 下载这些服务别名的新版本（用上次检查的版本信息），下完后由通知或 DialogActivity 询问是否安装
     */
    public void downloadUpgradedBundles(String[] serviceAlias) {
        List<String> aliases = new ArrayList<String>();
        List<String> paths = new ArrayList<String>();
        // Downloads run one after another on the calling thread. Aliases with no stored version
        // info, or whose download returns null, are left out.
        for (String alias : serviceAlias) {
            JSONObject info = getVersionInfo(alias);
            String path = info == null ? null
                    : download(info.optString(Constants.BUNDLE_NAME), info.optString(Constants.BUNDLE_DOWNLOAD_URL));
            if (path != null) {
                aliases.add(alias);
                paths.add(path);
            }
        }
        // Nothing is shown if no download succeeded.
        if (aliases.isEmpty()) {
            return;
        }
        Context context = mApplication.getAndroidContext();
        String[] aliasArray = aliases.toArray(new String[0]);
        String[] pathArray = paths.toArray(new String[0]);
        // The activity is started from a non-activity context, which needs FLAG_ACTIVITY_NEW_TASK.
        // The notification path passes true so its dialog also opens in install mode.
        if (BundleVersionCheckHelper.isUpgradeBundleWithNoPopup()) {
            Intent intent = new Intent(context, DialogActivity.class);
            intent.putExtra("upgrade", true);
            intent.putExtra("serviceAlias", aliasArray);
            intent.putExtra("bundlePath", pathArray);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            BundleNotificationHelper.showUpgradeNotification(context, aliasArray, pathArray, true);
        }
    }
}
