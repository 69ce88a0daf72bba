/*
 * Uploads client log files, one request per file, and reports one combined outcome to a
 * LogUploadCallback. upload() lists the matching files in the MLog log directory. It then fires an
 * asynchronous Network.upload for each file, using headers from buildHeader. Every response or
 * failure goes into the synchronized processResult, which counts fileCounts down and calls the
 * callback once the count reaches zero. The shared isSuccess flag is set true before sending and
 * cleared by any failed file, and it decides between onSuccess and onFailure. Each file the server
 * accepts (errorCode 0) is copied into a temp subfolder on a static thread pool and then deleted
 * from the log directory.
 */
package com.huawei.hae.mcloud.bundle.base.logupload;

import android.text.TextUtils;
import android.util.Log;

import com.huawei.hae.mcloud.bundle.base.Lark;
import com.huawei.hae.mcloud.bundle.base.login.model.User;
import com.huawei.hae.mcloud.bundle.base.network.Network;
import com.huawei.hae.mcloud.bundle.base.network.callback.BeanCallback;
import com.huawei.hae.mcloud.bundle.base.util.AppUtils;
import com.huawei.hae.mcloud.bundle.base.util.DateUtils;
import com.huawei.hae.mcloud.bundle.base.util.IOUtils;
import com.huawei.hae.mcloud.bundle.base.util.NetUtils;
import com.huawei.hae.mcloud.bundle.log.MLog;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

/**
 * 日志上传
 *
 */
public class LogUpload {
    /**
     * Pattern for the errorOccurDate header, which records the time of sending, not the log date
     * being uploaded.
     */
    private static final String FORMAT_DATE = "yyyy-MM-dd HH:mm:ss";

    //错误类型
    private static final String TYPE_SYSTEM = "System";

    /**
     * Filter used by getLogFiles: when null or empty, all .mlog files are taken; otherwise any
     * file whose name starts with this string is taken, whatever its extension.
     */
    private String date;
    /**
     * Number of results still outstanding; set to the file count before any request goes out, and
     * decremented once per result in processResult.
     */
    private int fileCounts;
    private LogUploadCallback callback;
    /**
     * Every per-file result in arrival order, created lazily in processResult; its toString
     * becomes the failure message.
     */
    private List<UploadResult> uploadResults;
    /**
     * True once there are files to send; any failed file clears it, so the caller gets onSuccess
     * only when every file went up.
     */
    private boolean isSuccess = false;

    /**
     * callback may be null; processResult then only logs the end of the run.
     */
    public LogUpload(String date, LogUploadCallback callback) {
        this.date = date;
        this.callback = callback;
    }

    public void upload() {
        File[] files = getLogFiles();
        // Reset before the empty check so the no-file path still ends the run: 0 minus 1 is -1,
        // which passes the <= 0 test, and with isSuccess at its initial false this reports
        // onFailure 27003 carrying the 27001 result.
        fileCounts = 0;
        if (files == null || files.length == 0) {
            UploadResult uploadResult = new UploadResult(27001, "The log file does not exist");
            processResult(uploadResult);
            return;
        }

        // Set before the first request goes out, because a fast response that found the count
        // still at zero would end the run early.
        fileCounts = files.length;
        isSuccess = true;

        //遍历每一天的日志，调用上传接口服务器。
        for (final File file : files) {
            // Each file is a separate request. The headers carry no needCookie entry, so
            // NetworkAsync.check requires a cookie for this url, and without one or without
            // network it hands the failure to this callback instead of sending.
            Network.upload(getUrl(), buildHeader(file.getName()), file, new BeanCallback<UploadResult>(UploadResult.class) {

                @Override
                public void onSuccess(Map<String, String> header, UploadResult uploadResult) {
                    // A response with no parsed body counts as a failure with code 27002, so the
                    // run cannot end in onSuccess.
                    if (uploadResult == null) {
                        uploadResult = new UploadResult(27002, "unknown error", file.getName());
                        isSuccess = false;
                    } else {
                        uploadResult.fileName = file.getName();
                        //文件上传成功以后，移动到temp目录下
                        if (uploadResult.errorCode == 0) {
                            moveLogFileToTemp(file);
                        } else {
                            isSuccess = false;
                        }
                    }
                    processResult(uploadResult);
                }

                @Override
                public void onFailure(int code, String message) {
                    MLog.d("LogUpload", message);
                    // The flag is cleared before processResult so that, if this is the last
                    // result, the final check already sees the failure.
                    isSuccess = false;
                    processResult(new UploadResult(code, message, file.getName()));
                }

            });
        }

    }

    /**
     * 处理结果，统一回调
     *
     */
    private synchronized void processResult(UploadResult uploadResult) {
        // Synchronized because callbacks for different files may arrive on different threads.
        // Example with three files: fileCounts goes 3, 2, 1, 0, and only the third result triggers
        // the callback.
        if (uploadResults == null) {
            uploadResults = new ArrayList<UploadResult>();
        }
        uploadResults.add(uploadResult);
        fileCounts--;
        if (fileCounts <= 0) {
            if (callback != null) {
                if (isSuccess) {
                    callback.onSuccess("log files upload success");
                } else {
                    // Code 27003 covers every kind of failure; the list text shows which files
                    // failed and why.
                    callback.onFailure(27003, uploadResults.toString());
                }
            }
            MLog.i("LogUpload", "LogUpload.upload end:" + DateUtils.getCurrentTime());
        }

    }


    private Map<String, String> buildHeader(String name) {
        Map<String, String> header = new HashMap<String, String>();
        header.put("errorType", TYPE_SYSTEM);

        header.put("networkType", NetUtils.getNetworkType());
        header.put("packageName", AppUtils.getContext().getPackageName());
        // These literal values equal NetworkConstants.HEADER_LARK_ENCODING and ENCODING_BROTLI.
        header.put("Lark-Encoding", "br");
        // A new formatter per call keeps SimpleDateFormat, which is not thread-safe, out of shared
        // state.
        header.put("errorOccurDate", new SimpleDateFormat(FORMAT_DATE).format(new Date()));
        User user = Lark.getUser();
        // userId is sent only while a user is logged in; otherwise the header is left out.
        if (user != null) {
            header.put("userId", user.getLoginName());
        }
        header.put("fileName",name);
        return header;
    }

    private File[] getLogFiles() {
        File logDir = MLog.getLogDir();
        File[] files = null;
        // A missing directory yields null, which upload treats like an empty listing; listFiles
        // can also return null on an I/O error.
        if (logDir.exists()) {
            // listFiles does not look into subfolders, so files already moved into temp are not
            // listed again.
            files = logDir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    if (TextUtils.isEmpty(date)) {
                        return filename.endsWith(".mlog");
                    } else {
                        return filename.startsWith(date);
                    }
                }
            });
        }
        return files;
    }

    /**
     * 获取url
     */
    private String getUrl() {
        return AppUtils.getHostUrl() + "/fg/ClientLog";
    }

    /**
     * Pool shared by all instances for file moves. With 4 processors it has 5 core threads and at
     * most 9. Extra threads start only once the 128-slot queue is full, and idle extras end after
     * 1 second. When both the queue and the threads are full, execute throws
     * RejectedExecutionException.
     */
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
    private static final int KEEP_ALIVE = 1;
    private static final BlockingQueue<Runnable> sPoolWorkQueue = new LinkedBlockingQueue<Runnable>(128);
    private static Executor sExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE,
            TimeUnit.SECONDS, sPoolWorkQueue);

    /**
     * 把文件从文件夹中移除，放置到temp下面
     */
    private void moveLogFileToTemp(final File source) {
        if (source != null) {
            sExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // temp sits inside the source file's own directory; if mkdirs fails, the sink
                    // below throws and the catch handles it.
                    File targetDir = new File(source.getParent() + File.separator + "temp");
                    if (!targetDir.exists()) {
                        targetDir.mkdirs();
                    }
                    File target = new File(targetDir, source.getName());
                    BufferedSource bufferedSource = null;
                    BufferedSink bufferedSink = null;
                    try {
                        bufferedSource = Okio.buffer(Okio.source(source));
                        bufferedSink = Okio.buffer(Okio.sink(target));
                        // Copy rather than rename: the source is deleted only after writeAll and
                        // flush succeed. On any exception the source stays in place and a later
                        // upload lists it again, while a partial copy may remain in temp.
                        bufferedSink.writeAll(bufferedSource);
                        bufferedSink.flush();
                        source.delete();
                    } catch (Exception e) {
                        Log.w("", e);
                    } finally {
                        // Closing both streams in finally releases them whether or not the copy
                        // worked.
                        IOUtils.close(bufferedSink, bufferedSource);
                    }
                }
            });
        }
    }
}
