/*
 * Static helpers shared by the EDM bundle: JSON conversion of maps, CRC32 ids built from request
 * headers or parameter maps, file checksums and sizes, URL scheme swaps, lenient number parsing,
 * substring checks on server error messages, and file name resolution from the fullPath and
 * fileName headers. The callback helpers never invoke a callback inline. Each wraps the call in a
 * Runnable handed to the one shared Dispatcher, and does nothing when the callback is null.
 */
package com.huawei.hae.mcloud.bundle.edm.internal;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.huawei.hae.mcloud.bundle.base.common.Request;
import com.huawei.hae.mcloud.bundle.base.network.Dispatcher;
import com.huawei.hae.mcloud.bundle.base.util.IOUtils;
import com.huawei.hae.mcloud.bundle.edm.EDMCallback;
import com.huawei.hae.mcloud.bundle.edm.EDMResult;
import com.huawei.hae.mcloud.bundle.edm.EDMResultsCallback;
import com.huawei.hae.mcloud.bundle.edm.FailedDetails;
import com.huawei.hae.mcloud.bundle.log.MLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;

public class Utils {
    /**
     * One Dispatcher obtained at class load and used by every callback helper below.
     */
    private static final Dispatcher DISPATCHER = Dispatcher.get();
    /**
     * Both newId overloads hold this lock, so only one id is built at a time.
     */
    private static final Object LOCK = new Object();

    private Utils() {
    }

    /**
     * Parses a JSON object into a map with Gson. Malformed JSON is logged and yields null, as does
     * null input. Gson reads numeric values as Double, so 5 in the JSON comes back as 5.0.
     */
    public static Map<String, Object> string2Map(String str) {
        Map<String, Object> map = null;
        try {
            map = new Gson().fromJson(str, Map.class);
        } catch (JsonSyntaxException e) {
            MLog.w("EDM", "", e);
        }
        return map;
    }

    public static String map2String(Map map) {
        return new Gson().toJson(map);
    }

    public static long getCurrentTime() {
        return new Date().getTime();
    }

    /**
     * Builds an id from ten request headers joined in a fixed order, hashes them with CRC32 and
     * adds the suffix. A missing header is appended as the text "null". Bytes are taken in the
     * platform default charset.
     */
    public static String newId(Request request, String suffix) {
        synchronized (LOCK) {
            String docId = request.header("docId");
            String docVersion = request.header("docVersion");
            String tokenUrl = request.header("tokenUrl");
            String docLib = request.header("docLib");
            String docType = request.header("docType");
            String fullPath = request.header("fullPath");
            String fileName = request.header("fileName");
            String finalSite = request.header("finalSite");
            String thumbSize = request.header("thumbSize");
            String folderPath = request.header("folderPath");

            StringBuilder buffer = new StringBuilder();
            buffer.append(docId).append(docVersion).append(tokenUrl).append(docLib).append(docType).append(fullPath)
                    .append(fileName).append(thumbSize).append(folderPath).append(finalSite);
            CRC32 crc32 = new CRC32();
            crc32.update(buffer.toString().getBytes());

            // The unsigned CRC value is written in decimal before the suffix; for example,
            // 3421780262 with suffix "_d" gives "3421780262_d".
            return crc32.getValue() + suffix;
        }
    }

    /**
     * Uses the same scheme as the header overload, but reads eight fixed keys from params, without
     * fullPath or fileName, and then appends every key and value of attrs. Both maps must be
     * non-null. Attrs entries go in in the map's iteration order, so the id depends on that order
     * as well as on the contents.
     */
    public static String newId(Map<String, String> params, Map<String, String> attrs, String suffix) {
        synchronized (LOCK) {
            String docId = params.get("docId");
            String docVersion = params.get("docVersion");
            String tokenUrl = params.get("tokenUrl");
            String docLib = params.get("docLib");
            String docType = params.get("docType");
            String finalSite = params.get("finalSite");
            String thumbSize = params.get("thumbSize");
            String folderPath = params.get("folderPath");

            StringBuilder buffer = new StringBuilder();
            buffer.append(docId).append(docVersion).append(tokenUrl).append(docLib).append(docType).append(thumbSize)
                    .append(folderPath).append(finalSite);

            Set<String> keySet = attrs.keySet();
            for (String key : keySet) {
                buffer.append(key).append(attrs.get(key));
            }

            CRC32 crc32 = new CRC32();
            crc32.update(buffer.toString().getBytes());

            return crc32.getValue() + suffix;
        }
    }

    /**
     * Returns null for a null or empty map. Otherwise it returns the map's value for key, which
     * may itself be null.
     */
    public static String getParam(Map<String, String> params, String key) {
        if (params != null && !params.isEmpty()) {
            return params.get(key);
        }
        return null;
    }

    /**
     * Opens the file and hands it to the stream version. A missing or unreadable file is logged
     * and reported as 0.
     */
    public static long crc32(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            return crc32(in);
        } catch (IOException e) {
            MLog.w("EDM", "", e);
        } finally {
            IOUtils.closeSilently(in);
        }
        return 0;
    }

    /**
     * File.length gives 0 when the file does not exist.
     */
    public static long fileSize(String path) {
        return new File(path).length();
    }

    public static String http2Https(String src) {
        if (src != null && src.startsWith("http://")) {
            src = src.replaceFirst("http://", "https://");
        }
        return src;
    }

    public static String https2Http(String src) {
        if (src != null && src.startsWith("https://")) {
            src = src.replaceFirst("https://", "http://");
        }
        return src;
    }

    /**
     * Null or blank input returns defaultValue. For example, "42" gives 42, while "abc" is logged
     * and gives defaultValue.
     */
    public static long str2Long(String value, long defaultValue) {
        if (value == null || "".equals(value.trim())) {
            return defaultValue;
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            MLog.w("EDM", "", e);
        }
        return defaultValue;
    }

    /**
     * 校验令牌错误
     */
    public static boolean isEdmTokenError(String msg) {
        // Each of these checks is a plain substring test on the message, so the code may appear
        // anywhere in it. A null message gives false.
        return msg != null && msg.contains("EDM-0910");
    }

    /**
     * SSO认证错误
     */
    public static boolean isSsoAuthError(String msg) {
        return msg != null && msg.contains("EDM-0908");
    }

    /**
     * SOA令牌错误
     */
    public static boolean isSoaAuthError(String msg) {
        return msg != null && msg.contains("EDM-0909");
    }

    public static boolean isCrc32Error(String msg) {
        return msg != null && msg.contains("EDM-0903");
    }

    public static boolean isNeedUploadLastBlock(String msg) {
        return msg != null && msg.contains("EDM-0913");
    }

    /**
     * Returns the directory part of the fullPath header, e.g. "/sdcard/docs" for
     * "/sdcard/docs/a.pdf". The header must be present, because new File(null) throws.
     */
    public static String getFilePath(Request request){
        String fullFilePath = request.header("fullPath");
        File file = new File(fullFilePath);
        return file.getParent();
    }

    /**
     * 获取文件名
     */
    public static String getFileName(Request request) {
        String fullPath = request.header("fullPath");
        String fileName = request.header("fileName");

        // With no usable fileName header, the last segment of fullPath becomes the name.
        if (fileName == null || "".equals(fileName.trim())) {
            return new File(fullPath).getName();
        }

        // A fileName whose dot is not its last character already has an extension and is kept as
        // given.
        int dotIndex = fileName.lastIndexOf(".");
        if (dotIndex != -1 && dotIndex != fileName.length() - 1) {
            return fileName;
        }

        // Otherwise the extension is taken from fullPath's name. If that name has none either,
        // fileName is returned unchanged.
        String name = new File(fullPath).getName();
        int nameDotIndex = name.lastIndexOf(".");
        if (nameDotIndex == -1 || nameDotIndex == name.length() - 1) {
            return fileName;
        }
        // A trailing dot only needs the extension text. With fullPath "/x/doc.pdf", "report."
        // becomes "report.pdf", and "report" gets ".pdf" appended to give the same result.
        if (dotIndex == fileName.length() - 1) {
            fileName += name.substring(nameDotIndex + 1);
        } else {
            fileName += name.substring(nameDotIndex);
        }
        return fileName;
    }

    /**
     * Like the helpers below, this queues the callback on the dispatcher instead of calling it
     * directly. A null callback is silently skipped.
     */
    public static void progress(final EDMCallback callback, final int progress) {
        if (callback != null) {
            DISPATCHER.execute(true, new Runnable() {
                @Override
                public void run() {
                    callback.onProgress(progress);
                }
            });
        }
    }

    public static void progress(final EDMResultsCallback callback, final int progress) {
        if (callback != null) {
            DISPATCHER.execute(true, new Runnable() {
                @Override
                public void run() {
                    callback.onProgress(progress);
                }
            });
        }
    }

    public static void result(final EDMResultsCallback callback, final int code, final String msg,
                              final List<FailedDetails> failedList, final List<EDMResult> results) {
        if (callback != null) {
            DISPATCHER.execute(true, new Runnable() {
                @Override
                public void run() {
                    callback.onResult(code, msg, failedList, results);
                }
            });
        }
    }

    public static void success(final EDMCallback callback, final EDMResult result) {
        if (callback != null) {
            DISPATCHER.execute(true, new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(result);
                }
            });
        }
    }

    public static void success(final EDMResultsCallback callback, final EDMResult result) {
        if (callback != null) {
            DISPATCHER.execute(true, new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(result);
                }
            });
        }
    }

    public static void fail(final EDMCallback callback, final int errorCode, final String errMsg) {
        if (callback != null) {
            DISPATCHER.execute(true, new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(errorCode, errMsg);
                }
            });
        }
    }

    /**
     * For a results callback, failure is reported through onResult with null failure and result
     * lists.
     */
    public static void fail(EDMResultsCallback callback, final int code, final String msg) {
        if (callback != null) {
            DISPATCHER.execute(true, new Runnable() {
                @Override
                public void run() {
                    callback.onResult(code, msg, null, null);
                }
            });
        }
    }

    /**
     * This variant reports through onFailure with the details object instead of onResult.
     */
    public static void fail(EDMResultsCallback callback, final FailedDetails details) {
        if (callback != null) {
            DISPATCHER.execute(true, new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(details);
                }
            });
        }
    }

    /**
     * Unlike fileSize, this returns 0 for a null or empty path without touching the file system.
     */
    public static long fileLength(String filePath) {
        return !TextUtils.isEmpty(filePath) ? new File(filePath).length() : 0L;
    }

    /**
     * 计算CRC32校验值
     *
     * @return CRC32校验值
     */
    private static long crc32(InputStream in) {
        // Reads the stream in 4096-byte chunks and feeds only the bytes actually read into the
        // checksum.
        CRC32 crc32 = new CRC32();
        byte[] buffer = new byte[4096];
        int length;
        BufferedInputStream bis = null;
        try {
            bis = new BufferedInputStream(in);
            while ((length = bis.read(buffer)) != -1) {
                crc32.update(buffer, 0, length);
            }
            return crc32.getValue();
        } catch (IOException e) {
            MLog.w("EDM", "", e);
        } finally {
            // Closing the buffered wrapper also closes the stream that was passed in.
            IOUtils.closeSilently(bis);
        }
        // This line is reached only after a read error, which is logged. Callers then see 0.
        return 0;
    }
}
