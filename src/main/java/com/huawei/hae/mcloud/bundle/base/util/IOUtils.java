/*
 * Closes streams without throwing and reads a whole stream into a UTF-8 string. IOExceptions are
 * logged as warnings and become no-ops or a null result.
 */
package com.huawei.hae.mcloud.bundle.base.util;

import com.huawei.hae.mcloud.bundle.log.MLog;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/**
 * 流助手
 */
public class IOUtils {

    private static final String TAG = "IOUtils";

    private IOUtils() {
    }

    /**
     * 依次关闭，忽略null和关闭时的异常
     */
    public static void close(Closeable... closeables) {
        if (closeables != null) {
            for (Closeable closeable : closeables) {
                // Because closeSilently swallows IOException, every closeable is attempted in the
                // given order even when an earlier one fails to close.
                closeSilently(closeable);
            }
        }
    }

    public static void closeSilently(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                MLog.w(TAG, "", e);
            }
        }
    }

    /**
     * Reads the whole stream as UTF-8 text; null when the stream is null or can't be read.
     */
    public static String streamToString(InputStream inputStream) {
        if (inputStream == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // The caller keeps ownership of inputStream: it is read to the end here but never
            // closed.
            for (int n; (n = inputStream.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            // All bytes are decoded in one step at the end, so a multi-byte character split across
            // two 8192-byte reads is still decoded correctly.
            return out.toString("UTF-8");
        } catch (IOException e) {
            MLog.w(TAG, "", e);
            return null;
        }
    }
}
