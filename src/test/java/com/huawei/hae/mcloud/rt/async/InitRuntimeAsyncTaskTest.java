/*
 * Starts the runtime under several Robolectric application subclasses, each preparing state in
 * onCreate before calling super.onCreate(). RunTimes.started() then waits for the start-up sync.
 * The tests cover a bundle shipped as an asset that is installed and called by alias through
 * MBusAccess, a start with no bundles, a start-up version check whose result goes to a client
 * callback that then downloads upgrades, an upgrade staged before start, and a manifest with no
 * meta-data. resetSwitches turns the version-check settings off after each test.
 */
package com.huawei.hae.mcloud.rt.async;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.content.res.AssetManager;

import com.huawei.hae.mcloud.rt.MCloudRunTime;
import com.huawei.hae.mcloud.rt.MCloudRunTimeImpl;
import com.huawei.hae.mcloud.rt.RunTimes;
import com.huawei.hae.mcloud.rt.helper.BundleVersionCheckHelper;
import com.huawei.hae.mcloud.rt.mbus.access.CallbackEx;
import com.huawei.hae.mcloud.rt.mbus.access.utils.IOUtils;
import com.huawei.hae.mcloud.rt.mbus.access.MBusAccess;
import com.huawei.hae.mcloud.rt.utils.MCloudRunTimeFeature;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class InitRuntimeAsyncTaskTest {

    /**
     * The runtime whose assets hold bundles/demo.apk (added as an asset path before the runtime starts).
     */
    public static class AssetBundleRunTime extends MCloudRunTimeImpl {
        /**
         * Zips the demo bundle as assets/bundles/demo.apk and adds the zip as an asset path
         * through reflection, all before super.onCreate() so start-up already sees the asset.
         */
        @Override
        public void onCreate() {
            try {
                File zip = new File(getCacheDir(), "assets.zip");
                ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
                out.putNextEntry(new ZipEntry("assets/bundles/demo.apk"));
                FileInputStream in = new FileInputStream(RunTimes.demoBundle(new File(getCacheDir(), "demo.apk")));
                IOUtils.dumpStream(in, out);
                in.close();
                out.close();
                AssetManager.class.getMethod("addAssetPath", String.class).invoke(getAssets(), zip.getPath());
            } catch (Exception e) {
                // Any failure aborts the start instead of starting with no asset.
                throw new IllegalStateException(e);
            }
            super.onCreate();
        }
    }

    /**
     * The runtime with the asset bundle that checks bundle versions at start and hands the result to the client.
     */
    public static class VersionCheckRunTime extends AssetBundleRunTime {
        /**
         * Set from the callback and polled by the test thread. It is reset in onCreate so a value
         * from an earlier test does not count.
         */
        static volatile String[] sUpgrades;

        @Override
        public void onCreate() {
            sUpgrades = null;
            // Both settings and the callback are in place before super.onCreate(), when the
            // start-up check runs.
            getGlobalDataManager().setAutoDownloadAndCheckVersion(true);
            BundleVersionCheckHelper.setBundleCheckVersionByClient(true);
            BundleVersionCheckHelper.setBundleVersionCheckCallback(new CallbackEx<String[]>() {
                @Override
                public void callResult(int resultCode, String[] result) {
                    sUpgrades = result;
                }
            });
            super.onCreate();
        }
    }

    /**
     * The runtime with the demo bundle staged in the upgrade folder, as an install of a loaded bundle leaves it.
     */
    public static class StagedUpgradeRunTime extends MCloudRunTimeImpl {
        @Override
        public void onCreate() {
            try {
                // Written into the upgrade folder before start-up. stagedUpgradeIsInstalledOnce
                // then expects it installed and the staged file gone.
                RunTimes.demoBundle(new File(MCloudRunTimeFeature.getBundleUpgradeFolder(this), "demo.apk"));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            super.onCreate();
        }
    }

    /**
     * The runtime whose manifest has no meta-data.
     */
    public static class NoMetaDataRunTime extends MCloudRunTimeImpl {
        @Override
        public void onCreate() {
            // Clears the package's meta-data in the shadow package manager before
            // super.onCreate(), so start-up sees a manifest without it.
            shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).applicationInfo.metaData = null;
            super.onCreate();
        }
    }

    @After
    public void resetSwitches() {
        // Undoes what VersionCheckRunTime's onCreate sets through these static calls.
        BundleVersionCheckHelper.setBundleCheckVersionByClient(false);
        BundleVersionCheckHelper.setBundleVersionCheckCallback(null);
    }

    @Test
    @Config(application = AssetBundleRunTime.class)
    public void assetBundleIsInstalledCachedAndCalledThroughMBus() throws Exception {
        MCloudRunTime runTime = RunTimes.started();
        Application app = (Application) runTime;

        assertTrue(new File(MCloudRunTimeFeature.getBundleFolder(app), "demo.apk").isFile());
        // Exactly one bundle is installed: the demo package.
        assertArrayEquals(new String[] {RunTimes.DEMO_PACKAGE}, runTime.getBundleDataManager().listBundles());
        assertEquals(RunTimes.DEMO_PACKAGE, runTime.getBundleDataManager().getBundleByAlias("DemoBundle").getPackageName());
        // The code-library bundle's main class is loaded and called by its service alias.
        assertEquals("hi", MBusAccess.getInstance().callServiceSync("DemoBundle", "echo", "hi"));
    }

    @Test
    @Config(application = MCloudRunTimeImpl.class)
    public void startsWithoutBundles() throws Exception {
        MCloudRunTime runTime = RunTimes.started();

        assertTrue(runTime.getGlobalDataManager().isSynchronizedBundleCompleted());
        assertTrue(runTime.getGlobalDataManager().isRuntimeInitFinished());
        assertEquals(0, runTime.getBundleDataManager().listBundles().length);
    }

    @Test
    @Config(application = VersionCheckRunTime.class)
    public void versionCheckHandsUpgradesToTheClientWhichDownloadsThem() throws Exception {
        MCloudRunTime runTime = RunTimes.started();
        // The check is posted to the main looper and runs on its own thread against the stand-in bundle store.
        for (int i = 0; i < 200 && VersionCheckRunTime.sUpgrades == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Only DemoBundle is reported as having an upgrade.
        assertArrayEquals(new String[] {"DemoBundle"}, VersionCheckRunTime.sUpgrades);

        runTime.getBundleHelper().downloadUpgradedBundles(VersionCheckRunTime.sUpgrades);
        NotificationManager nm = (NotificationManager) ((Application) runTime).getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = shadowOf(shadowOf(nm).getNotification(1000).contentIntent).getSavedIntent();
        // The notification's intent is marked as an upgrade.
        assertTrue(intent.getBooleanExtra("upgrade", false));
        // The downloaded bundle at the notification's first path has versionCode 4, one above the
        // demo bundle's 3.
        assertEquals(4, runTime.getBundleHelper().getPackageInfo(intent.getStringArrayExtra("bundlePath")[0]).versionCode);
    }

    @Test
    @Config(application = StagedUpgradeRunTime.class)
    public void stagedUpgradeIsInstalledOnce() throws Exception {
        MCloudRunTime runTime = RunTimes.started();
        Application app = (Application) runTime;

        assertArrayEquals(new String[] {RunTimes.DEMO_PACKAGE}, runTime.getBundleDataManager().listBundles());
        // The staged file is removed once installed, so a later start has nothing to install
        // again.
        assertFalse(new File(MCloudRunTimeFeature.getBundleUpgradeFolder(app), "demo.apk").exists());
    }

    @Test
    @Config(application = NoMetaDataRunTime.class)
    public void startsWithTheDefaultHostWhenTheManifestHasNoMetaData() throws Exception {
        RunTimes.started();

        // With no meta-data, the check URL is the built-in default.
        assertEquals("http://gateway.example/mcloud/mag/bundle/version/check", MCloudRunTimeFeature.getBundleVersionCheckUrl());
    }
}
