/*
 * Runs uploads to and downloads from an EDM document library on a shared background pool and
 * reports results through callbacks. Each public call copies the caller's params into a header map
 * and validates them. On the first problem it fails at once with CODE_PARAM_ERROR; otherwise it
 * derives a task id that also tags the requests. Uploads become Job objects that are kept in JOBS
 * from start until they succeed or are cancelled. uploadFile sends one file block by block, and
 * pause, cancel and resume act on a job through its volatile stopped, running and tag fields.
 * Downloads are not kept in JOBS, so pause and cancel pass ids they do not know on to Download.
 */
package com.huawei.hae.mcloud.bundle.edm;

import static com.huawei.hae.mcloud.bundle.edm.EDMConstants.CODE_PARAM_ERROR;
import static com.huawei.hae.mcloud.bundle.edm.EDMConstants.CODE_RESUME_FAILED;
import static com.huawei.hae.mcloud.bundle.edm.EDMConstants.DEFAULT_DOC_LIB;
import static com.huawei.hae.mcloud.bundle.edm.EDMConstants.HEADER_EDM_TOKEN;
import static com.huawei.hae.mcloud.bundle.edm.EDMConstants.MESSAGE_CANCELED;
import static com.huawei.hae.mcloud.bundle.edm.EDMConstants.MESSAGE_PARAM_EMPTY;
import static com.huawei.hae.mcloud.bundle.edm.EDMConstants.MESSAGE_PARAM_FILE_NOT_EXISTS;
import static com.huawei.hae.mcloud.bundle.edm.EDMConstants.MESSAGE_PARAM_NOT_FILE;
import static com.huawei.hae.mcloud.bundle.edm.EDMConstants.MESSAGE_PARAM_NOT_FOLDER;
import static com.huawei.hae.mcloud.bundle.edm.EDMConstants.MESSAGE_PARAM_NO_FILE;
import static com.huawei.hae.mcloud.bundle.edm.EDMConstants.MESSAGE_PARAM_REQUIRED;
import static com.huawei.hae.mcloud.bundle.edm.EDMConstants.MESSAGE_PAUSED;
import static com.huawei.hae.mcloud.bundle.edm.EDMConstants.MESSAGE_TASK_NOT_EXISTS;
import static com.huawei.hae.mcloud.bundle.edm.EDMConstants.MESSAGE_THUMB_SIZE_ERROR;
import static com.huawei.hae.mcloud.bundle.edm.EDMConstants.MESSAGE_VERSION_ERROR;
import static com.huawei.hae.mcloud.bundle.edm.EDMConstants.PARAM_DOC_ID;
import static com.huawei.hae.mcloud.bundle.edm.EDMConstants.PARAM_DOC_LIB;
import static com.huawei.hae.mcloud.bundle.edm.EDMConstants.PARAM_DOC_TYPE;
import static com.huawei.hae.mcloud.bundle.edm.EDMConstants.PARAM_DOC_VERSION;
import static com.huawei.hae.mcloud.bundle.edm.EDMConstants.PARAM_FILE_NAME;
import static com.huawei.hae.mcloud.bundle.edm.EDMConstants.PARAM_FINAL_SITE;
import static com.huawei.hae.mcloud.bundle.edm.EDMConstants.PARAM_FOLDER_PATH;
import static com.huawei.hae.mcloud.bundle.edm.EDMConstants.PARAM_FULL_PATH;
import static com.huawei.hae.mcloud.bundle.edm.EDMConstants.PARAM_IS_HTTPS;
import static com.huawei.hae.mcloud.bundle.edm.EDMConstants.PARAM_THUMB_SIZE;
import static com.huawei.hae.mcloud.bundle.edm.EDMConstants.PARAM_TOKEN_URL;

import com.huawei.hae.mcloud.bundle.base.common.BaseException;
import com.huawei.hae.mcloud.bundle.base.common.Request;
import com.huawei.hae.mcloud.bundle.base.download.Download;
import com.huawei.hae.mcloud.bundle.base.network.Network;
import com.huawei.hae.mcloud.bundle.base.network.NetworkConstants;
import com.huawei.hae.mcloud.bundle.edm.MultiFile.FileStatus;
import com.huawei.hae.mcloud.bundle.edm.internal.BlockManager;
import com.huawei.hae.mcloud.bundle.edm.internal.EdmInfoManager;
import com.huawei.hae.mcloud.bundle.edm.internal.LogUtils;
import com.huawei.hae.mcloud.bundle.edm.internal.Utils;
import com.huawei.hae.mcloud.bundle.edm.internal.entity.FileBlock;
import com.huawei.hae.mcloud.bundle.edm.internal.entity.UploadResult;
import com.huawei.hae.mcloud.bundle.edm.internal.task.DownloadTask;
import com.huawei.hae.mcloud.bundle.edm.internal.task.UploadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

/**
 * EDM文档库入口：单文件分块上传、多文件上传、下载；上传可按任务ID暂停、取消、恢复。参数名见EDMConstants，
 * 结果都在主线程回调。令牌和网络请求都在后台线程
 */
public class EDM {
    /**
     * Appended to the host from getEdmHost to form the upload URL. PATH_DOWNLOAD does the same for
     * downloads.
     */
    private static final String PATH_UPLOAD = "/upload";
    private static final String PATH_DOWNLOAD = "/download";
    /**
     * Header under which newId stores the task id. uploadFile reads it back to know which kept
     * block to continue from.
     */
    private static final String HEADER_TASK_ID = "taskId";
    /**
     * Suffixes passed to Utils.newId for single uploads, batch uploads and downloads respectively.
     */
    private static final String SUFFIX_UPLOAD = "_up";
    private static final String SUFFIX_MULTI = "_multi";
    private static final String SUFFIX_DOWNLOAD = "_down";

    /**
     * matches() needs the whole version to match: it must start with a capital V and end with a
     * digit. So V3 and V1.0 pass, while v3, 1.0 and V1.0a fail.
     */
    private static final Pattern VERSION = Pattern.compile("V.*\\d");
    /**
     * Thumbnail size as width*height in digits. For example, 200*150 passes, while 200x150 and
     * 200* fail.
     */
    private static final Pattern THUMB_SIZE = Pattern.compile("\\d+\\*\\d+");

    /**
     * Every started upload job and every download gets a worker thread here, reusing idle ones.
     * Token fetches and network requests run here, off the caller's thread.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    /**
     * Upload jobs by task id. Callers (start, cancel) and workers (on success) both write to it,
     * hence a concurrent map. A paused or failed job stays here so resume can find it, while
     * success and cancel remove it.
     */
    private static final Map<String, Job> JOBS = new ConcurrentHashMap<>();

    private EDM() {
    }

    /**
     * 上传一个文件。params: tokenUrl, docType, fullPath (required); docLib (default "edm"), docId
     * (uploads a new version of that document), fileName, finalSite, isHttps, defaultBlockSize,
     * firstSize.
     *
     * @return 任务ID；参数错误（14001，经callback回调）时为null
     */
    public static String upload(Map<String, String> params, EDMCallback callback) {
        // The params are copied first, so adding docLib, taskId and the tag never changes the
        // caller's map.
        Map<String, String> headers = headers(params);
        String error = checkRequired(headers, PARAM_TOKEN_URL, PARAM_DOC_TYPE, PARAM_FULL_PATH);
        // The file is checked only once the required parameters are present, so the first problem
        // found is the one reported.
        if (error == null) {
            error = checkFile(headers.get(PARAM_FULL_PATH));
        }
        if (error != null) {
            Utils.fail(callback, CODE_PARAM_ERROR, error);
            // A parameter error creates no job, so nothing enters JOBS and there is no id to pause
            // or resume.
            return null;
        }
        // newId also writes taskId and the request tag into headers, which the job then uses for
        // every block request.
        FileJob job = new FileJob(newId(headers, SUFFIX_UPLOAD), headers, callback);
        start(job);
        return job.taskId;
    }

    /**
     * 上传多个文件，一个接一个。params as for one file, without fullPath and fileName; files maps each
     * file's full path to its document name (null: the file's own name).
     *
     * @return 任务ID；参数错误（14001，经onResult回调）时为null
     */
    public static String upload(Map<String, String> params, Map<String, String> files,
        EDMResultsCallback callback) {
        // Shared parameters only. Each file gets its own copy below, so per-file fullPath,
        // fileName, taskId and tag never leak between files.
        Map<String, String> common = headers(params);
        String error = checkRequired(common, PARAM_TOKEN_URL, PARAM_DOC_TYPE);
        // A null or empty files map is reported only when the required parameters are present.
        if (error == null && (files == null || files.isEmpty())) {
            error = MESSAGE_PARAM_NO_FILE;
        }
        List<FileStatus> statuses = new ArrayList<>();
        long total = 0;
        if (error == null) {
            // The first missing path or directory stops validation, and no file is started in that
            // case.
            for (Map.Entry<String, String> file : files.entrySet()) {
                error = checkFile(file.getKey());
                if (error != null) {
                    break;
                }
                Map<String, String> headers = new HashMap<>(common);
                headers.put(PARAM_FULL_PATH, file.getKey());
                if (file.getValue() != null) {
                    headers.put(PARAM_FILE_NAME, file.getValue());
                }
                // Each file has its own task id, which keys its kept blocks and tags its requests.
                // The batch id below is separate.
                String subTaskId = newId(headers, SUFFIX_UPLOAD);
                Request request = new Request.Builder().headers(headers).build();
                FileStatus status = new FileStatus();
                status.setTaskId(subTaskId);
                status.setRequest(request);
                status.setFileName(Utils.getFileName(request));
                status.setPath(Utils.getFilePath(request));
                // Lengths are read at call time and summed into total, which is handed to each
                // MultiFile with the statuses. For example, files of 3000 and 5000 bytes give
                // 8000.
                status.setTotal(Utils.fileLength(file.getKey()));
                total += status.getTotal();
                statuses.add(status);
            }
        }
        if (error != null) {
            Utils.fail(callback, CODE_PARAM_ERROR, error);
            return null;
        }
        // The batch id comes from the shared parameters and the files map and is put into no
        // header. Cancelling the batch reaches the file in flight through job.tag instead.
        FilesJob job = new FilesJob(Utils.newId(common, files, SUFFIX_MULTI), statuses, total, callback);
        start(job);
        return job.taskId;
    }

    /**
     * 下载文档到folderPath。params: tokenUrl, docId, folderPath (required); docLib, docVersion
     * (default: the latest), fileName, subType, thumbSize, finalSite, isHttps. The task id also
     * pauses, cancels and resumes the transfer through Lark.
     *
     * @return 任务ID；参数错误（14001，经callback回调）时为null
     */
    public static String download(Map<String, String> params, final EDMCallback callback) {
        // final because the worker thread adds the EDM token to this same map.
        final Map<String, String> headers = headers(params);
        String error = checkRequired(headers, PARAM_TOKEN_URL, PARAM_DOC_ID, PARAM_FOLDER_PATH);
        String version = headers.get(PARAM_DOC_VERSION);
        String thumbSize = headers.get(PARAM_THUMB_SIZE);
        // Only the first failing check is reported, in the order version, thumbnail size, folder.
        // The optional values are checked only when present.
        if (error == null && version != null && !VERSION.matcher(version).matches()) {
            error = String.format(MESSAGE_VERSION_ERROR, PARAM_DOC_VERSION, version);
        } else if (error == null && thumbSize != null && !THUMB_SIZE.matcher(thumbSize).matches()) {
            error = String.format(MESSAGE_THUMB_SIZE_ERROR, PARAM_THUMB_SIZE, thumbSize);
        } else if (error == null && new File(headers.get(PARAM_FOLDER_PATH)).isFile()) {
            error = String.format(MESSAGE_PARAM_NOT_FOLDER, headers.get(PARAM_FOLDER_PATH));
        }
        if (error != null) {
            Utils.fail(callback, CODE_PARAM_ERROR, error);
            return null;
        }
        // The id is returned at once, while the token fetch and the download run later on
        // EXECUTOR.
        String taskId = newId(headers, SUFFIX_DOWNLOAD);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The token fetch and host lookup run on the worker thread. A BaseException
                    // from either, or from the download, reaches callback with its own code.
                    headers.put(HEADER_EDM_TOKEN, EdmInfoManager.getInstance()
                        .getEdmToken(headers.get(PARAM_TOKEN_URL), headers.get(PARAM_DOC_LIB)));
                    Request request = new Request.Builder().url(host(headers) + PATH_DOWNLOAD).headers(headers)
                        .build();
                    // The download is not registered in JOBS, so pause and cancel reach it only
                    // through Download.
                    new DownloadTask().performRequest(request, callback, null);
                } catch (BaseException e) {
                    LogUtils.w(e);
                    Utils.fail(callback, e.code, e.getMessage());
                }
            }
        });
        return taskId;
    }

    /**
     * An upload stops after the block in flight and keeps the next block for resume; a download
     * stops at once.
     */
    public static void pause(String taskId) {
        Job job = JOBS.get(taskId);
        if (job != null) {
            // This only sets a flag. uploadFile checks it after the current block returns or
            // fails, so the block in flight is not aborted.
            job.stopped = MESSAGE_PAUSED;
        } else {
            // Any id not in JOBS, including a finished or unknown upload, is handed to Download.
            Download.getInstance().pause(taskId);
        }
    }

    /**
     * The task stops at once and is forgotten, with its kept blocks (or its downloaded part).
     */
    public static void cancel(String taskId) {
        // Removed first, so a later resume of the same id fails with the not-exists error.
        Job job = JOBS.remove(taskId);
        if (job == null) {
            Download.getInstance().cancel(taskId);
            return;
        }
        job.stopped = MESSAGE_CANCELED;
        // A running job deletes its kept block itself in interrupt, once the cancelled request
        // fails or the next block is reached. An idle job, paused or failed, has no request in
        // flight, so its blocks are dropped here.
        if (job.running) {
            Network.cancel(job.tag);
        } else {
            job.forget();
        }
    }

    /**
     * Uploads a paused or failed file on from its kept block, reporting to the callback; an unknown
     * task fails with 14003.
     */
    public static void resume(String taskId, EDMCallback callback) {
        Job job = JOBS.get(taskId);
        if (job instanceof FileJob) {
            ((FileJob) job).callback = callback;
            resume(job);
        } else {
            // Also reached when the id belongs to a batch, since a batch needs the
            // EDMResultsCallback overload.
            Utils.fail(callback, CODE_RESUME_FAILED, String.format(MESSAGE_TASK_NOT_EXISTS, taskId));
        }
    }

    /**
     * Uploads the files of a paused batch that have no result yet or were stopped (-2).
     */
    public static void resume(String taskId, EDMResultsCallback callback) {
        Job job = JOBS.get(taskId);
        // For a running batch, the field changes but the loop keeps the callback it captured at
        // start, so only the next run reports to the new one.
        if (job instanceof FilesJob) {
            ((FilesJob) job).callback = callback;
            resume(job);
        } else {
            Utils.fail(callback, CODE_RESUME_FAILED, String.format(MESSAGE_TASK_NOT_EXISTS, taskId));
        }
    }

    private static void resume(Job job) {
        // Prevents two workers from uploading the same job. running is cleared only in start's
        // finally.
        if (!job.running) {
            start(job);
        }
    }

    private static void start(final Job job) {
        // Clearing stopped first keeps a pause or cancel from an earlier run from ending the new
        // one at once.
        job.stopped = null;
        job.running = true;
        // running and the JOBS entry are set before the task is queued, so a pause or cancel right
        // after start finds the job and acts on it as running.
        JOBS.put(job.taskId, job);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    job.run();
                } finally {
                    // Cleared in finally, so a job whose run failed or threw can be started again
                    // by resume.
                    job.running = false;
                }
            }
        });
    }

    /**
     * The parameters travel as the request's headers; docLib gets its default.
     */
    private static Map<String, String> headers(Map<String, String> params) {
        // A null params map gives an empty map, which then fails the required-parameter check.
        Map<String, String> headers = params == null ? new HashMap<String, String>()
            : new HashMap<>(params);
        // Utils.getParam decides whether docLib counts as given. When it does not, the default is
        // stored under PARAM_DOC_LIB.
        if (Utils.getParam(headers, PARAM_DOC_LIB) == null) {
            headers.put(PARAM_DOC_LIB, DEFAULT_DOC_LIB);
        }
        return headers;
    }

    /**
     * The id also tags the requests, so that cancel stops the one in flight.
     */
    private static String newId(Map<String, String> headers, String suffix) {
        // The id is derived before taskId and the tag are added, so it depends only on the
        // caller's parameters and docLib.
        String taskId = Utils.newId(new Request.Builder().headers(headers).build(), suffix);
        headers.put(HEADER_TASK_ID, taskId);
        // The id is also stored under the request tag header, so cancel can stop the request in
        // flight by this id.
        headers.put(NetworkConstants.HEADER_TAG, taskId);
        return taskId;
    }

    private static String checkRequired(Map<String, String> params, String... names) {
        for (String name : names) {
            String value = params.get(name);
            // Names are checked in the order given, and the first failure wins. A missing value
            // gives MESSAGE_PARAM_REQUIRED, while a blank one such as a single space gives
            // MESSAGE_PARAM_EMPTY.
            if (value == null) {
                return String.format(MESSAGE_PARAM_REQUIRED, name);
            }
            if (value.trim().isEmpty()) {
                return String.format(MESSAGE_PARAM_EMPTY, name);
            }
        }
        return null;
    }

    private static String checkFile(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return String.format(MESSAGE_PARAM_FILE_NOT_EXISTS, path);
        }
        // An existing directory is refused, so only regular files pass.
        return file.isFile() ? null : String.format(MESSAGE_PARAM_NOT_FILE, path);
    }

    private static String host(Map<String, String> headers) throws BaseException {
        // isHttps is true only for the text true in any letter case. A missing value or any other
        // value means false.
        return EdmInfoManager.getInstance().getEdmHost(headers.get(PARAM_DOC_LIB), headers.get(PARAM_FINAL_SITE),
            "true".equalsIgnoreCase(headers.get(PARAM_IS_HTTPS)));
    }

    /**
     * Sends the file block by block, starting from the block kept for its task id if there is one.
     * A rejected EDM token (or SOA/SSO token) is fetched again and the block sent again; a CRC
     * error, or the server asking for the file up to its last block, starts the file over once.
     * headers is the request's own map, so a new token reaches the next request.
     */
    private static EDMResult uploadFile(Job job, Map<String, String> headers, EDMCallback progress)
        throws BaseException {
        String taskId = headers.get(HEADER_TASK_ID);
        // Set for each file, so within a batch the tag follows the file being sent, and cancel
        // stops that file's request.
        job.tag = taskId;
        // The token goes into headers before the request is built, and renewToken later overwrites
        // it in the same map.
        headers.put(HEADER_EDM_TOKEN, EdmInfoManager.getInstance()
            .getEdmToken(headers.get(PARAM_TOKEN_URL), headers.get(PARAM_DOC_LIB)));
        Request request = new Request.Builder().url(host(headers) + PATH_UPLOAD).headers(headers).build();
        // A null previous block asks BlockManager for the starting block, which is the kept one if
        // this task id has one.
        FileBlock block = BlockManager.nextBlock(taskId, request, null);
        // renewed allows one token renewal per block, since it is reset after each block is sent.
        // restarted is never reset, so a call starts the file over at most once.
        boolean renewed = false;
        boolean restarted = false;
        while (true) {
            UploadResult result;
            try {
                result = new UploadTask(block, progress).performRequest(request);
            } catch (BaseException e) {
                String message = e.getMessage();
                // Once a stop has been asked for, no retry is made, and the failure goes to
                // interrupt and becomes CODE_CANCELED.
                if (job.stopped == null && !renewed && renewToken(headers, message)) {
                    renewed = true;
                    continue;
                }
                if (job.stopped == null && !restarted
                    && (Utils.isCrc32Error(message) || Utils.isNeedUploadLastBlock(message))) {
                    restarted = true;
                    // Starting over asks BlockManager again with no previous block.
                    block = BlockManager.nextBlock(taskId, request, null);
                    continue;
                }
                // Any other failure, or a second failure of an already retried kind, keeps the
                // failed block (unless cancelled) and ends the upload.
                throw interrupt(job, taskId, block, e);
            }
            renewed = false;
            // The last block's result carries the document id and version. A pause asked for
            // during the last block therefore still ends in success.
            if (BlockManager.isLast(block)) {
                return new EDMResult(result.docId, result.docVersion, Utils.getFilePath(request),
                    Utils.getFileName(request));
            }
            // The cid the server returned for this block is stored on it before BlockManager
            // derives the next block from it.
            block.cid = result.cid;
            block = BlockManager.nextBlock(taskId, request, block);
            // Checked after the next block is computed, so the kept block is the first one not yet
            // sent. For example, pausing during block 2 of 3 keeps block 3.
            if (job.stopped != null) {
                throw interrupt(job, taskId, block, null);
            }
        }
    }

    private static boolean renewToken(Map<String, String> headers, String message) throws BaseException {
        String lib = headers.get(PARAM_DOC_LIB);
        String token = headers.get(HEADER_EDM_TOKEN);
        // An EDM token error drops only that EDM token, while SOA or SSO errors go through
        // cleanToken instead. Either way, a fresh EDM token is then fetched into headers.
        if (Utils.isEdmTokenError(message)) {
            EdmInfoManager.getInstance().cleanEdmToken(lib, token);
        } else if (Utils.isSoaAuthError(message) || Utils.isSsoAuthError(message)) {
            EdmInfoManager.getInstance().cleanToken(lib, token);
        } else {
            // Any other error is not treated as a token problem and is left to the caller.
            return false;
        }
        headers.put(HEADER_EDM_TOKEN, EdmInfoManager.getInstance().getEdmToken(headers.get(PARAM_TOKEN_URL), lib));
        return true;
    }

    /**
     * Keeps the block to send next for a later upload of the same file, unless the task was
     * cancelled. A stopped task fails with -2 and Paused or Canceled.
     */
    private static BaseException interrupt(Job job, String taskId, FileBlock block, BaseException e) {
        String stopped = job.stopped;
        // Cancel drops the kept block. A pause or a plain failure keeps block, so resume continues
        // from it.
        if (MESSAGE_CANCELED.equals(stopped)) {
            BlockManager.deleteBlock(taskId);
        } else {
            BlockManager.saveBlock(taskId, block);
        }
        // A stop request takes precedence over the real error. For example, the I/O failure of a
        // cancelled request is reported as CODE_CANCELED with MESSAGE_CANCELED.
        return stopped != null ? new BaseException(NetworkConstants.CODE_CANCELED, stopped) : e;
    }

    /**
     * An upload task: its id, the tag of its request in flight, and whether it runs or was asked to
     * stop.
     */
    private abstract static class Job {
        final String taskId;
        /**
         * Set by the worker and read by cancel on the caller's thread, hence volatile.
         */
        volatile String tag;
        /**
         * Null while running normally, and MESSAGE_PAUSED or MESSAGE_CANCELED once a stop has been
         * asked for.
         */
        volatile String stopped;
        /**
         * True from start until the worker's run returns. cancel uses it to choose between
         * cancelling the request in flight and dropping blocks directly, and resume uses it to
         * avoid a second run.
         */
        volatile boolean running;

        Job(String taskId) {
            this.taskId = taskId;
        }

        /**
         * Uploads on the worker thread and reports to the callback.
         */
        abstract void run();

        /**
         * Drops the blocks kept for the task.
         */
        abstract void forget();
    }

    private static final class FileJob extends Job {
        private final Map<String, String> headers;
        /**
         * volatile because resume replaces it from another thread while run may read it.
         */
        volatile EDMCallback callback;

        FileJob(String taskId, Map<String, String> headers, EDMCallback callback) {
            super(taskId);
            this.headers = headers;
            this.callback = callback;
        }

        @Override
        void run() {
            try {
                EDMResult result = uploadFile(this, headers, callback);
                // The two-argument remove drops the entry only if it still maps to this job. It
                // happens before success is reported, so a later resume with this id fails.
                JOBS.remove(taskId, this);
                Utils.success(callback, result);
            } catch (BaseException e) {
                LogUtils.w(e);
                Utils.fail(callback, e.code, e.getMessage());
            }
        }

        @Override
        void forget() {
            // Only called by cancel for a job that is not running.
            BlockManager.deleteBlock(taskId);
        }
    }

    private static final class FilesJob extends Job {
        private final List<FileStatus> statuses;
        private final long total;
        volatile EDMResultsCallback callback;

        FilesJob(String taskId, List<FileStatus> statuses, long total, EDMResultsCallback callback) {
            super(taskId);
            this.statuses = statuses;
            this.total = total;
            this.callback = callback;
        }

        /**
         * Each run walks the files from the first: done ones are skipped, and the batch is reported
         * when it is complete or stopped.
         */
        @Override
        void run() {
            // Captured once, so one run reports to a single callback even if resume replaces the
            // field meanwhile.
            final EDMResultsCallback resultsCallback = callback;
            // A new MultiFile is built for each run from the same statuses list and total.
            final MultiFile multiFile = new MultiFile(statuses, total);
            // Forwards per-file progress to the batch. Per-file success and failure are reported
            // from the loop below instead, so these methods stay empty.
            EDMCallback progress = new EDMCallback() {
                @Override
                public void onProgress(int progress) {
                    multiFile.onProgress(resultsCallback, progress);
                }

                @Override
                public void onSuccess(EDMResult result) {
                }

                @Override
                public void onFailure(int code, String message) {
                }
            };
            while (!multiFile.isComplete()) {
                if (multiFile.isCanUpload()) {
                    try {
                        // Each file's own request headers are used, so its task id, tag and token
                        // stay separate from the other files.
                        multiFile.onSuccess(resultsCallback, uploadFile(this, multiFile.request().headers(), progress));
                    } catch (BaseException e) {
                        LogUtils.w(e);
                        multiFile.onFailure(resultsCallback, e.code, e.getMessage());
                    }
                    // Checked after each file, so a stopped batch is reported once and the loop
                    // ends. A paused batch stays in JOBS for resume.
                    if (stopped != null) {
                        multiFile.onPauseOrCancel(resultsCallback, MESSAGE_PAUSED.equals(stopped));
                        return;
                    }
                }
                multiFile.next();
            }
            // Reached only when MultiFile reports the batch complete, after which the batch id can
            // no longer be resumed.
            JOBS.remove(taskId, this);
            multiFile.onComplete(resultsCallback);
        }

        @Override
        void forget() {
            // Each file's blocks are keyed by its own task id, not by the batch id.
            for (FileStatus status : statuses) {
                BlockManager.deleteBlock(status.getTaskId());
            }
        }
    }
}
