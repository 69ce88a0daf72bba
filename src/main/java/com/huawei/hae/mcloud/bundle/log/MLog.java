/*
 * Logging facade that sends each message to logcat and, once init has set the log directory, also
 * appends a timestamped line to that day's file in it. All file access goes through write, which
 * is synchronized on the class together with init. As a result, lines from different threads do
 * not interleave and the directory cannot change in the middle of a write.
 */
package com.huawei.hae.mcloud.bundle.log;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志：写到logcat，并在init之后追加到日志目录下按日期命名的.mlog文件（LogUpload上传这些文件）
 */
public final class MLog {
    private static final String DIR_NAME = "mlog";
    private static final String SUFFIX = ".mlog";

    /**
     * Null until init runs; write checks it and skips the file output while it is null.
     */
    private static File logDir;

    private MLog() {
    }

    public static synchronized void init(Context context) {
        logDir = new File(context.getFilesDir(), DIR_NAME);
        // The mkdirs result is not checked; if the directory is missing, opening the file fails
        // and write logs a logcat warning instead.
        logDir.mkdirs();
    }

    /**
     * 日志目录；init之前为null
     */
    public static File getLogDir() {
        return logDir;
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
        write("I", tag, msg, null);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
        write("D", tag, msg, null);
    }

    /**
     * 关键流程日志
     */
    public static void p(String tag, String msg) {
        // Goes to logcat at info level but is marked P in the file.
        Log.i(tag, String.valueOf(msg));
        write("P", tag, msg, null);
    }

    public static void w(String tag, String msg, Throwable tr) {
        Log.w(tag, msg, tr);
        write("W", tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        e(tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
        write("E", tag, msg, tr);
    }

    private static synchronized void write(String level, String tag, String msg, Throwable tr) {
        if (logDir == null) {
            return;
        }
        Date now = new Date();
        String name = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now) + SUFFIX;
        // The file is opened in append mode and closed after every line, so each call reopens the
        // day's file. The file name and the line timestamp come from the same instant.
        try (PrintWriter out = new PrintWriter(new FileWriter(new File(logDir, name), true))) {
            out.println(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now) + " " + level + "/" + tag + ": "
                    + msg);
            if (tr != null) {
                tr.printStackTrace(out);
            }
        } catch (IOException e) {
            Log.w("MLog", "cannot write log file", e);
        }
    }
}
