/*
 * Checks under Robolectric that account and password keys written to the MDM shared area read
 * back, and that clear empties them while stamping the area. After clear, the password sync flag
 * reads "0", the last writer is this app and the update time is the value passed to clear. The MDM
 * layer must report a successful init before any key is touched.
 */
package com.huawei.hae.lark.mdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.huawei.hae.mcloud.bundle.base.util.AppUtils;
import com.huawei.idesk.sdk.IDeskService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MDMShareStorageUtilsTest {

    @Test
    public void sharedKeysReadBackAndClearStampsTheShareArea() {
        // The context has to be set first, because the SDK call on the next line takes it from
        // AppUtils.
        AppUtils.setContext(RuntimeEnvironment.getApplication());
        // the client log goes to the app's files, not to the SDK's default path on the sdcard
        IDeskService.iDeskVpnApi(AppUtils.getContext()).setLogParam(AppUtils.getContext().getFilesDir() + "/log/", 4);
        assertTrue(MDMUtils.isInitMdmSuccess());

        MDMShareStorageUtils.setHW_W3_ACCOUNT("w3user");
        MDMShareStorageUtils.setHW_W3_RSA_MCLOUD_PASSWORD("rsa-password");
        assertEquals("w3user", MDMShareStorageUtils.getHW_W3_ACCOUNT());
        assertTrue(MDMShareStorageUtils.hasUsernameAndRsaPwd());

        // The argument 42 comes back on the last line as the update time that MDMUtils reads from
        // the share area.
        MDMShareStorageUtils.clear(42L);
        assertFalse(MDMShareStorageUtils.hasUsernameAndRsaPwd());
        assertEquals("0", MDMShareStorageUtils.getHW_W3_MDM_MCLOUD_PASSWORD_SYN());
        assertEquals(AppUtils.getAppName(), MDMShareStorageUtils.getHW_LAST_WRITE_APP());
        assertEquals(42L, MDMUtils.getLastMDMUpdateTimeFromShareArea());
    }
}
