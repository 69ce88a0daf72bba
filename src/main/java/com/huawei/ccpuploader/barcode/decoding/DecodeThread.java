/*
 * Runs a dedicated thread whose own Looper hosts a DecodeHandler, so frames are decoded away from
 * the thread that posts them. The constructor builds the hints: the given formats, or only QR_CODE
 * when the list is null or empty, plus a character set when one is given. getHandler blocks until
 * run has created the handler, so the thread must be started before getHandler is called.
 */
package com.huawei.ccpuploader.barcode.decoding;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.huawei.ccpuploader.fragment.BarcodeFragment;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * 解码线程：在自己的Looper上运行DecodeHandler。没有指定格式时只识别二维码。
 */
final class DecodeThread extends Thread {
    /**
     * Bundle key that DecodeHandler uses for the thumbnail bitmap; the receiver reads it back with
     * the same key.
     */
    static final String BARCODE_BITMAP = "barcode_bitmap";

    private final BarcodeFragment fragment;
    private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
    /**
     * Counted down once in run, right after the handler exists; getHandler waits on it.
     */
    private final CountDownLatch handlerInitLatch = new CountDownLatch(1);
    private Handler handler;

    DecodeThread(BarcodeFragment fragment, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        this.fragment = fragment;
        if (decodeFormats == null || decodeFormats.isEmpty()) {
            decodeFormats = new Vector<>();
            decodeFormats.add(BarcodeFormat.QR_CODE);
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
    }

    /**
     * 等到线程的Looper准备好后返回它的Handler
     */
    Handler getHandler() {
        try {
            handlerInitLatch.await();
        } catch (InterruptedException e) {
            // On interruption the flag is restored and the field is returned as it stands, which
            // can still be null.
            Thread.currentThread().interrupt();
        }
        return handler;
    }

    @Override
    public void run() {
        // prepare must come before the DecodeHandler is built, so that the handler binds to this
        // thread's looper.
        Looper.prepare();
        handler = new DecodeHandler(fragment, hints);
        handlerInitLatch.countDown();
        // Processes messages until DecodeHandler quits the looper on R.id.quit.
        Looper.loop();
    }
}
