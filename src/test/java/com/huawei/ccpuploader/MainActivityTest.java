/*
 * Runs MainActivity in the app's real start-up, with the sign-in answered in-process. The tests
 * cover the login form and its tips, a successful and a refused login, the language and network
 * settings, change user, and the update and about screens. Each test begins with start, which
 * builds and resumes a new activity and drains the main looper. The helpers then find views on the
 * activity held in the field. Login needs real time on other threads, so those tests poll with
 * waitUntil instead of idling once.
 */
package com.huawei.ccpuploader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.telephony.TelephonyManager;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.huawei.ccpuploader.common.Settings;
import com.huawei.ccpuploader.common.UserInfo;
import com.huawei.hae.mcloud.rt.helper.BundleDialogHelper;
import com.huawei.hae.mcloud.rt.helper.BundleVersionCheckHelper;
import com.huawei.idesk.sdk.IDeskService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.Callable;

/**
 * The app as it starts (CcpApplication, then MainActivity) with the stand-in sign-in service: login,
 * the drawer's screens and change user.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Replaced by each start call, so after a restart every helper reads the new activity.
     */
    private MainActivity activity;

    /** The scan screen loads its beep into the media player, which here is Robolectric's. */
    @Before
    public void setUp() {
        // the login starts MDM init, whose default SDK log path is the device's /mnt/sdcard
        Application app = RuntimeEnvironment.getApplication();
        IDeskService.iDeskVpnApi(app).setLogParam(app.getFilesDir() + "/log/", 4);
        // Every data source gets a default MediaInfo, so the scan screen can load its beep without
        // registering that resource first.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo();
            }
        });
    }

    @Test
    public void startShowsLoginAndLoginOpensScanWithUserInHeader() throws Exception {
        // Robolectric builds the manifest's Application before the test, so this checks the
        // start-up code has already run.
        assertTrue(RuntimeEnvironment.getApplication() instanceof CcpApplication);
        // the start turned the runtime's own bundle checks and its no-Wi-Fi dialog off
        assertTrue(BundleVersionCheckHelper.isBundleCheckVersionByClient());
        assertFalse(BundleDialogHelper.isShowDownloadBundleWithoutWifiDialog());
        start(new Intent());
        assertShown(R.id.fl_fragment_content);
        assertEquals(activity.getString(R.string.login), header(R.id.nav_header_name));
        // The button starts disabled while both fields are empty.
        assertFalse(view(R.id.bt_login).isEnabled());

        type(R.id.et_login_user, "z00100001");
        type(R.id.et_login_password, "secret");
        // Filled fields enable the button; the tip test below shows that a password alone is
        // enough.
        assertTrue(view(R.id.bt_login).isEnabled());
        // the keyboard's Done key logs in
        ((EditText) view(R.id.et_login_password)).onEditorAction(EditorInfo.IME_ACTION_DONE);

        // The login answer arrives on another thread, so the test polls until the scan container
        // becomes visible, for at most 20 s.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view(R.id.fl_fragment_barcode).getVisibility() == View.VISIBLE;
            }
        });
        // The scan and content containers are swapped: one is shown while the other is GONE.
        assertEquals(View.GONE, view(R.id.fl_fragment_content).getVisibility());
        assertEquals("Zhang San", header(R.id.nav_header_name));
        assertEquals("z00100001", header(R.id.nav_header_id));
        // The signed-in id is kept in UserInfo's static state, which the change-user test also
        // sets before it starts.
        assertEquals("z00100001", UserInfo.getUserId());
    }

    @Test
    public void loginFormClearsShowsPasswordAndTipsEmptyFields() {
        start(new Intent());
        type(R.id.et_login_user, "z00100001");
        // Typing into the user field shows its clear button, and clearing the field hides it
        // again.
        assertShown(R.id.acc_del_layout);
        click(R.id.username_clear);
        assertEquals("", text(R.id.et_login_user));
        assertEquals(View.GONE, view(R.id.acc_del_layout).getVisibility());
        assertFalse(view(R.id.bt_login).isEnabled());

        // a password alone enables the button, and the missing user id gets its tip
        type(R.id.et_login_password, "secret");
        click(R.id.eye_password);
        assertTrue(((EditText) view(R.id.et_login_password)).getTransformationMethod()
                instanceof HideReturnsTransformationMethod);
        click(R.id.eye_password);
        assertTrue(((EditText) view(R.id.et_login_password)).getTransformationMethod()
                instanceof PasswordTransformationMethod);
        // With the user field empty, the login tap gives the missing-id tip instead of sending a
        // request.
        click(R.id.bt_login);
        assertEquals(activity.getString(R.string.login_fail_null_id), text(R.id.tv_user_tips));

        type(R.id.et_login_user, "z00100001");
        click(R.id.password_clear);
        click(R.id.bt_login);
        // Once the id is present its tip is reset to empty, and the tip moves to the cleared
        // password.
        assertEquals("", text(R.id.tv_user_tips));
        assertEquals(activity.getString(R.string.login_fail_null_password), text(R.id.tv_password_tips));
    }

    @Test
    public void unknownUserGetsItsTipAndStaysOnLogin() throws Exception {
        start(new Intent());
        // This id is unknown to the sign-in service, which answers with the not-exist tip.
        type(R.id.et_login_user, "x00000000");
        type(R.id.et_login_password, "secret");
        click(R.id.bt_login);

        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(R.id.tv_user_tips).length() > 0;
            }
        });
        assertEquals(activity.getString(R.string.login_fail_id_not_exist), text(R.id.tv_user_tips));
        assertShown(R.id.fl_fragment_content);
        // A refused login leaves no user id stored.
        assertEquals("", UserInfo.getUserId());
    }

    @Test
    public void chineseIsStoredAndTheActivityRestartsInIt() {
        start(new Intent());
        drawer(R.id.nav_language);
        assertEquals(activity.getString(R.string.language), text(R.id.fragment_title));
        // English is the checked default before anything is chosen.
        assertTrue(((RadioButton) view(R.id.enRadioButton)).isChecked());

        click(R.id.znRelativeLayout);
        assertEquals("zh", Settings.getAppLanguage());
        // Choosing Chinese stores "zh", finishes this activity and starts a fresh MainActivity.
        // The test then starts that activity from the captured intent, so it reads the stored
        // language.
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());

        start(restart);
        // Both the header and the button now use the Chinese login string.
        assertEquals("登录", header(R.id.nav_header_name));
        assertEquals("登录", text(R.id.bt_login));
    }

    @Test
    public void wifiOnlyIsStoredAndKeepsLoginOffAMobileNetwork() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is made a connected LTE mobile link before the activity starts, so
        // the Wi-Fi-only check at login sees a non-Wi-Fi network.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        start(new Intent());
        drawer(R.id.nav_settings);
        // The first network option is checked by default.
        assertTrue(((RadioButton) view(R.id.netWorkOneRadio)).isChecked());

        click(R.id.wifyWorkTypeRelativeLayout);
        assertTrue(Settings.isAppNeedWifi());
        assertTrue(((RadioButton) view(R.id.netWorkTwoRadio)).isChecked());
        assertFalse(((RadioButton) view(R.id.netWorkOneRadio)).isChecked());

        // back returns to login, which now stays off the mobile network
        click(R.id.fragment_back);
        type(R.id.et_login_user, "z00100001");
        type(R.id.et_login_password, "secret");
        click(R.id.bt_login);
        // The login is stopped by the Wi-Fi-only rule with a toast, and no dialog opens.
        assertEquals(activity.getString(R.string.network_only_wifi_network), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void changeUserAsksThenClearsTheUserAndShowsLogin() {
        // With a user already in UserInfo, the app opens on the scan screen instead of login.
        UserInfo.setUserId("z00100001");
        UserInfo.setUserName("Zhang San");
        start(new Intent());
        assertShown(R.id.fl_fragment_barcode);
        assertEquals("Zhang San", header(R.id.nav_header_name));

        drawer(R.id.nav_change_user);
        // Change user first asks in a dialog; cancel leaves the stored id unchanged.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.login_is_change_user),
                ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertEquals("z00100001", UserInfo.getUserId());

        drawer(R.id.nav_change_user);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        // Confirming posts its work to the main thread, so the looper is drained before the
        // cleared id and empty header are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", UserInfo.getUserId());
        assertEquals(activity.getString(R.string.login), header(R.id.nav_header_name));
        assertEquals("", header(R.id.nav_header_id));
        assertShown(R.id.et_login_user);
    }

    @Test
    public void updateScreenShowsTheVersionAndChecksWithoutAnUpdateThenAbout() {
        start(new Intent());
        drawer(R.id.nav_update);
        assertEquals(activity.getString(R.string.update_version), text(R.id.fragment_title));
        // The version text is the label string followed directly by the version name, with no
        // separator.
        assertEquals(activity.getString(R.string.upload_version) + "1.1.2", text(R.id.tv_version));
        click(R.id.tv_check);
        // the store answers that there is no update: no dialog, and the app goes on
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(activity.isFinishing());

        drawer(R.id.nav_about);
        assertEquals(activity.getString(R.string.about), text(R.id.fragment_title));
        // No user is signed in here, so back from About ends on the login form.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertShown(R.id.et_login_user);
    }

    /** Taps a view, then runs what the tap posted. */
    private void click(int id) {
        view(id).performClick();
        // Without idling, work that the click posts would not run before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void start(Intent intent) {
        // setup drives create, start, resume and visible; the idle then runs what those steps
        // posted.
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks a drawer entry as a tap on it does. */
    private void drawer(int itemId) {
        NavigationView navigation = (NavigationView) activity.findViewById(R.id.nav_view);
        // Flags 0 trigger the item's action through the menu's callback, as a tap would, without
        // touching the drawer's views.
        navigation.getMenu().performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private String header(int id) {
        NavigationView navigation = (NavigationView) activity.findViewById(R.id.nav_view);
        // Header texts live in the NavigationView's first header view, not in the activity's own
        // layout.
        return ((TextView) navigation.getHeaderView(0).findViewById(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    private void assertShown(int id) {
        assertTrue(view(id).isShown());
    }

    /** Runs what is posted to the main thread until the condition holds, for up to 20 s. */
    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Deadline of 20000 ms from now. The condition is checked before any idling, so a
        // condition that already holds returns at once.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            // Fails the test with "timed out" once the deadline passes while the condition is
            // still false.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            // The 10 ms sleep gives background threads such as the login request time to post
            // their results.
            Thread.sleep(10);
        }
    }
}
