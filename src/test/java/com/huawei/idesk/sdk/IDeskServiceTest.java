/*
 * Checks the facade's factory methods: iDeskVpnApi returns a VpnApiService, getIWebApp returns the
 * same object as iDeskWebApp.getInstance(), and iDeskInputStream returns null, without throwing,
 * for a file that does not exist.
 */
package com.huawei.idesk.sdk;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.huawei.byod.sdk.server.VpnApiService;
import com.huawei.byod.sdk.webview.iDeskWebApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IDeskServiceTest {

    @Test
    public void facadeHandsOutTheVpnApiAndTheWebApp() {
        Context context = RuntimeEnvironment.getApplication();

        assertTrue(IDeskService.iDeskVpnApi(context) instanceof VpnApiService);
        assertSame(iDeskWebApp.getInstance(), IDeskService.getIWebApp(context));
    }

    @Test
    public void streamOfAMissingFileIsNull() {
        Context context = RuntimeEnvironment.getApplication();

        // No file named missing is created under the app's files directory, so the stream must be
        // null.
        assertNull(IDeskService.iDeskInputStream(IDeskService.iDeskFile(context.getFilesDir().getPath(), "missing")));
    }
}
