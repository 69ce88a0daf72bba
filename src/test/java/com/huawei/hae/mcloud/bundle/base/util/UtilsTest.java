/*
 * Checks the base utility classes under Robolectric. setUp hands AppUtils the test application
 * before each test, and helpers such as NetUtils.getNetworkType() and SPUtils.put() are then
 * called with no context. The tests cover preferences shared between the app-side and base
 * SPUtils, network type names from a shadowed connection, session-time expiry, cookies kept per
 * group, identifiers built from ANDROID_ID, log-line building and RSA encryption with a Base64
 * public key.
 */
package com.huawei.hae.mcloud.bundle.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.huawei.hae.mcloud.rt.utils.NetworkUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import javax.crypto.Cipher;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppUtils.setContext(app);
    }

    @Test
    public void appAndLibraryShareOnePreferenceStore() {
        // The app-side SPUtils is set up with the same application and writes a boolean and a
        // string. The base SPUtils writes an int. Each side then reads the other's values, which
        // shows both use one store.
        com.huawei.ccpuploader.common.SPUtils.init(app);
        com.huawei.ccpuploader.common.SPUtils.put("need_wifi", true);
        com.huawei.ccpuploader.common.SPUtils.put("group", "magot3=1;");
        SPUtils.put("loginCode", 1103);

        assertEquals(true, SPUtils.get("need_wifi", false));
        assertEquals("magot3=1;", SPUtils.getString(app, "group", null));
        assertEquals(1103, com.huawei.ccpuploader.common.SPUtils.get("loginCode", 0));
        // After remove, get returns the default given, "", instead of "magot3=1;".
        SPUtils.remove("group");
        assertEquals("", SPUtils.get("group", ""));
    }

    @Test
    public void networkStateAndType() {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // An active mobile EDGE connection is named "2G". It counts as available but not as Wi-Fi.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, true, NetworkInfo.State.CONNECTED));
        assertEquals("2G", NetUtils.getNetworkType());
        assertTrue(NetworkUtils.isNetworkAvailable(app));
        assertFalse(NetworkUtils.isWifi(app));

        // A Wi-Fi connection, with subtype 0, is named "WIFI".
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("WIFI", NetUtils.getNetworkType());
        assertTrue(NetworkUtils.isWifi(app));

        // With no active network, the network is not available and its type is "NONE".
        shadowOf(manager).setActiveNetworkInfo(null);
        assertFalse(NetUtils.isAvailableNetwork());
        assertEquals("NONE", NetUtils.getNetworkType());
    }

    @Test
    public void sessionDateExpiresAfterTheGivenMinutes() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        assertTrue(DateUtils.isInDateTime(DateUtils.getCurrentDateTime(), 28));
        // Times 27 and 29 minutes ago bracket the 28-minute window: the first is inside it, the
        // second outside. An unparsable string counts as outside.
        assertTrue(DateUtils.isInDateTime(format.format(new Date(System.currentTimeMillis() - 27 * 60000L)), 28));
        assertFalse(DateUtils.isInDateTime(format.format(new Date(System.currentTimeMillis() - 29 * 60000L)), 28));
        assertFalse(DateUtils.isInDateTime("not a date", 28));
    }

    @Test
    public void cookiesOfOneGroupStayOutOfAnother() {
        // The same URL gets one cookie under g1 and one under g2. Reading g2 gives only "c=3;":
        // the Path attribute is dropped and a semicolon ends the value.
        CookieUtils.saveCookie("http://prod.example/a", Collections.singletonList("a=1; Path=/"), "g1");
        CookieUtils.saveCookie("http://prod.example/a", Collections.singletonList("c=3; Path=/"), "g2");
        assertEquals("c=3;", CookieUtils.getCookie("http://prod.example/a", "g2"));
    }

    @Test
    public void aNewCookieKeepsTheGroupsStoredOnes() {
        // stored before the app started again
        SPUtils.put("g3", "s=1;");
        // The new t=2 is appended after the stored s=1 instead of replacing it.
        CookieUtils.saveCookie("http://prod.example/a", Collections.singletonList("t=2; Path=/"), "g3");
        assertEquals("s=1;t=2;", CookieUtils.getCookie("http://prod.example/a", "g3"));
    }

    @Test
    public void guidTakesAHexAndroidId() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9f3a1b2c4d5e6f70");
        // The GUID is the ANDROID_ID followed by the given id: "9f3a1b2c4d5e6f70" + "z001".
        assertEquals("9f3a1b2c4d5e6f70z001", AppUtils.getGUID("z001"));
    }

    @Test
    public void deviceIdWithoutTheTelephonyId() {
        // Without the phone-state permission, the device id equals the ANDROID_ID alone.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9f3a1b2c4d5e6f70");
        assertEquals("9f3a1b2c4d5e6f70", new DeviceUtils().getDeviceId());
    }

    @Test
    public void logLineOfAPrimitiveArrayParameter() {
        // The line ends with the String[] shown as "[a]" after " | ". The byte[] placed before it
        // does not stop the line from being built.
        assertTrue(AppUtils.buildStart(AppUtils.class, "m", new byte[] {1}, new String[] {"a"}).endsWith(" | [a]"));
    }

    @Test
    public void rsaEncryptionWithABase64Key() throws Exception {
        // A new key pair is made on each run. The public key goes in as Base64 of its encoded
        // form, and the private key decrypts with RSA/ECB/PKCS1Padding, so the round trip shows
        // that the padding and both encodings agree.
        KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String publicKey = new String(Base64.encode(pair.getPublic().getEncoded()), StandardCharsets.UTF_8);
        String encrypted = EncryptUtils.getRSAEncrypt(publicKey, "secret");

        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        byte[] plain = cipher.doFinal(Base64.decode(encrypted.getBytes(StandardCharsets.UTF_8)));
        assertEquals("secret", new String(plain, StandardCharsets.UTF_8));
    }
}
