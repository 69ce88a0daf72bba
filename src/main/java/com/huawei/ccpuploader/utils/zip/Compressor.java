/*
 * compressToFile first decodes the image downsampled toward MAX_SIDE, then scales it with a Matrix
 * and rotates it by the EXIF angle from getRotation. It writes the result as JPEG into
 * destinationDirectory under the caller's name. Every failure surfaces as IOException: an
 * undecodable file, a directory that cannot be created, an EXIF read, or the write.
 */
package com.huawei.ccpuploader.utils.zip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.huawei.ccpuploader.utils.PictureFileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩：缩小到长边不超过MAX_SIDE像素（小图不放大），按EXIF方向转正，
 * 以JPEG质量QUALITY写到应用缓存目录的images下
 */
public class Compressor {
    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 80;

    private final File destinationDirectory;

    public Compressor(Context context) {
        // The directory is only created on the first compress.
        destinationDirectory = new File(context.getCacheDir(), "images");
    }

    /**
     * @param imageFile          原图
     * @param compressedFileName 压缩后的文件名
     * @return 压缩后的文件
     */
    public File compressToFile(File imageFile, String compressedFileName) throws IOException {
        // Sampling first limits memory. The result is at least MAX_SIDE on both sides when the
        // original allows it, so a 4000x3000 photo arrives as 2000x1500.
        Bitmap sampled = PictureFileUtils.decodeSampledBitmap(imageFile.getAbsolutePath(), MAX_SIDE, MAX_SIDE);
        if (sampled == null) {
            throw new IOException("not an image: " + imageFile);
        }
        int width = sampled.getWidth();
        int height = sampled.getHeight();
        // 2000x1500 gives scale 1280/2000 = 0.64, so the image becomes 1280x960; an 800x600 image
        // gives 1.6, which min caps at 1.0.
        float scale = Math.min(1.0F, (float) MAX_SIDE / Math.max(width, height));
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // Rotation is applied after scaling; 90 or 270 degrees swaps the output's width and
        // height.
        matrix.postRotate(getRotation(imageFile));
        Bitmap bitmap = Bitmap.createBitmap(sampled, 0, 0, width, height, matrix, true);

        if (!destinationDirectory.exists() && !destinationDirectory.mkdirs()) {
            throw new IOException("cannot create " + destinationDirectory);
        }
        // An existing file with this name is overwritten.
        File compressed = new File(destinationDirectory, compressedFileName);
        // try-with-resources closes the stream even if compress throws.
        try (FileOutputStream out = new FileOutputStream(compressed)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
        }
        return compressed;
    }

    private static int getRotation(File imageFile) throws IOException {
        int orientation = new ExifInterface(imageFile.getAbsolutePath())
                .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }
}
