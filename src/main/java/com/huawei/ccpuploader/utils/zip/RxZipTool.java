/*
 * Packs a collection of files into a single zip archive with one top-level entry per file. Each
 * file is copied through one shared 8 KB buffer, and try-with-resources closes every stream even
 * when a copy fails.
 */
package com.huawei.ccpuploader.utils.zip;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 压缩包工具
 */
public class RxZipTool {
    private static final int BUFFER_LEN = 8192;

    private RxZipTool() {
    }

    /**
     * 把文件以各自的文件名放进zipFilePath的压缩包（已有的同名包被覆盖）
     *
     * @return 参数为空时false，写完为true
     */
    public static boolean zipFiles(Collection<File> resFiles, String zipFilePath) throws IOException {
        if (resFiles == null || zipFilePath == null) {
            return false;
        }
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFilePath))) {
            byte[] buffer = new byte[BUFFER_LEN];
            for (File resFile : resFiles) {
                // Entry names are bare file names, so two files sharing a name make putNextEntry
                // throw ZipException. An empty collection yields an archive with no entries.
                zos.putNextEntry(new ZipEntry(resFile.getName()));
                try (InputStream is = new FileInputStream(resFile)) {
                    for (int len; (len = is.read(buffer)) != -1; ) {
                        zos.write(buffer, 0, len);
                    }
                }
                zos.closeEntry();
            }
        }
        return true;
    }
}
