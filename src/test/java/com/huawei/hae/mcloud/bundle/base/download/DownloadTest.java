/*
 * Exercises Lark.download against the host's echo endpoint, which answers with the request it
 * received, so the saved file shows the headers that went out. setUp starts Lark and builds the
 * echo URL. params builds the download options: an X-Probe header, no cookie, and a target under
 * the temporary folder. One test reads the saved body back. The other follows a task id through
 * pause, resume and cancel, with each outcome arriving as a single Answer.
 */
package com.huawei.hae.mcloud.bundle.base.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.huawei.hae.mcloud.bundle.base.Lark;
import com.huawei.hae.mcloud.bundle.base.LarkTesting;
import com.huawei.hae.mcloud.bundle.base.LarkTesting.Answer;
import com.huawei.hae.mcloud.bundle.base.download.model.DownloadInfo;
import com.huawei.hae.mcloud.bundle.base.network.NetworkConstants;
import com.huawei.hae.mcloud.bundle.base.util.AppUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * The generic download, through Lark, against the stand-in's echo, which answers with what it was
 * sent.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * JUnit makes a new folder for each test, so saved files never carry over from one test to the
     * next.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String echoUrl;

    @Before
    public void setUp() {
        LarkTesting.start();
        echoUrl = AppUtils.getHostUrl() + "/echo";
    }

    private Map<String, Object> params(String fileName) {
        Map<String, String> header = new HashMap<>();
        header.put("X-Probe", "edm");
        Map<String, Object> params = new HashMap<>();
        params.put("header", header);
        params.put("needCookie", false);
        // path and fileName together give the target file, folder/saved/<fileName>, which the
        // first test checks against DownloadInfo.getFile().
        params.put("path", folder.getRoot().getPath() + "/saved");
        params.put("fileName", fileName);
        return params;
    }

    @Test
    public void downloadWritesTheBodyUnderPathAndFileName() throws Exception {
        Answer answer = new Answer();
        Lark.download(echoUrl, params("echo.json"), answer.of(DownloadCallback.class));
        DownloadInfo info = answer.await().result();
        File saved = new File(folder.getRoot(), "saved/echo.json");
        assertEquals(saved, info.getFile());
        String body = new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8);
        // The echo reports header names in lower case, so the check looks for x-probe rather than
        // X-Probe.
        assertTrue(body, body.contains("\"x-probe\":\"edm\""));
    }

    @Test
    public void pausedDownloadResumesAndCancelledOneIsForgotten() throws Exception {
        Answer paused = new Answer();
        // The delay query slows the echo, so the pause lands while the download is still in
        // flight.
        String taskId = Lark.download(echoUrl + "?delay=300", params("slow.json"),
                paused.of(DownloadCallback.class));
        Lark.pause(taskId);
        // A pause reaches the callback through onFailure with the cancel code and the message
        // Paused, and the same task id can then be resumed.
        assertEquals(NetworkConstants.CODE_CANCELED, paused.await().code);
        assertEquals("Paused", paused.message);

        Answer resumed = new Answer();
        Lark.resume(taskId, resumed.of(DownloadCallback.class));
        assertTrue(resumed.await().<DownloadInfo>result().getFile().isFile());

        Answer cancelled = new Answer();
        taskId = Lark.download(echoUrl + "?delay=300", params("gone.json"),
                cancelled.of(DownloadCallback.class));
        Lark.cancel(taskId);
        assertEquals("Canceled", cancelled.await().message);
        // Unlike a pause, cancel leaves no file behind and drops the task, so resuming its id
        // fails with the default response code.
        assertFalse(new File(folder.getRoot(), "saved/gone.json").exists());
        Answer unknown = new Answer();
        Lark.resume(taskId, unknown.of(DownloadCallback.class));
        assertEquals(NetworkConstants.DEFAULT_RESPONSE_CODE, unknown.await().code);
    }
}
