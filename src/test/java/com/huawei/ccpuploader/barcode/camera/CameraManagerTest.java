package com.huawei.ccpuploader.barcode.camera;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Rect;
import android.view.SurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CameraManagerTest {

    /**
     * 1080x1920 screen: 3/4 of the width is 810, capped at 675, centred; the shadow camera's
     * closest preview size is 640x480, and the frame maps into the preview turned upright (480x640).
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void framingRectIsCappedCentredSquareMappedIntoUprightPreview() throws Exception {
        ReflectionHelpers.setStaticField(CameraManager.class, "cameraManager", null);
        Application app = RuntimeEnvironment.getApplication();
        CameraManager.init(app);
        CameraManager.get().openDriver(new SurfaceView(app).getHolder());
        try {
            assertEquals(new Rect(202, 622, 877, 1297), CameraManager.get().getFramingRect());
            assertEquals(new Rect(89, 207, 389, 432), CameraManager.get().getFramingRectInPreview());
        } finally {
            CameraManager.get().closeDriver();
        }
    }
}
