/*
 * Owns one Camera behind a static instance created by init. openDriver picks a preview size and
 * rotates the display 90 degrees. startPreview must come before requestPreviewFrame and
 * requestAutoFocus, which do nothing otherwise. Frame and focus requests are one-shot: each
 * callback posts one message to the stored Handler, then clears it. Framing rects are cached and
 * map the screen frame onto the rotated preview.
 */
package com.huawei.ccpuploader.barcode.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * 相机管理：打开/关闭相机，计算扫描框，按需取一帧预览数据，自动对焦，闪光灯。
 * 界面是竖屏，相机的预览帧是横向的：预览旋转90度显示，解码前预览数据也旋转90度。
 */
public final class CameraManager {
    private static final String TAG = CameraManager.class.getSimpleName();

    /**
     * 扫描框是屏幕宽度3/4的正方形，边长限制在这两个值之间（像素）
     */
    private static final int MIN_FRAME_SIDE = 240;
    /**
     * Upper bound on the frame side, in pixels; 240 is the lower bound.
     */
    private static final int MAX_FRAME_SIDE = 675;

    /**
     * 两次自动对焦之间的间隔
     */
    private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;

    /**
     * Set once by init; get() returns null before that.
     */
    private static CameraManager cameraManager;

    /**
     * Display size in pixels, captured once at construction.
     */
    private final Point screenResolution;
    /**
     * Chosen preview size in camera orientation: x is the long side, y the short side.
     */
    private Point cameraResolution;
    private Camera camera;
    private Rect framingRect;
    private Rect framingRectInPreview;
    /**
     * True between startPreview and stopPreview or closeDriver; guards the request methods.
     */
    private boolean previewing;

    /**
     * 下一帧预览数据和对焦结果发给的Handler，发一次后清空
     */
    private Handler previewHandler;
    /**
     * The message id paired with previewHandler.
     */
    private int previewMessage;
    /**
     * Target for the delayed focus-done message, cleared after one use.
     */
    private Handler autoFocusHandler;
    private int autoFocusMessage;

    /**
     * Posts the frame with arg1/arg2 holding cameraResolution x and y, then drops the handler, so
     * each request delivers at most one frame.
     */
    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            if (previewHandler != null) {
                previewHandler.obtainMessage(previewMessage, cameraResolution.x, cameraResolution.y, data)
                        .sendToTarget();
                previewHandler = null;
            }
        }
    };

    /**
     * The success flag is sent 1500 ms later, which spaces out the focus loop driven by the
     * receiving handler.
     */
    private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            if (autoFocusHandler != null) {
                autoFocusHandler.sendMessageDelayed(autoFocusHandler.obtainMessage(autoFocusMessage, success),
                        AUTO_FOCUS_INTERVAL_MS);
                autoFocusHandler = null;
            }
        }
    };

    /**
     * Reads the size in the current orientation; the framing math assumes a portrait screen.
     */
    private CameraManager(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        screenResolution = new Point();
        manager.getDefaultDisplay().getSize(screenResolution);
        Log.i(TAG, "screenResolution--->" + screenResolution);
    }

    /**
     * 只在第一次调用时创建
     */
    public static void init(Context context) {
        // Only the first call builds the manager; later contexts are ignored.
        if (cameraManager == null) {
            cameraManager = new CameraManager(context);
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    /**
     * 打开相机并把预览显示到holder上；相机已打开时什么也不做
     */
    public void openDriver(SurfaceHolder holder) throws IOException {
        // Calling again while the camera is open keeps the existing camera and its settings.
        if (camera == null) {
            // Camera.open() opens the first back-facing camera and returns null when there is
            // none.
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no back-facing camera");
            }
            camera.setPreviewDisplay(holder);
            Camera.Parameters parameters = camera.getParameters();
            // The preview size must be chosen before getFramingRectInPreview is used, since that
            // method divides by it.
            cameraResolution = findBestPreviewSize(parameters);
            parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
            camera.setParameters(parameters);
            // The portrait UI shows the landscape preview rotated 90 degrees.
            camera.setDisplayOrientation(90);
            // Clears the cached preview rect because the resolution may have changed.
            framingRectInPreview = null;
            Log.i(TAG, "cameraResolution--->" + cameraResolution);
        }
    }

    /**
     * Releasing the camera also ends the preview, so previewing is reset.
     */
    public void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
            previewing = false;
        }
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    /**
     * The one-shot callback and the handlers are cleared so that no frame or focus result is
     * posted after stopping.
     */
    public void stopPreview() {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewHandler = null;
            autoFocusHandler = null;
            previewing = false;
        }
    }

    /**
     * 下一帧预览数据以message发给handler：arg1、arg2是预览宽高，obj是YUV数据
     */
    public void requestPreviewFrame(Handler handler, int message) {
        // Ignored unless the camera is open and previewing.
        if (camera != null && previewing) {
            previewHandler = handler;
            previewMessage = message;
            // Only the next frame fires the callback; every later frame needs a new request.
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    /**
     * 对焦完成后，间隔一段时间把message发给handler，由它再次请求对焦
     */
    public void requestAutoFocus(Handler handler, int message) {
        // Ignored unless the camera is open and previewing.
        if (camera != null && previewing) {
            autoFocusHandler = handler;
            autoFocusMessage = message;
            camera.autoFocus(autoFocusCallback);
        }
    }

    /**
     * 屏幕坐标下的扫描框：屏幕宽度3/4的正方形（240到675像素之间），居中
     */
    public Rect getFramingRect() {
        if (framingRect == null) {
            // A 1080x1920 screen gives min(675, 810) = 675 and the rect (202, 622, 877, 1297). A
            // 300-wide screen gives 225, which is raised to 240.
            int side = Math.max(MIN_FRAME_SIDE, Math.min(MAX_FRAME_SIDE, screenResolution.x * 3 / 4));
            int left = (screenResolution.x - side) / 2;
            int top = (screenResolution.y - side) / 2;
            framingRect = new Rect(left, top, left + side, top + side);
            Log.i(TAG, "framingRect--->" + framingRect);
        }
        return framingRect;
    }

    /**
     * 扫描框在旋转后（竖向）预览帧中的位置：旋转后帧宽是相机分辨率的y，帧高是x
     */
    public Rect getFramingRectInPreview() {
        if (framingRectInPreview == null) {
            Rect rect = new Rect(getFramingRect());
            // Multiplying before dividing limits truncation. With a 1280x720 camera on a 1080x1920
            // screen, the rect (202, 622, 877, 1297) becomes (134, 414, 584, 864).
            rect.left = rect.left * cameraResolution.y / screenResolution.x;
            rect.right = rect.right * cameraResolution.y / screenResolution.x;
            rect.top = rect.top * cameraResolution.x / screenResolution.y;
            rect.bottom = rect.bottom * cameraResolution.x / screenResolution.y;
            framingRectInPreview = rect;
        }
        return framingRectInPreview;
    }

    /**
     * 从旋转后的预览数据中取扫描框内的部分
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        // Expects data already rotated to portrait, with width and height as the rotated
        // dimensions. The rect must fit inside them, or PlanarYUVLuminanceSource rejects it.
        Rect rect = getFramingRectInPreview();
        return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,
                rect.width(), rect.height(), false);
    }

    /**
     * 打开闪光灯
     */
    public static void turnOnFlash() {
        // Does nothing before init, and setFlashMode does nothing while the camera is closed.
        if (cameraManager != null) {
            cameraManager.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        }
    }

    /**
     * 关闭闪光灯
     */
    public static void turnOffFlash() {
        if (cameraManager != null) {
            cameraManager.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        }
    }

    /**
     * Applies the mode only if the camera lists it, otherwise leaving parameters untouched.
     */
    private void setFlashMode(String mode) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> supported = parameters.getSupportedFlashModes();
        // 没有闪光灯的相机不支持这些模式，设置会失败
        if (supported != null && supported.contains(mode)) {
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }

    /**
     * 与横过来的屏幕宽高差之和最小的预览尺寸
     */
    private Point findBestPreviewSize(Camera.Parameters parameters) {
        // Preview sizes are reported in landscape, so width is compared with the screen's long
        // side and height with its short side.
        int screenLong = Math.max(screenResolution.x, screenResolution.y);
        int screenShort = Math.min(screenResolution.x, screenResolution.y);
        // Starts from the current preview size. Strict < keeps the first of equally good sizes: on
        // 1080x1920, 1920x1080 scores 0 and 1280x720 scores 1000.
        Camera.Size best = parameters.getPreviewSize();
        int bestDiff = Integer.MAX_VALUE;
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            int diff = Math.abs(size.width - screenLong) + Math.abs(size.height - screenShort);
            if (diff < bestDiff) {
                best = size;
                bestDiff = diff;
            }
        }
        return new Point(best.width, best.height);
    }
}
