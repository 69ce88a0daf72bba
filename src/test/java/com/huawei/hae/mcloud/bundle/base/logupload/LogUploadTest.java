/*
 * Uploads client log files chosen by a date prefix through Lark to the host's log collector, and
 * checks both sides. Each test starts Lark, logs in and writes .mlog files into MLog's log
 * directory. uploadLog takes the prefix and answers once through a LogUploadCallback. The first
 * test expects each file to be kept by the collector under the user's folder and moved locally
 * into temp, after which nothing matches the prefix. The second makes one file fail at the
 * collector and expects the whole upload to fail.
 */
package com.huawei.hae.mcloud.bundle.base.logupload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.huawei.hae.mcloud.bundle.base.Lark;
import com.huawei.hae.mcloud.bundle.base.LarkTesting;
import com.huawei.hae.mcloud.bundle.base.LarkTesting.Answer;
import com.huawei.hae.mcloud.bundle.log.MLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;

/**
 * Log upload through Lark to the stand-in log collector.
 */
@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {

    @Test
    public void logFilesOfTheDateGoUpAndMoveToTemp() throws Exception {
        LarkTesting.start();
        LarkTesting.login("z00100001");
        File dir = MLog.getLogDir();
        // Both names start with 2001-01, the prefix passed to uploadLog below, so both files are
        // picked up.
        String[] names = {"2001-01-01.mlog", "2001-01-02.mlog"};
        for (String name : names) {
            Files.write(new File(dir, name).toPath(), ("log of " + name).getBytes(StandardCharsets.UTF_8));
        }

        Answer answer = new Answer();
        Lark.uploadLog("2001-01", answer.of(LogUploadCallback.class));
        assertEquals(answer.message, 0, answer.await().code);
        File kept = new File(System.getProperty("standin.store"), "clientlog/z00100001");
        for (String name : names) {
            // the collector holds the file decoded
            assertEquals("log of " + name, new String(Files.readAllBytes(new File(kept, name).toPath()),
                    StandardCharsets.UTF_8));
            File moved = new File(dir, "temp/" + name);
            // The move into temp can finish after the callback, so the test polls up to 100 times
            // at 50 ms, five seconds in all.
            for (int i = 0; i < 100 && !moved.exists(); i++) {
                Thread.sleep(50);
            }
            assertTrue(moved.exists());
        }

        // nothing is left of that date
        Answer none = new Answer();
        Lark.uploadLog("2001-01", none.of(LogUploadCallback.class));
        // With no file left for the prefix, the upload fails with 27003, and the message carries
        // the inner code 27001.
        assertEquals(27003, none.await().code);
        assertTrue(none.message.contains("errorCode=27001"));
    }

    @Test
    public void oneFileTheCollectorCannotKeepFailsTheUpload() throws Exception {
        LarkTesting.start();
        LarkTesting.login("z00100001");
        File dir = MLog.getLogDir();
        // a folder holds the first file's name at the collector; the second, larger file answers last
        new File(System.getProperty("standin.store"), "clientlog/z00100001/2001-02-01.mlog").mkdirs();
        Files.write(new File(dir, "2001-02-01.mlog").toPath(), "short log".getBytes(StandardCharsets.UTF_8));
        StringBuilder log = new StringBuilder();
        // The fixed seed makes the content the same on every run, and the loop stops once the text
        // reaches 300000 characters.
        for (Random random = new Random(1); log.length() < 300000; ) {
            log.append(Long.toHexString(random.nextLong())).append('\n');
        }
        Files.write(new File(dir, "2001-02-02.mlog").toPath(), log.toString().getBytes(StandardCharsets.UTF_8));

        Answer answer = new Answer();
        Lark.uploadLog("2001-02", answer.of(LogUploadCallback.class));
        assertEquals(27003, answer.await().code);
        // The failure message names the file that failed and its errorCode field.
        assertTrue(answer.message, answer.message.contains("fileName=2001-02-01.mlog"));
        assertTrue(answer.message, answer.message.contains("errorCode=0"));
    }
}
