/*
 * Tests the bundle-upgrade dialog reached from the upgrade notification, using the started runtime
 * and the demo bundle written to the cache folder. setUp has showUpgradeNotification raise the
 * notification that the tests read as id 1000. clickFromNotification builds DialogActivity from
 * that notification's saved intent, presses one dialog button and drains the main looper. Yes must
 * install the bundle, clear the notification and remove the alias from the exiting and
 * synchronized sets. No must only close, leaving nothing installed.
 */
package com.huawei.hae.mcloud.rt.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.huawei.hae.mcloud.rt.MCloudRunTime;
import com.huawei.hae.mcloud.rt.MCloudRunTimeImpl;
import com.huawei.hae.mcloud.rt.RunTimes;
import com.huawei.hae.mcloud.rt.helper.BundleNotificationHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = MCloudRunTimeImpl.class)
public class DialogActivityTest {
    /**
     * One alias, matching the single path in mPaths.
     */
    private static final String[] ALIASES = {"DemoBundle"};

    private MCloudRunTime mRunTime;
    private Application mApp;
    private NotificationManager mNotificationManager;
    /**
     * The demo bundle's path. clickFromNotification checks that the intent carries exactly this
     * array as bundlePath.
     */
    private String[] mPaths;

    @Before
    public void setUp() throws Exception {
        mRunTime = RunTimes.started();
        mApp = (Application) mRunTime;
        mNotificationManager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        mPaths = new String[] {RunTimes.demoBundle(new File(mApp.getCacheDir(), "demo-v3.apk")).getPath()};
        BundleNotificationHelper.showUpgradeNotification(mApp, ALIASES, mPaths, true);
    }

    /**
     * Opens the dialog as the upgrade notification's tap would and clicks one of its buttons.
     */
    private DialogActivity clickFromNotification(int button) {
        Notification notification = shadowOf(mNotificationManager).getNotification(1000);
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertArrayEquals(mPaths, intent.getStringArrayExtra("bundlePath"));
        // setup() takes the activity through create, start and resume, which shows the dialog that
        // getLatestDialog then returns.
        DialogActivity activity = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        // Idling runs the work the click posts to the main looper before the activity is checked.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void yesInstallsTheDownloadedBundles() throws Exception {
        DialogActivity activity = clickFromNotification(DialogInterface.BUTTON_POSITIVE);

        assertTrue(activity.isFinishing());
        assertEquals(0, shadowOf(mNotificationManager).size());
        // The install is awaited by polling, for up to 100 × 50 ms = 5 s.
        for (int i = 0; i < 100 && mRunTime.getBundleDataManager().getBundleByAlias("DemoBundle") == null; i++) {
            Thread.sleep(50);
        }
        assertEquals(RunTimes.DEMO_PACKAGE, mRunTime.getBundleDataManager().getBundleByAlias("DemoBundle").getPackageName());
        // The exiting set is cleared later as well and is polled the same way.
        for (int i = 0; i < 100 && mRunTime.getGlobalDataManager().containsExitingBundles(ALIASES); i++) {
            Thread.sleep(50);
        }
        assertFalse(mRunTime.getGlobalDataManager().containsExitingBundles(ALIASES));
        assertFalse(mRunTime.getGlobalDataManager().containsSynchronizedBundleSet("DemoBundle"));
    }

    @Test
    public void noOnlyCloses() throws Exception {
        DialogActivity activity = clickFromNotification(DialogInterface.BUTTON_NEGATIVE);

        assertTrue(activity.isFinishing());
        // No leaves the notification in place. The 200 ms wait gives an install time to appear
        // before the test checks that none happened.
        assertEquals(1, shadowOf(mNotificationManager).size());
        Thread.sleep(200);
        assertEquals(0, mRunTime.getBundleDataManager().listBundles().length);
    }
}
