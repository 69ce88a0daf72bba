/*
 * Shared constants for the EDM upload code: the log tag, header and request-parameter names,
 * defaults, result codes and message templates. The PARAM_ names are read back as request headers
 * when blocks are planned. DEFAULT_DOC_LIB names the app's external files folder where blocks are
 * saved. The %s templates are filled with String.format, as EdmInfoManager does with
 * MESSAGE_FINAL_SITE_ERROR.
 */
package com.huawei.hae.mcloud.bundle.edm;

public class EDMConstants {
    public static final String TAG = "EDM";

    public static final String VERSION_NAME = "1.1.0";

    public static final String HEADER_VERSION = "version";

    public static final String HEADER_IMEI = "Hw-Imei-Number";

    public static final String HEADER_EDM_TOKEN = "EDM-Token";
    public static final String PARAM_TOKEN_URL = "tokenUrl";
    public static final String PARAM_DOC_VERSION = "docVersion";
    public static final String PARAM_DOC_LIB = "docLib";
    public static final String PARAM_DOC_TYPE = "docType";
    public static final String PARAM_DOC_ID = "docId";
    public static final String PARAM_FOLDER_PATH = "folderPath";
    public static final String PARAM_FILE_NAME = "fileName";
    public static final String PARAM_FULL_PATH = "fullPath";
    public static final String PARAM_SUB_TYPE = "subType";
    public static final String PARAM_THUMB_SIZE = "thumbSize";
    public static final String PARAM_FINAL_SITE = "finalSite";
    public static final String PARAM_IS_HTTPS = "isHttps";

    /**
     * A defaultBlockSize header that is zero, negative or unparseable falls back to the
     * network-based size. When a file needs several blocks, firstSize sets the length of the first
     * one and defaults to 0.
     */
    public static final String PARAM_DEFAULT_BLOCK_SIZE = "defaultBlockSize";
    public static final String PARAM_FIRST_SIZE = "firstSize";

    public static final String DEFAULT_DOC_LIB = "edm";
    public static final long DEFAULT_FIRST_SIZE = 0L;

    /**
     * 200 means full success. CODE_MULTI_FAILED marks a multi-file result with any failure. It is
     * also the code given to files that were never started when a batch is paused or canceled.
     */
    public static final int CODE_SUCCESS = 200;
    public static final int CODE_PARAM_ERROR = 14001;
    public static final int CODE_DECRYPT_FAILED = 14002;
    public static final int CODE_RESUME_FAILED = 14003;
    public static final int CODE_MULTI_FAILED = 14004;

    public static final String MESSAGE_FINAL_SITE_ERROR = "%s isn't finalSite.";
    public static final String MESSAGE_THUMB_SIZE_ERROR =
        "%s parameter is %s, it must be like \'100*100\'";
    public static final String MESSAGE_VERSION_ERROR =
        "%s parameter is %s, it must be start with V and end with number.";
    public static final String MESSAGE_PARAM_NO_FILE = "No files.";
    public static final String MESSAGE_PARAM_NOT_FILE = "%s isn\'t a file.";
    public static final String MESSAGE_PARAM_NOT_FOLDER = "%s isn\'t a folder.";
    public static final String MESSAGE_PARAM_FILE_NOT_EXISTS = "%s isn\'t exists.";
    public static final String MESSAGE_PARAM_EMPTY = "%s parameter can\'t empty.";
    public static final String MESSAGE_PARAM_REQUIRED = "%s parameter is required.";
    public static final String MESSAGE_TASK_NOT_EXISTS = "%s task isn\'t exists.";

    public static final String MESSAGE_SUCCESS = "All files upload success!";
    public static final String MESSAGE_MULTI_FAILED = "Files upload failure!";
    public static final String MESSAGE_CANCELED = "Canceled";
    public static final String MESSAGE_PAUSED = "Paused";

    private EDMConstants() {
    }
}
