/*
 * Checks how downloading a bundle off Wi-Fi depends on the dialog switch of BundleDialogHelper.
 * With the switch on, downloadBundle returns the URL and starts DialogActivity to ask the user.
 * With it off, it returns the same URL, starts no activity and downloads in the background, after
 * which installBundle succeeds and the version reads 4. The @Before method resets the static
 * switch because it outlives a single test.
 */
package com.huawei.hae.mcloud.rt.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.huawei.hae.mcloud.rt.MCloudRunTime;
import com.huawei.hae.mcloud.rt.RunTimes;
import com.huawei.hae.mcloud.rt.activity.DialogActivity;
import com.huawei.hae.mcloud.rt.async.InitRuntimeAsyncTaskTest;
import com.huawei.hae.mcloud.rt.helper.BundleDialogHelper;
import com.huawei.hae.mcloud.rt.utils.NetworkUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = InitRuntimeAsyncTaskTest.AssetBundleRunTime.class)
public class MCloudRunTimeBundleServiceImplTest {

    /** The switch is on by default; an earlier test's app start (CcpApplication) turns it off. */
    @Before
    public void resetSwitch() {
        BundleDialogHelper.setShowDownloadBundleWithoutWifiDialog(true);
    }

    @Test
    public void downloadOffWifiAsksFirstUnlessSwitchedOffThenTheDownloadInstalls() throws Exception {
        MCloudRunTime runTime = RunTimes.started();
        Application app = (Application) runTime;
        MCloudRunTimeBundleServiceImpl service = new MCloudRunTimeBundleServiceImpl(runTime);
        // The test needs a network that is not Wi-Fi, so it checks that precondition first.
        assertFalse(NetworkUtils.isWifi(app));

        // The stand-in bundle store has version 4 of the installed demo bundle (version 3).
        String url = service.downloadBundle(RunTimes.DEMO_PACKAGE, null);
        assertEquals("http://gateway.example/mcloud/mag/bundle/download/demo-bundle-4.apk", url);
        Intent asked = shadowOf(app).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), asked.getComponent().getClassName());
        // The default given here is true, so only an extra put as false passes.
        assertFalse(asked.getBooleanExtra("upgrade", true));
        assertArrayEquals(new String[] {"DemoBundle"}, asked.getStringArrayExtra("serviceAlias"));

        BundleDialogHelper.setShowDownloadBundleWithoutWifiDialog(false);
        assertEquals(url, service.downloadBundle(RunTimes.DEMO_PACKAGE, null));
        assertNull(shadowOf(app).getNextStartedActivity());
        // The download runs in the background; this polls up to 100 times at 50 ms, about five
        // seconds in all, until a downloaded path appears.
        for (int i = 0; i < 100 && service.getBundleDownloadedPath(RunTimes.DEMO_PACKAGE) == null; i++) {
            Thread.sleep(50);
        }
        assertTrue(service.installBundle(RunTimes.DEMO_PACKAGE));
        assertEquals("4", service.getBundleVersion(RunTimes.DEMO_PACKAGE));
    }
}
