/*
 * Drives the login session through Lark against the host's sign-in endpoints and checks where its
 * results are stored. setUp starts Lark and points at a session echo endpoint that needs a session
 * cookie. One test follows a login through storage, a cookie-bearing call, autoLogin and logout.
 * Another logs in under the group edm and keeps its user and cookie apart from the default ones. A
 * third sends a second-factor code and verifies it by reading the code from the server's store.
 * The last checks the code that each kind of failed login reports.
 */
package com.huawei.hae.mcloud.bundle.base.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.huawei.hae.lark.mdm.MDMShareStorageUtils;
import com.huawei.hae.mcloud.bundle.base.Lark;
import com.huawei.hae.mcloud.bundle.base.LarkTesting;
import com.huawei.hae.mcloud.bundle.base.LarkTesting.Answer;
import com.huawei.hae.mcloud.bundle.base.login.model.User;
import com.huawei.hae.mcloud.bundle.base.network.Network;
import com.huawei.hae.mcloud.bundle.base.util.AppUtils;
import com.huawei.hae.mcloud.bundle.base.util.CookieUtils;
import com.huawei.hae.mcloud.bundle.base.util.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * The login session through Lark against the stand-in sign-in service, stored through ArmStorage.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private String echoUrl;

    @Before
    public void setUp() {
        LarkTesting.start();
        echoUrl = AppUtils.getHostUrl() + "/session/echo";
    }

    @Test
    public void loginStoresUserAndCookieForLaterCallsThenAutoLoginAndLogout() {
        // LarkTesting.login already fails the test unless the callback answers with code 0.
        User user = LarkTesting.login("z00100001");
        assertEquals("Zhang San", user.getUserCN());
        assertEquals("zhangsan", Lark.getUser().getLoginName());
        // A successful login leaves 0 under loginCode, and the failure test reads the same key
        // after a failed login.
        assertEquals(0, SPUtils.get("loginCode", -1));
        // stored by ArmStorage: locally and in the MDM shared area, the password encrypted
        assertEquals("z00100001", LoginHelper.getLocalAreaAccount());
        assertEquals("z00100001", MDMShareStorageUtils.getHW_W3_ACCOUNT());
        // The stored password is compared with the local copy rather than a literal, because only
        // its encrypted form is known here.
        assertEquals(LoginHelper.getLocalAreaRsaPassword(), MDMShareStorageUtils.getHW_W3_RSA_MCLOUD_PASSWORD());

        // the session cookie goes with a later call, which the server takes as this user's
        Answer echo = new Answer();
        // Null headers leave the cookie requirement at its default, so the client attaches the
        // session cookie stored by the login.
        Network.post(echoUrl, null, "hello", echo.text());
        JsonObject headers = new Gson().fromJson(echo.await().<String>result(), JsonObject.class)
                .getAsJsonObject("headers");
        assertTrue(headers.get("cookie").getAsString().contains("magot3="));

        Answer auto = new Answer();
        Lark.autoLogin(auto.of(LoginCallback.class));
        assertEquals(auto.message, 0, auto.await().code);
        assertEquals("z00100001", auto.<User>result().getUid());

        // After logout, autoLogin has nothing left to use and fails with 11002, the same code seen
        // when no one has logged in.
        Lark.logout();
        assertNull(Lark.getUser());
        assertNull(CookieUtils.getCookie(echoUrl));
        Answer none = new Answer();
        Lark.autoLogin(none.of(LoginCallback.class));
        assertEquals(11002, none.await().code);
    }

    @Test
    public void groupedLoginKeepsItsOwnCookieAndUser() {
        Answer answer = new Answer();
        // The group name comes first; the default user stays null, which shows the group keeps its
        // own session.
        Lark.login("edm", "l00100002", "secret", answer.of(LoginCallback.class));
        assertEquals(0, answer.await().code);
        assertEquals("l00100002", Lark.getUser("edm").getUid());
        assertNull(Lark.getUser());
        assertTrue(CookieUtils.getCookie(echoUrl, "edm").startsWith("magot3="));

        Lark.logout("edm");
        assertNull(Lark.getUser("edm"));
        assertNull(CookieUtils.getCookie(echoUrl, "edm"));
    }

    @Test
    public void twoFactorSendsACodeAndVerifiesIt() throws Exception {
        LarkTesting.login("z00100001");
        Answer sent = new Answer();
        Lark.getVerifyCode("zhangsan@corp.example", sent.of(LoginCallback.class));
        assertEquals(sent.message, 0, sent.await().code);
        // The server writes what it sent to a file under the standin.store directory, with the
        // address on the first line and the code on the second.
        List<String> outbox = Files.readAllLines(new File(System.getProperty("standin.store"), "sf/z00100001")
                .toPath(), StandardCharsets.UTF_8);
        assertEquals("zhangsan@corp.example", outbox.get(0));

        Answer verified = new Answer();
        Lark.verify("email", outbox.get(1), verified.of(LoginCallback.class));
        assertEquals(0, verified.await().code);
        assertEquals("Zhang San", verified.<User>result().getUserCN());
        // the code is used up
        Answer again = new Answer();
        Lark.verify("email", outbox.get(1), again.of(LoginCallback.class));
        assertEquals(1110, again.await().code);
    }

    @Test
    public void failuresCarryTheirCodes() {
        Answer empty = new Answer();
        // A password of a single space is refused with 11001.
        Lark.login("z00100001", " ", empty.of(LoginCallback.class));
        assertEquals(11001, empty.await().code);

        Answer unknown = new Answer();
        Lark.login("x00000000", "secret", unknown.of(LoginCallback.class));
        // An unknown uid answers 1105, and that code is also kept under loginCode.
        assertEquals(1105, unknown.await().code);
        assertEquals(1105, SPUtils.get("loginCode", 0));

        Answer locked = new Answer();
        Lark.login("w00100003", "secret", locked.of(LoginCallback.class));
        // This account answers 1120 and leaves no user signed in.
        assertEquals(1120, locked.await().code);
        assertNull(Lark.getUser());

        Answer none = new Answer();
        Lark.autoLogin(none.of(LoginCallback.class));
        assertEquals(11002, none.await().code);
    }
}
