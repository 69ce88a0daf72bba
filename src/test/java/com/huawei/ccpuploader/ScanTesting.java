package com.huawei.ccpuploader;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Fragment;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.huawei.ccpuploader.barcode.camera.CameraManager;
import com.huawei.ccpuploader.fragment.BarcodeFragment;
import com.huawei.idesk.sdk.IDeskService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Plays the user and the device around MainActivity: signs in on the login screen, creates the
 * preview surface, and shows the shadow camera preview frames of QR codes made with zxing.
 */
public final class ScanTesting {
    /** Side of the QR code in the preview frame, inside the framing rectangle. */
    private static final int QR_SIDE = 150;

    private ScanTesting() {
    }

    /**
     * MainActivity started with the camera allowed and the beep playable. FileProvider keeps the
     * roots it resolved in a static cache, and each test here has its own app folders: cleared.
     */
    public static ActivityController<MainActivity> start() {
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // the login starts MDM init, whose default SDK log path is the device's /mnt/sdcard
        IDeskService.iDeskVpnApi(app).setLogParam(app.getFilesDir() + "/log/", 4);
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(150, 0));
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Signs the user in on the login screen and waits for the scan screen. */
    public static void login(MainActivity activity, String uid) {
        ((EditText) activity.findViewById(R.id.et_login_user)).setText(uid);
        ((EditText) activity.findViewById(R.id.et_login_password)).setText("any password");
        activity.findViewById(R.id.bt_login).performClick();
        waitUntil(() -> barcodeFragment(activity) != null);
        // A device keeps the gateway's session cookie for its whole domain; Robolectric's cookie
        // manager keeps cookies per host, so the document store's hosts get it here.
        String session = CookieManager.getInstance().getCookie("https://prod.example");
        for (String host : new String[] {"http://token-service.example", "https://edm-pro.example"}) {
            for (String cookie : session.split("; ")) {
                CookieManager.getInstance().setCookie(host, cookie);
            }
        }
    }

    public static BarcodeFragment barcodeFragment(MainActivity activity) {
        Fragment fragment = activity.getFragmentManager().findFragmentById(R.id.fl_fragment_barcode);
        return fragment instanceof BarcodeFragment && fragment.isResumed()
                && activity.findViewById(R.id.fl_fragment_barcode).getVisibility() == View.VISIBLE
                ? (BarcodeFragment) fragment : null;
    }

    /** The system creates the scan screen's preview surface: the camera opens and scanning starts. */
    public static Camera openCamera(MainActivity activity) {
        idle();
        waitUntil(() -> barcodeFragment(activity) != null);
        SurfaceView surface = (SurfaceView) barcodeFragment(activity).getView().findViewById(R.id.preview_view);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        idle();
        return camera();
    }

    public static Camera camera() {
        return ReflectionHelpers.getField(CameraManager.get(), "camera");
    }

    /** The text of one of the app's QR codes (file name "delivery", upload type EDM). */
    public static String code(String uniqueID, String uid) {
        return "{\"uniqueID\":\"" + uniqueID + "\",\"UID\":\"" + uid + "\",\"P\":\"delivery\",\"T\":\"EDM\"}";
    }

    /** The fragment shown in the content container, when it is visible. */
    public static Fragment content(MainActivity activity) {
        return activity.findViewById(R.id.fl_fragment_content).getVisibility() == View.VISIBLE
                ? activity.getFragmentManager().findFragmentById(R.id.fl_fragment_content) : null;
    }

    /** The camera sees the QR code of text: one preview frame, then the decode runs. */
    public static void show(String text) throws Exception {
        idle();
        Camera.Size size = camera().getParameters().getPreviewSize();
        shadowOf(camera()).invokePreviewCallback(frame(text, size.width, size.height));
        idle();
    }

    /** An NV21 frame, white with the QR code in its middle. */
    private static byte[] frame(String text, int width, int height) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QR_SIDE, QR_SIDE);
        byte[] data = new byte[width * height * 3 / 2];
        Arrays.fill(data, 0, width * height, (byte) 255);
        Arrays.fill(data, width * height, data.length, (byte) 128);
        int left = (width - QR_SIDE) / 2;
        int top = (height - QR_SIDE) / 2;
        for (int y = 0; y < QR_SIDE; y++) {
            for (int x = 0; x < QR_SIDE; x++) {
                if (matrix.get(x, y)) {
                    data[(top + y) * width + left + x] = 0;
                }
            }
        }
        return data;
    }

    /** Runs what is posted to the main thread, a few times, giving the other threads their turn. */
    public static void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
    }

    /** Runs the main thread until the condition holds (at most 20 s). */
    public static void waitUntil(Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 1000 && !condition.call(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                sleep(20);
            }
            assertTrue("timed out", condition.call());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Real time: UploadFragment drops a click within 600 ms of the last. */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
