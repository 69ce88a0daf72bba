/*
 * Static stream helpers: dumpStream copies a stream to its end, and closeSilently delegates to the
 * base library's helper of the same name.
 */
package com.huawei.hae.mcloud.rt.mbus.access.utils;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtils {

    private IOUtils() {
    }

    /**
     * 把输入流全部写入输出流，两个流都不关闭
     */
    public static void dumpStream(InputStream in, OutputStream out) throws IOException {
        // Copies in 8 KB chunks and writes only the bytes each read returned. An empty input
        // writes nothing but still flushes the output.
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        out.flush();
    }

    /**
     * 见 {@link com.huawei.hae.mcloud.bundle.base.util.IOUtils#closeSilently(Closeable)}
     */
    public static void closeSilently(Closeable closeable) {
        com.huawei.hae.mcloud.bundle.base.util.IOUtils.closeSilently(closeable);
    }
}
