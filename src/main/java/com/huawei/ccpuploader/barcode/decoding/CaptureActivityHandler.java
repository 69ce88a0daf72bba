/*
 * Drives the scan loop on the UI thread. The constructor starts DecodeThread and the preview, then
 * requests a frame. The state then moves between PREVIEW, when frames and focus are requested, and
 * SUCCESS, reached after a decode. restart_preview resumes from SUCCESS. quitSynchronously sets
 * DONE, stops the camera, and waits for the decode thread.
 */
package com.huawei.ccpuploader.barcode.decoding;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.huawei.ccpuploader.R;
import com.huawei.ccpuploader.barcode.camera.CameraManager;
import com.huawei.ccpuploader.fragment.BarcodeFragment;

import java.util.Vector;

/**
 * 扫码界面的主线程Handler：启动预览和解码线程，把解码结果交给BarcodeFragment。
 * 解码成功后停止取帧，直到收到R.id.restart_preview；解码失败时立即再取一帧。
 */
public final class CaptureActivityHandler extends Handler {
    private static final String TAG = CaptureActivityHandler.class.getSimpleName();

    private final BarcodeFragment fragment;
    private final DecodeThread decodeThread;
    /**
     * Guards frame and focus requests; only PREVIEW keeps the focus loop going, and only SUCCESS
     * allows a restart.
     */
    private State state;

    private enum State {
        PREVIEW,
        SUCCESS,
        DONE
    }

    public CaptureActivityHandler(BarcodeFragment fragment, Vector<BarcodeFormat> decodeFormats,
                                  String characterSet) {
        this.fragment = fragment;
        // Started before any frame is requested, because frames are sent to its handler.
        decodeThread = new DecodeThread(fragment, decodeFormats, characterSet);
        decodeThread.start();
        // Starts in SUCCESS so that restartPreviewAndDecode passes its guard.
        state = State.SUCCESS;
        // Preview must be running, since requestPreviewFrame and requestAutoFocus are ignored
        // otherwise.
        CameraManager.get().startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case R.id.auto_focus:
                // 只在取帧解码时继续对焦
                if (state == State.PREVIEW) {
                    CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
                }
                break;
            case R.id.restart_preview:
                Log.i(TAG, "restart preview");
                restartPreviewAndDecode();
                break;
            case R.id.decode_succeeded:
                // Leaving PREVIEW stops further focus requests until a restart.
                state = State.SUCCESS;
                Bundle bundle = message.getData();
                // The bitmap is optional; a missing bundle passes null to the fragment.
                Bitmap barcode = bundle == null ? null : (Bitmap) bundle.getParcelable(DecodeThread.BARCODE_BITMAP);
                fragment.handleDecode((Result) message.obj, barcode);
                break;
            case R.id.decode_failed:
                // A failed frame immediately requests the next one for the decode thread.
                state = State.PREVIEW;
                CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
                break;
            default:
                break;
        }
    }

    /**
     * 停止预览和解码线程，返回时解码线程已结束
     */
    public void quitSynchronously() {
        // DONE stops both the auto_focus and the restart paths from requesting more.
        state = State.DONE;
        CameraManager.get().stopPreview();
        // Quit is sent first; join then waits for the decode thread to finish.
        Message.obtain(decodeThread.getHandler(), R.id.quit).sendToTarget();
        try {
            decodeThread.join();
        } catch (InterruptedException e) {
            Log.e(TAG, "quitSynchronously interrupted.");
        }
        // Drops results that were posted before the thread ended, so the fragment gets no decode
        // callback after quitting.
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
    }

    private void restartPreviewAndDecode() {
        // Restart works only from SUCCESS, so duplicate restarts while in PREVIEW do nothing.
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
            CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
            fragment.drawViewfinder();
        }
    }
}
