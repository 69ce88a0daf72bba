/*
 * Immutable description of one download: task id, source url, target folder and file name. getFile
 * joins the folder and name into a path.
 */
package com.huawei.hae.mcloud.bundle.base.download.model;

import java.io.File;

/**
 * 下载任务信息：任务ID、下载地址，以及保存的目录和文件名
 */
public class DownloadInfo {
    private final String taskId;
    private final String url;
    private final String savePath;
    private final String fileName;

    public DownloadInfo(String taskId, String url, String savePath, String fileName) {
        this.taskId = taskId;
        this.url = url;
        this.savePath = savePath;
        this.fileName = fileName;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getUrl() {
        return url;
    }

    /**
     * 保存文件的目录
     */
    public String getSavePath() {
        return savePath;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Builds a new File on every call; for example savePath "/a" and fileName "b.zip" give
     * /a/b.zip.
     */
    public File getFile() {
        return new File(savePath, fileName);
    }
}
