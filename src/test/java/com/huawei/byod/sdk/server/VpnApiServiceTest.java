/*
 * Robolectric tests of the VPN service obtained from IDeskService. They cover init without login,
 * the shared key store, login and logout, and how the running-login guard behaves after a refused
 * or throwing login. Return codes are compared directly: 0 for success and -998 for an empty
 * argument.
 */
package com.huawei.byod.sdk.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.huawei.anyoffice.sdk.network.NetStatusManager;
import com.huawei.idesk.sdk.IDeskService;
import com.huawei.idesk.sdk.server.IDeskNetChangeCallback;
import com.huawei.idesk.sdk.server.IVpnApiService;
import com.huawei.idesk.sdk.server.IVpnCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VpnApiServiceTest {
    private static final String GATEWAY = "vpn-gateway.example";

    @Test
    public void initLoginAndSharedKeyStore() {
        Context context = RuntimeEnvironment.getApplication();
        // Resetting the shared status first means the later 0->1 assertion does not depend on what
        // ran before.
        NetStatusManager.getInstance().setNetStatus(0, 0); // tunnel down, as at start
        IVpnApiService vpn = IDeskService.iDeskVpnApi(context);
        vpn.setLogParam(context.getFilesDir().getPath() + "/log/", 4);
        // Both callbacks append to one list, so the final check also fixes their order: net change
        // before status.
        final List<String> events = new ArrayList<String>();
        vpn.setNetWorkChangeCallback(new IDeskNetChangeCallback() {
            @Override
            public void onNetChanged(int oldState, int newState, int errorCode) {
                events.add("net " + oldState + "->" + newState);
            }
        });
        vpn.setCallBack(new IVpnCallBack() {
            @Override
            public void statusNotify(int iStatus, int iErrorCode) {
                events.add("status " + iStatus);
            }

            @Override
            public void writeLog(String strLog, int iLevel) {
            }
        });

        // Null user and password are accepted here, and init alone must leave the tunnel state at
        // 0.
        assertEquals(0, vpn.initWithoutLogin(null, null, GATEWAY, context.getFilesDir().getPath(), false));
        assertEquals(0, vpn.getNetStats());
        assertTrue(vpn.iDesk_shareStorage_SetGroupItem("HW_SSO_GROUP", "HW_W3_ACCOUNT", "w3user"));
        // The value is read through a new IDeskService lookup, so the stored pair must be visible
        // beyond the reference that wrote it.
        assertEquals("w3user", IDeskService.iDeskVpnApi(context).iDesk_shareStorage_GetGroupItem("HW_SSO_GROUP", "HW_W3_ACCOUNT"));

        assertEquals(0, vpn.initLoginSVN("w3user", "secret", GATEWAY, false));
        assertEquals("w3user", vpn.getAccountName());
        // Both callbacks must already have fired by the time initLoginSVN returns, since the
        // events list is checked right after.
        assertEquals(1, vpn.getNetStats());
        assertEquals("[net 0->1, status 1]", events.toString());
        assertTrue(vpn.svnLogout());
    }

    @Test
    public void emptyLoginArgumentIsRefused() {
        IVpnApiService vpn = IDeskService.iDeskVpnApi(RuntimeEnvironment.getApplication());

        assertEquals(-998, vpn.initLoginSVN("w3user", "", GATEWAY));
        // the refusal ends the running login, so the next call is checked again instead of getting -999
        assertEquals(-998, vpn.initLoginSVN("", "secret", GATEWAY));
    }

    @Test
    public void loginThatThrowsEndsTheRunningLogin() {
        IVpnApiService vpn = IDeskService.iDeskVpnApi(RuntimeEnvironment.getApplication());
        try {
            // A null gateway does not become a return code; the IllegalArgumentException escapes
            // initLoginSVN to the caller.
            vpn.initLoginSVN("w3user", "secret", null, false);
            fail();
        } catch (IllegalArgumentException expected) {
            // no gateway
        }
        assertEquals(0, vpn.initLoginSVN("w3user", "secret", GATEWAY, false));
    }
}
