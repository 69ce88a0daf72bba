/*
 * Static file helpers: copyFile streams one file into another through IOUtils and reports any
 * failure as false instead of throwing, and deleteFile removes a file or a whole directory tree by
 * recursion.
 */
package com.huawei.hae.mcloud.rt.utils;

import com.huawei.hae.mcloud.bundle.logbundle.utils.LogTools;
import com.huawei.hae.mcloud.rt.mbus.access.utils.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    private static final String TAG = "FileUtils";

    private FileUtils() {
    }

    /**
     * 拷贝文件，目标目录不存在时创建
     *
     * @param replace 目标已存在时是否覆盖；为false且目标存在时不拷贝并返回false
     * @return 拷贝成功返回true
     */
    public static boolean copyFile(String sourcePath, String targetPath, boolean replace) {
        File target = new File(targetPath);
        if (target.exists() && !replace) {
            return false;
        }
        File parent = target.getParentFile();
        if (parent != null) {
            // The result of mkdirs is ignored; if the folder cannot be made, opening the target
            // throws and copyFile returns false.
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(sourcePath);
            // The target is opened only after the source opened, so a missing source never creates
            // or truncates the target file.
            out = new FileOutputStream(target);
            IOUtils.dumpStream(in, out);
            return true;
        } catch (Exception e) {
            LogTools.getInstance().e(TAG, "copyFile from " + sourcePath + " to " + targetPath + " failed", e);
            return false;
        } finally {
            IOUtils.closeSilently(in);
            IOUtils.closeSilently(out);
        }
    }

    /**
     * 删除文件，或连同内容删除目录
     */
    public static void deleteFile(File file) {
        // listFiles gives null for a plain file, which ends the recursion; children go first
        // because a non-empty directory cannot be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }
}
