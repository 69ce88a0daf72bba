/*
 * Runs the app and plug-in version checks of Lark against a prepared version store, with the test
 * environment started and a user logged in before every test. Each check gets a callback proxy
 * from a fresh Answer. The test then calls await() on that Answer once, before it reads result(),
 * code or message. The tests compare the status returned for an up-to-date version and an older
 * one, the fields each store fills in, the answers per plug-in and the error reported for an
 * unknown app.
 */
package com.huawei.hae.mcloud.bundle.base.upgrade;

import static org.junit.Assert.assertEquals;


import com.huawei.hae.mcloud.bundle.base.Lark;
import com.huawei.hae.mcloud.bundle.base.LarkTesting;
import com.huawei.hae.mcloud.bundle.base.LarkTesting.Answer;
import com.huawei.hae.mcloud.bundle.base.upgrade.bean.MamAppVersion;
import com.huawei.hae.mcloud.bundle.base.upgrade.bean.MamPluginVersion;
import com.huawei.hae.mcloud.bundle.base.upgrade.bean.W3AppVersion;
import com.huawei.hae.mcloud.bundle.base.upgrade.bean.WeLinkAppVersion;
import com.huawei.hae.mcloud.bundle.base.upgrade.bean.WeLinkPluginVersion;
import com.huawei.hae.mcloud.bundle.base.upgrade.callback.MamAppCallback;
import com.huawei.hae.mcloud.bundle.base.upgrade.callback.MamPluginCallback;
import com.huawei.hae.mcloud.bundle.base.upgrade.callback.W3AppCallback;
import com.huawei.hae.mcloud.bundle.base.upgrade.callback.WeLinkAppCallback;
import com.huawei.hae.mcloud.bundle.base.upgrade.callback.WeLinkPluginCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * App and plug-in version checks through Lark against the stand-in version store, whose newest
 * ccpuploader is 1.2.0, qrscan 2.1 and photoupload 3.0.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    /**
     * The app name sent by every check except the unknown-app one.
     */
    private static final String APP = "ccpuploader";

    /**
     * Runs before each test, so every check is made with this user logged in.
     */
    @Before
    public void setUp() {
        LarkTesting.start();
        // the checks need a session
        LarkTesting.login("z00100001");
    }

    @Test
    public void eachStoreTellsANewerVersionFromTheSameOne() {
        // Same three checks for an older and for the newest version. For "1.1.2" the expected
        // status is 102, for "1.2.0" it is 101, so the status depends only on the version sent.
        for (String version : new String[] {"1.1.2", "1.2.0"}) {
            int expected = "1.2.0".equals(version) ? 101 : 102;

            Answer w3 = new Answer();
            Lark.checkW3AppVersion(APP, version, "android", null, null, w3.of(W3AppCallback.class));
            assertEquals(expected, w3.await().<W3AppVersion>result().version_status);
            // latestVersion is "1.2.0" in both rounds, whichever version was sent.
            assertEquals("1.2.0", w3.<W3AppVersion>result().latestVersion);

            Answer mam = new Answer();
            Lark.checkMamAppVersion(APP, version, null, "en", mam.of(MamAppCallback.class));
            assertEquals(expected, mam.await().<MamAppVersion>result().version_status);
            // With "en" passed, the info text for 1.2.0 comes back in the same form in both
            // rounds.
            assertEquals("CCP Uploader 1.2.0", mam.<MamAppVersion>result().versionInfoEn);

            Answer weLink = new Answer();
            Lark.checkWeLinkAppVersion(APP, version, null, null, weLink.of(WeLinkAppCallback.class));
            assertEquals(expected, weLink.await().<WeLinkAppVersion>result().version_status);
        }
    }

    @Test
    public void mamStoreComparesTheAppVersionSent() {
        Answer mam = new Answer();
        Lark.checkMamAppVersion(APP, "1.1", null, "en", mam.of(MamAppCallback.class));
        // The store's message is the assertion text, so a failing code shows why. A two-part "1.1"
        // still gives code 0 and status 1.
        assertEquals(mam.message, 0, mam.await().code);
        assertEquals(1, mam.<MamAppVersion>result().status);
    }

    @Test
    public void mamVersionStatusComesFromTheStatusNotTheBundleId() {
        Answer mam = new Answer();
        Lark.checkMamAppVersion(APP, "1.2.0", null, "en", mam.of(MamAppCallback.class));
        // bundleId 1001 and version_status 101 differ, so a status that was read from the bundle
        // id would fail here.
        assertEquals(1001, mam.await().<MamAppVersion>result().bundleId);
        assertEquals(101, mam.<MamAppVersion>result().version_status);
    }

    @Test
    public void pluginChecksAnswerForEachPlugin() {
        // Plug-ins are sent as maps built by plugin(). The answers are read back in the order
        // sent.
        List<Map<String, String>> plugins = new ArrayList<>();
        plugins.add(plugin("qrscan", "2.0"));
        plugins.add(plugin("photoupload", "3.0"));

        Answer mam = new Answer();
        // The same plug-in list goes to both plug-in checks.
        Lark.checkMamPluginVersion(APP, "1.2.0", plugins, null, null, mam.of(MamPluginCallback.class));
        List<MamPluginVersion> mamPlugins = mam.await().result();
        assertEquals(2, mamPlugins.size());
        // qrscan 2.0 is older than its newest 2.1, so its status is 102. photoupload 3.0 is its
        // newest, so its status is 101.
        assertEquals(102, mamPlugins.get(0).version_status);
        assertEquals(2001, mamPlugins.get(0).bundleId);
        assertEquals(101, mamPlugins.get(1).version_status);

        Answer weLink = new Answer();
        Lark.checkWeLinkPluginVersion(APP, "1.2.0", plugins, null, null, weLink.of(WeLinkPluginCallback.class));
        List<WeLinkPluginVersion> weLinkPlugins = weLink.await().result();
        assertEquals(2, weLinkPlugins.size());
        assertEquals(102, weLinkPlugins.get(0).version_status);
        // newVer carries the newest qrscan version, "2.1", next to the 102 status.
        assertEquals("2.1", weLinkPlugins.get(0).newVer);
        assertEquals(101, weLinkPlugins.get(1).version_status);
    }

    @Test
    public void storeFailureIs16001() {
        Answer unknown = new Answer();
        // An app the store does not know is reported through code 16001 and a message naming the
        // app, not through a result.
        Lark.checkWeLinkAppVersion("no-such-app", "1.0", null, null, unknown.of(WeLinkAppCallback.class));
        assertEquals(16001, unknown.await().code);
        assertEquals("unknown app no-such-app", unknown.message);
    }

    /**
     * One plug-in entry, with the aliasName and ver keys these tests send.
     */
    private static Map<String, String> plugin(String alias, String version) {
        Map<String, String> plugin = new HashMap<>();
        plugin.put("aliasName", alias);
        plugin.put("ver", version);
        return plugin;
    }
}
