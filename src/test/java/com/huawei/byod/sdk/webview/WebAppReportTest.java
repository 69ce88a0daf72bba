/*
 * Robolectric tests of WebAppReport. Buffered visits are sent in one batch to a receiver that
 * records them under STORE, and its replies come back through IByodWebCallBack. The device state
 * reported during SDK init can then be queried, and clearRemoteDatas removes the buffered report
 * file.
 */
package com.huawei.byod.sdk.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.huawei.idesk.sdk.IDeskService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WebAppReportTest {
    /**
     * Holds what reached the report receiver: records.json and one state file per user and
     * package.
     */
    private static final File STORE = new File(System.getProperty("standin.store"), "usage-report");

    @Test
    public void reportsReachTheStandInAndItsDecryptedRepliesComeBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // initialising the SDK for a user reports the device's BYOD state (not rooted: 0) in the background
        IDeskService.iDeskVpnApi(app).setLogParam(app.getFilesDir().getPath() + "/log/", 4);
        IDeskService.iDeskVpnApi(app).initWithoutLogin("w3report", null, "vpn-gateway.example",
                app.getFilesDir().getPath(), false);
        // Capacity one: add throws if a second reply arrives before reply() has taken the first,
        // which exposes an unexpected extra callback.
        final BlockingQueue<Object> results = new ArrayBlockingQueue<Object>(1);
        IByodWebCallBack callBack = new IByodWebCallBack() {
            @Override
            public void onPrepare() {
            }

            @Override
            public void onSuccess(ReponseWebResult result) {
                results.add(result);
            }

            @Override
            public void onFailed(Exception e) {
                results.add(e);
            }
        };

        // visits are buffered in report.xml and sent, all together, once it holds 5 KB
        WebAppReport report = new WebAppReport(app);
        // nanoTime makes the URL unique, so finding it in records.json shows this run's visits
        // arrived.
        String url = "https://w3m.corp.example/visit/" + System.nanoTime();
        int visits = 0;
        // Each round asserts there is no reply yet, so nothing may be sent before the file reaches
        // 5 × 1024 = 5120 bytes.
        while (new File(app.getFilesDir(), "report.xml").length() < 5 * 1024) {
            assertTrue(results.isEmpty());
            report.webAppReport(url, callBack);
            visits++;
        }
        ReponseWebResult sent = reply(results);
        assertEquals("0", sent.getMsgcode());
        // Every buffered visit arrives in that one batch; for example, after 42 calls the reply
        // reads "42 records received".
        assertEquals(visits + " records received", sent.getResultDesc());
        assertTrue(new String(Files.readAllBytes(new File(STORE, "records.json").toPath()), "UTF-8").contains(url));

        File state = new File(STORE, "state-w3report-" + app.getPackageName());
        // Waits up to 500 × 10 ms for the state file left by the background device report from
        // init, so the query below finds it.
        for (int i = 0; i < 500 && !state.exists(); i++) {
            Thread.sleep(10);
        }
        report.queryDeviceState("w3report", callBack);
        // Action "0" is the not-rooted state reported at init.
        assertEquals("0", reply(results).getAction());
    }

    @Test
    public void clearRemoteDatasDeletesTheReportInTheGivenFolder() {
        Application app = RuntimeEnvironment.getApplication();
        WebAppReport report = new WebAppReport(app);
        report.webAppReport("https://w3m.corp.example/home", null);
        File xml = new File(app.getFilesDir(), "report.xml");
        assertTrue(xml.exists());

        report.clearRemoteDatas(app.getFilesDir().getAbsolutePath());
        assertFalse(xml.exists());
    }

    private static ReponseWebResult reply(BlockingQueue<Object> results) throws Exception {
        // Waits 30 s; on timeout, poll returns null and the cast passes it on, so the caller fails
        // on the null reply. A failure delivered through onFailed is rethrown instead.
        Object result = results.poll(30, TimeUnit.SECONDS);
        if (result instanceof Exception) {
            throw (Exception) result;
        }
        return (ReponseWebResult) result;
    }
}
