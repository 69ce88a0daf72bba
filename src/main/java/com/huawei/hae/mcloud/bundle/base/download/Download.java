package com.huawei.hae.mcloud.bundle.base.download;

import android.net.Uri;

import com.huawei.hae.mcloud.bundle.base.download.model.DownloadInfo;
import com.huawei.hae.mcloud.bundle.base.network.Dispatcher;
import com.huawei.hae.mcloud.bundle.base.network.Network;
import com.huawei.hae.mcloud.bundle.base.network.NetworkConstants;
import com.huawei.hae.mcloud.bundle.base.network.callback.NetworkCallback;
import com.huawei.hae.mcloud.bundle.base.util.AppUtils;
import com.huawei.hae.mcloud.bundle.base.util.IOUtils;
import com.huawei.hae.mcloud.bundle.base.util.MapUtils;
import com.huawei.hae.mcloud.bundle.base.util.StringUtils;
import com.huawei.hae.mcloud.bundle.log.MLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 通用下载（单例）：把url的响应体写到params的"path"目录下的"fileName"文件。每个下载是一个任务，
 * 按任务ID暂停（保留任务）、取消（删除任务和未下完的文件）、恢复（重新下载）
 */
public class Download {
    private static final String TAG = "Download";

    private static final String PARAM_HEADER = "header";
    private static final String PARAM_PATH = "path";
    private static final String PARAM_FILE_NAME = "fileName";
    private static final String HEADER_TASK_ID = "taskId";

    private static final String MESSAGE_PAUSED = "Paused";
    private static final String MESSAGE_CANCELED = "Canceled";

    private static final Download sInstance = new Download();

    private final Map<String, Job> mJobs = new ConcurrentHashMap<>();

    private Download() {
    }

    public static Download getInstance() {
        return sInstance;
    }

    /**
     * params: "header" the request headers (a "taskId" among them becomes the task id), "needCookie"
     * whether the request carries the session cookie, "path" the folder (default: the app's
     * "download" folder) and "fileName" (default: the url's last segment) of the saved file.
     *
     * @return 任务ID
     */
    public String download(String url, Map<String, Object> params, DownloadCallback callback) {
        Map<String, String> headers = new HashMap<>();
        Map<String, String> header = MapUtils.getMap(params, PARAM_HEADER);
        if (header != null) {
            headers.putAll(header);
        }
        String needCookie = MapUtils.getString(params, NetworkConstants.HEADER_NEED_COOKIE);
        if (needCookie != null) {
            headers.put(NetworkConstants.HEADER_NEED_COOKIE, needCookie);
        }
        String taskId = headers.get(HEADER_TASK_ID);
        if (StringUtils.isEmpty(taskId)) {
            taskId = UUID.randomUUID().toString();
        }
        String path = MapUtils.getString(params, PARAM_PATH);
        if (StringUtils.isEmpty(path)) {
            path = AppUtils.getContext().getExternalFilesDir("download").getPath();
        }
        String fileName = MapUtils.getString(params, PARAM_FILE_NAME);
        if (StringUtils.isEmpty(fileName)) {
            fileName = Uri.parse(url).getLastPathSegment();
        }
        Job job = new Job(new DownloadInfo(taskId, url, path, fileName), headers);
        mJobs.put(taskId, job);
        start(job, callback);
        return taskId;
    }

    /**
     * The task is forgotten; a running transfer stops with -2 and its file is deleted.
     */
    public void cancel(String taskId) {
        Job job = mJobs.remove(taskId);
        if (job != null && !stop(job, MESSAGE_CANCELED)) {
            delete(job);
        }
    }

    /**
     * A running transfer stops with -2; the task stays for resume.
     */
    public void pause(String taskId) {
        Job job = mJobs.get(taskId);
        if (job != null) {
            stop(job, MESSAGE_PAUSED);
        }
    }

    /**
     * Downloads a paused or failed task again, reporting to the given callback. A running task
     * goes on as it is.
     */
    public void resume(final String taskId, final DownloadCallback callback) {
        Job job = mJobs.get(taskId);
        if (job == null) {
            Dispatcher.get().execute(true, new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(NetworkConstants.DEFAULT_RESPONSE_CODE, taskId + " task isn't exists.");
                }
            });
        } else if (!job.running) {
            start(job, callback);
        }
    }

    /**
     * Marks the job stopped and cancels its request; true when a transfer was running, which then
     * reports the stop itself.
     */
    private boolean stop(Job job, String reason) {
        synchronized (job) {
            job.stopped = reason;
            if (!job.running) {
                return false;
            }
        }
        Network.cancel(job.info.getTaskId());
        return true;
    }

    private void start(final Job job, final DownloadCallback callback) {
        synchronized (job) {
            job.stopped = null;
            job.running = true;
        }
        // the task id tags the request, so that Network.cancel stops it
        Map<String, String> headers = new HashMap<>(job.headers);
        headers.put(NetworkConstants.HEADER_TAG, job.info.getTaskId());
        Network.get(job.info.getUrl(), headers, null, new NetworkCallback<DownloadInfo>() {
            @Override
            public DownloadInfo parseNetworkResponse(Response response) throws Exception {
                save(response.body(), job, callback);
                return job.info;
            }

            @Override
            public void onSuccess(Map<String, String> headers, DownloadInfo result) {
                job.running = false;
                mJobs.remove(result.getTaskId(), job);
                callback.onSuccess(result);
            }

            @Override
            public void onFailure(int code, String message) {
                String stopped;
                synchronized (job) {
                    job.running = false;
                    stopped = job.stopped;
                }
                if (stopped == null) {
                    callback.onFailure(code, message);
                    return;
                }
                if (MESSAGE_CANCELED.equals(stopped)) {
                    delete(job);
                }
                callback.onFailure(NetworkConstants.CODE_CANCELED, stopped);
            }
        });
    }

    /**
     * Writes the body to the job's file (replacing it), reporting each new percentage when the
     * length is known.
     */
    private void save(ResponseBody body, Job job, final DownloadCallback callback) throws IOException {
        File file = job.info.getFile();
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        long total = body.contentLength();
        InputStream in = body.byteStream();
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            long done = 0;
            int reported = -1;
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                done += n;
                final int progress = total > 0 ? (int) (done * 100 / total) : 0;
                if (progress != reported) {
                    reported = progress;
                    Dispatcher.get().execute(true, new Runnable() {
                        @Override
                        public void run() {
                            callback.onProgress(progress);
                        }
                    });
                }
            }
        } finally {
            IOUtils.close(in, out);
        }
    }

    private void delete(Job job) {
        if (!job.info.getFile().delete()) {
            MLog.d(TAG, "no file to delete for " + job.info.getTaskId());
        }
    }

    /**
     * A download task: what it saves, its request headers, and whether it runs or was stopped.
     */
    private static class Job {
        final DownloadInfo info;
        final Map<String, String> headers;
        volatile boolean running;
        volatile String stopped;

        Job(DownloadInfo info, Map<String, String> headers) {
            this.info = info;
            this.headers = headers;
        }
    }
}
