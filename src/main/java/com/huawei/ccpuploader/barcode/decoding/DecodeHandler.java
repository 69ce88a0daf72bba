/*
 * Decodes one landscape camera preview frame on the decoding thread's looper and reports the
 * outcome to the scanning fragment's handler. A decode message carries the frame bytes in obj and
 * its width and height in arg1 and arg2. decode rotates the luminance plane and crops it through
 * CameraManager, then runs the shared reader. It posts either decode_succeeded, with the Result
 * and a thumbnail bitmap in a Bundle, or decode_failed. A quit message stops the looper, which
 * makes the thread's Looper.loop call return.
 */
package com.huawei.ccpuploader.barcode.decoding;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.huawei.ccpuploader.R;
import com.huawei.ccpuploader.barcode.camera.CameraManager;
import com.huawei.ccpuploader.fragment.BarcodeFragment;

import java.util.Map;

/**
 * 在解码线程中解一帧预览数据，结果发给扫码界面的Handler
 */
final class DecodeHandler extends Handler {
    private final BarcodeFragment fragment;
    /**
     * One reader is reused for every frame; the hints set in the constructor stay in force, and
     * decode resets the reader after each attempt.
     */
    private final MultiFormatReader multiFormatReader = new MultiFormatReader();

    DecodeHandler(BarcodeFragment fragment, Map<DecodeHintType, Object> hints) {
        this.fragment = fragment;
        multiFormatReader.setHints(hints);
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.decode) {
            decode((byte[]) message.obj, message.arg1, message.arg2);
        } else if (message.what == R.id.quit) {
            // This handler was created on the decoding thread after Looper.prepare, so myLooper
            // here is that thread's looper, and quitting it ends DecodeThread.run.
            Looper.myLooper().quit();
        }
    }

    /**
     * 预览帧是横向的：亮度数据顺时针转90度成竖向，再取扫描框内的部分解码
     */
    private void decode(byte[] data, int width, int height) {
        // Pixel (x, y) moves to row x, column height-1-y of a plane that is height pixels wide.
        // For example, with width 4 and height 3, pixel (0,0) goes to index 0*3+3-0-1 = 2, the
        // right end of the first rotated row. Only the first width*height bytes, the luminance,
        // are read.
        byte[] rotated = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                rotated[x * height + height - y - 1] = data[x + y * width];
            }
        }
        // Width and height are passed swapped because the rotated plane is height pixels wide and
        // width pixels tall.
        PlanarYUVLuminanceSource source = CameraManager.get().buildLuminanceSource(rotated, height, width);
        Result rawResult = null;
        try {
            // A ReaderException means this frame held no readable code; rawResult then stays null
            // and a failure is reported below.
            rawResult = multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException re) {
            // 这一帧没有可识别的码
        } finally {
            // The reset sits in finally so every attempt, found or not, leaves the reader ready
            // for the next frame.
            multiFormatReader.reset();
        }

        Handler resultHandler = fragment.getHandler();
        // If the fragment has no handler at this moment, nothing is reported for this frame.
        if (resultHandler == null) {
            return;
        }
        if (rawResult != null) {
            Message message = Message.obtain(resultHandler, R.id.decode_succeeded, rawResult);
            Bundle bundle = new Bundle();
            // The thumbnail comes from the same cropped source that was decoded, and it is stored
            // under DecodeThread.BARCODE_BITMAP.
            int[] pixels = source.renderThumbnail();
            int thumbWidth = source.getThumbnailWidth();
            bundle.putParcelable(DecodeThread.BARCODE_BITMAP, Bitmap.createBitmap(pixels, 0, thumbWidth,
                    thumbWidth, source.getThumbnailHeight(), Bitmap.Config.ARGB_8888));
            message.setData(bundle);
            message.sendToTarget();
        } else {
            // The failure message carries no data; the receiver only learns that this frame
            // produced no result.
            Message.obtain(resultHandler, R.id.decode_failed).sendToTarget();
        }
    }
}
