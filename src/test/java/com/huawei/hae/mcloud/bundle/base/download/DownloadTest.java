package com.huawei.hae.mcloud.bundle.base.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.huawei.hae.mcloud.bundle.base.Lark;
import com.huawei.hae.mcloud.bundle.base.LarkTesting;
import com.huawei.hae.mcloud.bundle.base.download.model.DownloadInfo;
import com.huawei.hae.mcloud.bundle.base.network.NetworkConstants;
import com.huawei.hae.mcloud.bundle.base.util.AppUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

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
@Config(application = Application.class)
public class DownloadTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Records the end of one download. */
    static class Recorder implements DownloadCallback {
        DownloadInfo info;
        int code;
        String message;
        int progress = -1;
        private volatile boolean done;

        @Override
        public void onSuccess(DownloadInfo result) {
            info = result;
            done = true;
        }

        @Override
        public void onFailure(int errorCode, String errorMessage) {
            code = errorCode;
            message = errorMessage;
            done = true;
        }

        @Override
        public void onProgress(int value) {
            progress = value;
        }

        Recorder await() throws InterruptedException {
            long end = System.currentTimeMillis() + 20000;
            while (!done && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue("no end", done);
            return this;
        }
    }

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
        params.put("path", folder.getRoot().getPath() + "/saved");
        params.put("fileName", fileName);
        return params;
    }

    @Test
    public void downloadWritesTheBodyUnderPathAndFileName() throws Exception {
        Recorder recorder = new Recorder();
        Lark.download(echoUrl, params("echo.json"), recorder);
        DownloadInfo info = recorder.await().info;
        File saved = new File(folder.getRoot(), "saved/echo.json");
        assertEquals(saved, info.getFile());
        String body = new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8);
        assertTrue(body, body.contains("\"x-probe\":\"edm\""));
        assertEquals(100, recorder.progress);
    }

    @Test
    public void pausedDownloadResumesAndCancelledOneIsForgotten() throws Exception {
        Recorder paused = new Recorder();
        String taskId = Lark.download(echoUrl + "?delay=300", params("slow.json"), paused);
        Lark.pause(taskId);
        assertEquals(NetworkConstants.CODE_CANCELED, paused.await().code);
        assertEquals("Paused", paused.message);

        Recorder resumed = new Recorder();
        Lark.resume(taskId, resumed);
        assertTrue(resumed.await().info.getFile().isFile());

        Recorder cancelled = new Recorder();
        taskId = Lark.download(echoUrl + "?delay=300", params("gone.json"), cancelled);
        Lark.cancel(taskId);
        assertEquals("Canceled", cancelled.await().message);
        assertFalse(new File(folder.getRoot(), "saved/gone.json").exists());
        Recorder unknown = new Recorder();
        Lark.resume(taskId, unknown);
        assertEquals(NetworkConstants.DEFAULT_RESPONSE_CODE, unknown.await().code);
    }
}
