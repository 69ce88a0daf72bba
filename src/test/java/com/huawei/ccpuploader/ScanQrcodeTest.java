/*
 * Drives MainActivity's scan flow through the ScanTesting helpers. setUp starts the activity with
 * the camera allowed, signs in and creates the preview surface, so each test begins with the
 * camera open. The tests feed QR texts as preview frames, then poll the main looper until the
 * expected screen or status text appears. They cover how valid codes lead to the upload screen or
 * an account guide, the messages for bad codes, the torch, a denied camera permission, and
 * QrcodeStatusManager's failure callback called directly.
 */
package com.huawei.ccpuploader;

import static com.huawei.ccpuploader.ScanTesting.code;
import static com.huawei.ccpuploader.ScanTesting.content;
import static com.huawei.ccpuploader.ScanTesting.show;
import static com.huawei.ccpuploader.ScanTesting.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import com.huawei.ccpuploader.barcode.manager.QrcodeStatusManager;
import com.huawei.ccpuploader.fragment.BarcodeFragment;
import com.huawei.ccpuploader.fragment.ReplaceAccountGuideFragment;
import com.huawei.ccpuploader.fragment.UploadFragment;
import com.huawei.ccpuploader.uploader.entity.ParamData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Issue 9 through MainActivity: signed in as z00100001, the camera shows QR codes of the stand-in's
 * data file (QR1001 verify N, QR1002 verify Y, QR1003 expired, QR1004 ended).
 */
@RunWith(RobolectricTestRunner.class)
public class ScanQrcodeTest {
    /**
     * Kept for the torch test, which pauses the activity through it.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        controller = ScanTesting.start();
        activity = controller.get();
        ScanTesting.login(activity, "z00100001");
        // Creates the preview surface so the camera opens and decoding starts; show needs an open
        // camera to read the preview size.
        ScanTesting.openCamera(activity);
    }

    @Test
    public void codeOpensUploadWithItsParamDataOrTheGuideForAnotherUser() throws Exception {
        // QR1001 opens the upload screen even though the UID in the code differs from the
        // signed-in user.
        show(code("QR1001", "l00100002"));
        waitUntil(() -> content(activity) instanceof UploadFragment);
        ParamData data = (ParamData) content(activity).getArguments()
                .getSerializable(BarcodeFragment.BUNDLE_DATA_DELIVERY_KEY);
        assertEquals("QR1001", data.getUpLoadUniqueID());
        assertEquals("delivery_QR1001", data.getUpLoadFileName());
        assertEquals("EDM", data.getUpLoadType());
        // The picture count and size are not in the code text, which carries only uniqueID, UID, P
        // and T, so they come from the status answer.
        assertEquals(3, data.getUpLoadPicCount());
        assertEquals(1, data.getUpLoadPicSize());
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // A successful scan vibrates once for 200 ms.
        assertEquals(200L, shadowOf(vibrator).getMilliseconds());

        // verify Y for another user: the guide, whose button asks to change user and whose scan icon scans again
        content(activity).getView().findViewById(R.id.iv_scan).performClick();
        // Leaving the scan screen dropped the camera, so the surface is created again before the
        // next code.
        ScanTesting.openCamera(activity);
        show(code("QR1002", "l00100002"));
        waitUntil(() -> content(activity) instanceof ReplaceAccountGuideFragment);
        Fragment guide = content(activity);
        guide.getView().findViewById(R.id.tv_replace_account).performClick();
        TextView question = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content);
        assertEquals(activity.getString(R.string.login_is_change_user), question.getText().toString());
        // Cancel keeps the current user; back from the guide returns to the scan screen, which
        // again needs its surface.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        guide.getView().findViewById(R.id.fragment_back).performClick();

        // verify Y for this user: the upload screen
        ScanTesting.openCamera(activity);
        // The same QR1002 with the signed-in user's UID goes straight to upload.
        show(code("QR1002", "z00100001"));
        waitUntil(() -> content(activity) instanceof UploadFragment);
        assertEquals("QR1002", ((ParamData) content(activity).getArguments()
                .getSerializable(BarcodeFragment.BUNDLE_DATA_DELIVERY_KEY)).getUpLoadUniqueID());
    }

    @Test
    public void badCodesShowTheirMessageAndScanningGoesOn() throws Exception {
        // The status line and the tip banner belong to the scan screen, which stays in place
        // through every bad code below.
        View scan = ScanTesting.barcodeFragment(activity).getView();
        TextView status = (TextView) scan.findViewById(R.id.tv_scan_status_desc);
        View banner = scan.findViewById(R.id.reLayout_title_tip);

        show("not a code of this app");
        // Each failure shows its text and scanning goes on, so the next frame is decoded without
        // reopening the camera.
        waitUntil(() -> status.getText().toString().equals(activity.getString(R.string.qrcode_status_fail_Illegal)));
        show(code("QR1004", "z00100001"));
        waitUntil(() -> status.getText().toString().equals(activity.getString(R.string.qrcode_status_end)));
        show(code("QR9999", "z00100001"));
        waitUntil(() -> status.getText().toString().equals(activity.getString(R.string.qrcode_status_unfind)));
        show(code("QR1003", "z00100001"));
        // An expired code shows the tip banner instead of the status line, and its text is checked
        // below.
        waitUntil(() -> banner.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.qrcode_status_expiry),
                ((TextView) scan.findViewById(R.id.tv_desc)).getText().toString());

        // After four failures, a valid code still leads to upload.
        show(code("QR1001", "z00100001"));
        waitUntil(() -> content(activity) instanceof UploadFragment);
    }

    @Test
    public void torchSwitchesLightAndHintAndPauseTurnsItOff() {
        Camera camera = ScanTesting.camera();
        // The shadow camera's parameters list off and torch as supported modes, which the flash
        // button switches between.
        shadowOf(camera.getParameters()).setSupportedFlashModes("off", "torch");
        View scan = ScanTesting.barcodeFragment(activity).getView();
        View flash = scan.findViewById(R.id.flash_btn);
        TextView hint = (TextView) scan.findViewById(R.id.tv_light_operation_tesc);

        flash.performClick();
        assertEquals("torch", camera.getParameters().getFlashMode());
        assertEquals(activity.getString(R.string.barframent_flash_light_close_tip), hint.getText().toString());
        flash.performClick();
        assertEquals("off", camera.getParameters().getFlashMode());
        assertEquals(activity.getString(R.string.barframent_flash_light_open_tip), hint.getText().toString());

        // The third click turns the torch on again. Pausing then releases the camera and puts the
        // hint back to its open tip.
        flash.performClick();
        controller.pause();
        assertTrue(shadowOf(camera).isReleased());
        assertEquals(activity.getString(R.string.barframent_flash_light_open_tip), hint.getText().toString());
    }

    @Test
    public void deniedCameraShowsTheTipBanner() {
        // Denied after setUp had granted it; toBarcode(null) returns to the scan screen, and the
        // permission answer is delivered by hand.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        activity.toBarcode(null);
        waitUntil(() -> ScanTesting.barcodeFragment(activity) != null);
        activity.onRequestPermissionsResult(MainActivity.PERMISSION_REQ_CODE_CAMERA,
                new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_DENIED});
        View scan = ScanTesting.barcodeFragment(activity).getView();
        assertEquals(View.VISIBLE, scan.findViewById(R.id.reLayout_title_tip).getVisibility());
        assertEquals(activity.getString(R.string.barcode_camera_permission_tip),
                ((TextView) scan.findViewById(R.id.tv_desc)).getText().toString());
    }

    @Test
    public void statusFailureWithoutDataReportsItsDescription() {
        // A one-element array lets the anonymous callback hand back its argument. The assertion
        // right after the call shows the callback ran before getQrcodeStatus returned.
        String[] reason = new String[1];
        // An answer with a non-success code and no data field: onFail receives the responseDesc
        // text.
        QrcodeStatusManager.getInstance().getQrcodeStatus("{\"responseCode\":\"4000\",\"responseDesc\":\"end\"}",
                new QrcodeStatusManager.IQrcodeStatusManager() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onFail(String failStatus) {
                        reason[0] = failStatus;
                    }
                });
        assertEquals("end", reason[0]);
    }
}
