/*
 * Runs a batch of file uploads one at a time, using a cursor, position, over per-file FileStatus
 * records. The caller reads subTaskId and request for the current file, reports its progress,
 * success or failure, and then calls next until isComplete is true. onComplete or onPauseOrCancel
 * then sends one aggregated result through Utils.result. The per-file callbacks act only on the
 * file at position and do nothing once the cursor has passed the end. They are synchronized so
 * that updates for the current file don't interleave.
 */
package com.huawei.hae.mcloud.bundle.edm;

import static com.huawei.hae.mcloud.bundle.edm.EDMConstants.CODE_MULTI_FAILED;
import static com.huawei.hae.mcloud.bundle.edm.EDMConstants.CODE_SUCCESS;
import static com.huawei.hae.mcloud.bundle.edm.EDMConstants.MESSAGE_CANCELED;
import static com.huawei.hae.mcloud.bundle.edm.EDMConstants.MESSAGE_MULTI_FAILED;
import static com.huawei.hae.mcloud.bundle.edm.EDMConstants.MESSAGE_PAUSED;
import static com.huawei.hae.mcloud.bundle.edm.EDMConstants.MESSAGE_SUCCESS;

import com.huawei.hae.mcloud.bundle.base.common.Request;
import com.huawei.hae.mcloud.bundle.base.network.NetworkConstants;
import com.huawei.hae.mcloud.bundle.edm.internal.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 多文件上传
 *
 */
class MultiFile {
    private List<FileStatus> mFileStatuses;
    private int position;
    /**
     * Amount the overall percentage is measured against: calculateProgress divides the weighted
     * uploaded amount by it.
     */
    private long mTotal;

    MultiFile(List<FileStatus> fileStatuses, long total) {
        this.mFileStatuses = fileStatuses;
        this.mTotal = total;
    }

    public String subTaskId() {
        return validate() ? mFileStatuses.get(position).getTaskId() : null;
    }

    public Request request() {
        return validate() ? mFileStatuses.get(position).getRequest() : null;
    }

    /**
     * progress is the current file's percentage, where 100 means done, as onSuccess stores. It is
     * saved and then turned into a batch-wide percentage before being reported.
     */
    public synchronized void onProgress(EDMResultsCallback callback, int progress) {
        if (validate()) {
            FileStatus fileStatus = mFileStatuses.get(position);
            fileStatus.setUploaded(progress);
            Utils.progress(callback, calculateProgress());
        }
    }

    /**
     * Keeps the result for the final aggregate and pins the file at 100 percent so the batch
     * progress counts it fully.
     */
    public synchronized void onSuccess(EDMResultsCallback callback, EDMResult result) {
        if (validate()) {
            FileStatus fileStatus = mFileStatuses.get(position);
            fileStatus.setEdmResult(result);
            fileStatus.setUploaded(100L);
            Utils.success(callback, result);
        }
    }

    /**
     * The stored failure is what onComplete and onPauseOrCancel list later, and what isCanUpload
     * checks to decide whether a canceled file may be retried.
     */
    public synchronized void onFailure(EDMResultsCallback callback, int code, String message) {
        if (validate()) {
            FileStatus fileStatus = mFileStatuses.get(position);
            final FailedDetails failedDetails = new FailedDetails();
            failedDetails.setErrorCode(code);
            failedDetails.setErrorMessage(message);
            failedDetails.setFileName(fileStatus.getFileName());
            failedDetails.setFilePath(fileStatus.getPath());
            fileStatus.setFailedDetails(failedDetails);
            Utils.fail(callback, failedDetails);
        }
    }

    public synchronized void onFailure(EDMResultsCallback callback) {
        if (validate()) {
            FileStatus fileStatus = mFileStatuses.get(position);
            Utils.fail(callback, fileStatus.getFailedDetails());
        }
    }

    /**
     * Ends the batch early. Files up to and including position report their stored result or
     * failure. Each later file gets a CODE_MULTI_FAILED entry saying Paused or Canceled. Example:
     * three files, position 0 and the first done gives one success and two paused entries, so the
     * overall code is CODE_MULTI_FAILED.
     */
    public synchronized void onPauseOrCancel(EDMResultsCallback callback, boolean isPaused) {
        if (validate()) {
            int count = mFileStatuses.size();
            final List<FailedDetails> failedDetailsList = new ArrayList<>(count);
            final List<EDMResult> edmResultList = new ArrayList<>(count);
            FileStatus fileStatus;
            for (int i = 0; i < count; i++) {
                fileStatus = mFileStatuses.get(i);
                if (i <= position) {
                    if (fileStatus.getEdmResult() != null) {
                        edmResultList.add(fileStatus.getEdmResult());
                    } else {
                        failedDetailsList.add(fileStatus.getFailedDetails());
                    }
                } else {
                    final FailedDetails failedDetails = new FailedDetails();
                    failedDetails.setErrorCode(CODE_MULTI_FAILED);
                    failedDetails.setErrorMessage(isPaused ? MESSAGE_PAUSED : MESSAGE_CANCELED);
                    failedDetails.setFileName(fileStatus.getFileName());
                    failedDetails.setFilePath(fileStatus.getPath());
                    failedDetailsList.add(failedDetails);
                }
            }

            if (!failedDetailsList.isEmpty()) {
                Utils.result(callback, CODE_MULTI_FAILED, MESSAGE_MULTI_FAILED, failedDetailsList,
                    edmResultList);
            } else {
                Utils.result(callback, CODE_SUCCESS, MESSAGE_SUCCESS, null, edmResultList);
            }
        }
    }

    /**
     * A file with a result counts as a success, and any other file adds its stored failure. One
     * failure makes the whole result CODE_MULTI_FAILED; otherwise the code is CODE_SUCCESS with a
     * null failure list.
     */
    public synchronized void onComplete(EDMResultsCallback callback) {
        final List<FailedDetails> failedDetailsList = new ArrayList<>();
        final List<EDMResult> edmResultList = new ArrayList<>();
        for (FileStatus fileStatus : mFileStatuses) {
            if (fileStatus.getEdmResult() != null) {
                edmResultList.add(fileStatus.getEdmResult());
            } else {
                failedDetailsList.add(fileStatus.getFailedDetails());
            }
        }

        if (!failedDetailsList.isEmpty()) {
            Utils.result(callback, CODE_MULTI_FAILED, MESSAGE_MULTI_FAILED, failedDetailsList,
                edmResultList);
        } else {
            Utils.result(callback, CODE_SUCCESS, MESSAGE_SUCCESS, null, edmResultList);
        }
    }

    /**
     * Also true for a null list, so a batch without files finishes at once.
     */
    public boolean isComplete() {
        return mFileStatuses == null || position >= mFileStatuses.size();
    }

    public void next() {
        position++;
    }

    /**
     * A file may be uploaded when it has no result and either has no failure or failed only with
     * NetworkConstants.CODE_CANCELED. A resumed batch therefore skips finished and hard-failed
     * files but retries canceled ones.
     */
    public boolean isCanUpload() {
        if (validate()) {
            FileStatus fileStatus = mFileStatuses.get(position);
            return fileStatus.getEdmResult() == null && (fileStatus.getFailedDetails() == null
                || fileStatus.getFailedDetails().getErrorCode() == NetworkConstants.CODE_CANCELED);
        }
        return false;
    }

    static class FileStatus {
        private String fileName;
        private String path;
        private String taskId;
        private Request request;
        private EDMResult edmResult;
        private FailedDetails failedDetails;
        private long total;
        private long uploaded;

        public FailedDetails getFailedDetails() {
            return failedDetails;
        }

        public void setFailedDetails(FailedDetails failedDetails) {
            this.failedDetails = failedDetails;
        }

        public void setRequest(Request request) {
            this.request = request;
        }

        public Request getRequest() {
            return request;
        }

        public EDMResult getEdmResult() {
            return edmResult;
        }

        public void setEdmResult(EDMResult edmResult) {
            this.edmResult = edmResult;
        }

        public long getTotal() {
            return total;
        }

        public void setTotal(long total) {
            this.total = total;
        }

        public long getUploaded() {
            return uploaded;
        }

        public void setUploaded(long uploaded) {
            this.uploaded = uploaded;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public String getFileName() {
            return fileName;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }

        public void setTaskId(String taskId) {
            this.taskId = taskId;
        }

        public String getTaskId() {
            return taskId;
        }
    }

    /**
     * Weights each file's percentage by its total, sums files 0 through position, and divides by
     * mTotal. Example: totals 300 and 700, mTotal 1000, position 1, first file at 100 and second
     * at 50 gives 300 + 350 = 650, and floor(650 / 1000 * 100) = 65.
     */
    private int calculateProgress() {
        float uploaded = 0;
        if (validate()) {
            FileStatus fileStatus;
            for (int i = 0; i <= position; i++) {
                fileStatus = mFileStatuses.get(i);
                uploaded += fileStatus.getUploaded() * fileStatus.getTotal() / 100F;
            }
        }
        return (int) Math.floor(uploaded / mTotal * 100);
    }

    /**
     * Guards every access to the current file: the list must be non-null and non-empty, and the
     * cursor must be inside it.
     */
    private boolean validate() {
        return mFileStatuses != null && !mFileStatuses.isEmpty() && position < mFileStatuses.size();
    }
}
