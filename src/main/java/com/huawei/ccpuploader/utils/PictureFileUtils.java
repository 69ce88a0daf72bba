/*
 * Two independent helpers. createCameraFile computes a new timestamped path and creates its
 * directories but not the file. decodeSampledBitmap decodes in two passes: bounds first, then
 * pixels at a power-of-two sample size.
 */
package com.huawei.ccpuploader.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 图片文件工具：拍照、裁剪的输出文件，按需缩小读取图片
 */
public class PictureFileUtils {
    /**
     * createCameraFile的type：图片，本应用只拍照片
     */
    public static final int TYPE_IMAGE = 1;

    private PictureFileUtils() {
    }

    /**
     * 在outputCameraPath目录下新建一个以时间命名的文件名（文件本身由相机或裁剪应用写入）。
     * 根目录与上传压缩包的相同：外部存储可用时用它，否则用应用缓存目录。目录建不出来时返回null。
     *
     * @param type             文件类型，TYPE_IMAGE
     * @param outputCameraPath 根目录下的路径，如"/Pictures/CppUploader"
     * @param format           扩展名，如".JPEG"
     */
    public static File createCameraFile(Context context, int type, String outputCameraPath, String format) {
        File root = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ?
                Environment.getExternalStorageDirectory() : context.getCacheDir();
        File folder = new File(root, outputCameraPath);
        // Callers get null when the directory can be neither found nor created.
        if (!folder.exists() && !folder.mkdirs()) {
            LogTools.i("PictureFileUtils--createCameraFile--mkdirs failed--" + folder);
            return null;
        }
        // Locale.US keeps the digits ASCII whatever the device language; two calls in the same
        // millisecond yield the same name.
        String time = new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.US).format(new Date());
        // Any type other than TYPE_IMAGE gets the FILE_ prefix.
        String prefix = type == TYPE_IMAGE ? "IMG_" : "FILE_";
        return new File(folder, prefix + time + format);
    }

    /**
     * 读取图片，按2的幂缩小到宽高都不小于reqWidth、reqHeight的最小尺寸；不是图片时返回null
     */
    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This pass fills outWidth and outHeight without allocating pixels; for an unreadable file
        // they are not positive, so the loop below does not run.
        BitmapFactory.decodeFile(path, options);
        int inSampleSize = 1;
        // For example, 4000x3000 with 1280x1280: halving once gives 2000x1500, which still passes,
        // but 1000 fails, so the sample size is 2.
        while (options.outWidth / (inSampleSize * 2) >= reqWidth
                && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
