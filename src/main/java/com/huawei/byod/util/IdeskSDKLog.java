/*
 * Each message goes to logcat and, once ClientConfig.FILELOGPATH is set, is also appended to
 * idesk_sdk.log in that folder. Both d overloads and e route through writeFile.
 */
package com.huawei.byod.util;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 客户端日志：写入logcat，并在ClientConfig.FILELOGPATH设置后追加到该目录的日志文件。
 */
public class IdeskSDKLog {
    private static final String TAG = "iDeskSDK";
    private static final String LOG_FILE = "idesk_sdk.log";

    /**
     * Messages without a tag use the shared "iDeskSDK" tag.
     */
    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
        writeFile("D", tag, msg);
    }

    /**
     * Errors always use the default tag.
     */
    public static void e(String msg) {
        Log.e(TAG, msg);
        writeFile("E", TAG, msg);
    }

    /**
     * synchronized so that lines from different threads do not interleave in the file.
     */
    private static synchronized void writeFile(String level, String tag, String msg) {
        String path = ClientConfig.FILELOGPATH;
        // Before a path is configured, messages reach logcat only.
        if (path == null) {
            return;
        }
        File dir = new File(path);
        dir.mkdirs();
        // A written line looks like "2000-01-01 12:00:00.000 D/iDeskSDK: text".
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        // Opened in append mode, so earlier lines are kept.
        try (FileWriter writer = new FileWriter(new File(dir, LOG_FILE), true)) {
            writer.write(time + " " + level + "/" + tag + ": " + msg + "\n");
        } catch (IOException e) {
            // 日志目录不可写时只写logcat
            Log.w(TAG, "log file: " + e.getMessage());
        }
    }
}
