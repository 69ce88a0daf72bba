/*
 * Drives EDM uploads and downloads end to end under Robolectric, with session cookies set for the
 * token host and the EDM public host before each test. Every call gets a Recorder as its callback.
 * Recorder.await() idles the main looper until an end arrives, and the stored copies are then
 * compared byte for byte with the sources. The tests cover resuming after a pause, a batch of two
 * files, downloading, a missing parameter, parsing the SOA token and a token made invalid by a
 * newer one.
 */
package com.huawei.hae.mcloud.bundle.edm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.webkit.CookieManager;

import com.huawei.hae.mcloud.bundle.base.LarkTesting;
import com.huawei.hae.mcloud.bundle.base.network.Network;
import com.huawei.hae.mcloud.bundle.base.network.NetworkConstants;
import com.huawei.hae.mcloud.bundle.base.util.AppUtils;
import com.huawei.hae.mcloud.bundle.edm.internal.task.GetSoaTokenTask;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * EDM against the stand-in document store, with the token URL and library the app's EDMUpload
 * gives.
 */
@RunWith(RobolectricTestRunner.class)
public class EDMTest {
    /**
     * The token endpoint placed in every params map. rejectedEdmTokenIsFetchedAgain also calls it
     * directly.
     */
    private static final String TOKEN_URL =
        "http://token-service.example/mcloud/umag/ProxyForText/irmiddle_uat/anonymous/irportal/EN/portal/getToken/1";
    /**
     * The base of the EDM public host. Its host gets the session cookie, and its /auth path issues
     * a new EDM token.
     */
    private static final String EDM_PUBLIC = "https://edm-pro.example/edoc/mobile/public";

    /**
     * The source files and the download folder live here. JUnit makes a new folder for each test
     * and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Records what an EDM callback hears, up to its end (one file's result, or a batch's). */
    static class Recorder implements EDMCallback, EDMResultsCallback {
        /**
         * Every onProgress value, in arrival order. The tests read the first and the last.
         */
        final List<Integer> progress = new ArrayList<>();
        final List<EDMResult> results = new ArrayList<>();
        final List<FailedDetails> failedFiles = new ArrayList<>();
        /**
         * With batch true, onSuccess records a result without ending the wait, so only onResult or
         * onFailure(int, String) ends it.
         */
        private final boolean batch;
        /**
         * Set from onFailure's errorCode or from onResult's first argument. The batch test
         * compares that argument with CODE_SUCCESS.
         */
        int code;
        String message;
        /**
         * Read by await()'s loop on the test thread. Being volatile makes a write from a callback
         * thread visible there.
         */
        private volatile boolean done;

        Recorder(boolean batch) {
            this.batch = batch;
        }

        @Override
        public void onProgress(int value) {
            progress.add(value);
        }

        @Override
        public void onSuccess(EDMResult result) {
            results.add(result);
            // A single transfer ends here, while a batch keeps waiting for onResult.
            done = !batch;
        }

        @Override
        public void onFailure(int errorCode, String errorMessage) {
            code = errorCode;
            message = errorMessage;
            done = true;
        }

        @Override
        public void onFailure(FailedDetails details) {
            // A failed file in a batch is only recorded and does not end the wait.
            failedFiles.add(details);
        }

        @Override
        public void onResult(int total, String msg, List<FailedDetails> failed, List<EDMResult> edmResults) {
            code = total;
            message = msg;
            done = true;
        }

        Recorder await() throws InterruptedException {
            // Polls for up to 30 s. Each round idles the main looper so callbacks posted to it
            // run, then sleeps 10 ms.
            long end = System.currentTimeMillis() + 30000;
            while (!done && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            // Fails with "no end" if 30 s pass without an end. Returns this so calls can chain.
            assertTrue("no end", done);
            return this;
        }
    }

    @Before
    public void setUp() {
        LarkTesting.start();
        // the session a sign-in leaves: token and document requests ask for the cookie
        CookieManager.getInstance().setCookie("https://token-service.example", "magot3=edm-test");
        CookieManager.getInstance().setCookie(EDM_PUBLIC, "magot3=edm-test");
    }

    private File file(String name, int size) throws Exception {
        byte[] bytes = new byte[size];
        // Seeding Random with the size gives the same bytes for the same size on every run.
        new Random(size).nextBytes(bytes);
        File file = folder.newFile(name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    /** As EDMUpload asks. */
    private static Map<String, String> params(File file) {
        Map<String, String> params = new HashMap<>();
        params.put("tokenUrl", TOKEN_URL);
        params.put("docType", "hw_delivery_ca");
        params.put("docLib", "ccp");
        params.put("isHttps", "true");
        // fullPath is set only for a single-file upload. Batch and download calls pass null.
        if (file != null) {
            params.put("fullPath", file.getPath());
        }
        return params;
    }

    private static byte[] stored(EDMResult result) throws Exception {
        // The stored copy lies at edm/docId/docVersion/fileName under the directory named by the
        // system property.
        File doc = new File(System.getProperty("standin.store"),
            "edm/" + result.docId + "/" + result.docVersion + "/" + result.fileName);
        return Files.readAllBytes(doc.toPath());
    }

    @Test
    public void pausedUploadGoesOnFromTheKeptBlock() throws Exception {
        // on 2G blocks are 128 KB, so this file goes in blocks: half first, then 100 KB each
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
            .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE,
            TelephonyManager.NETWORK_TYPE_GPRS, true, NetworkInfo.State.CONNECTED));
        // firstSize 200 KB and defaultBlockSize 100 KB split the 400 KB file into 200 + 100 + 100
        // KB.
        File file = file("report.pdf", 400 * 1024);
        Map<String, String> params = params(file);
        params.put("firstSize", String.valueOf(200 * 1024));
        params.put("defaultBlockSize", String.valueOf(100 * 1024));

        Recorder first = new Recorder(false);
        String taskId = EDM.upload(params, first);
        // Pausing right after the start ends the first Recorder with CODE_CANCELED and
        // MESSAGE_PAUSED.
        EDM.pause(taskId);
        first.await();
        assertEquals(NetworkConstants.CODE_CANCELED, first.code);
        assertEquals(EDMConstants.MESSAGE_PAUSED, first.message);

        Recorder second = new Recorder(false);
        // The same params return the same task id, and the upload goes on. Its first progress is
        // at least 50, since 200 of 400 KB are already kept.
        assertEquals(taskId, EDM.upload(params, second));
        second.await();
        EDMResult result = second.results.get(0);
        assertEquals("report.pdf", result.fileName);
        assertEquals(file.getParent(), result.filePath);
        assertTrue(second.progress.get(0) >= 50);
        assertEquals(100, (int) second.progress.get(second.progress.size() - 1));
        // Equal bytes show that the later blocks joined the kept block in order.
        assertArrayEquals(Files.readAllBytes(file.toPath()), stored(result));
    }

    @Test
    public void batchReportsEveryFile() throws Exception {
        // LinkedHashMap keeps the insertion order that results.get(0) and get(1) rely on. A
        // non-null value renames the stored file, as "photo.jpg" does for b.jpg.
        Map<String, String> files = new LinkedHashMap<>();
        files.put(file("a.jpg", 3000).getPath(), null);
        files.put(file("b.jpg", 1000).getPath(), "photo.jpg");
        Recorder batch = new Recorder(true);
        // params(null) has no fullPath, so the files come only from the map.
        assertNotNull(EDM.upload(params(null), files, batch));
        batch.await();
        assertEquals(EDMConstants.CODE_SUCCESS, batch.code);
        assertEquals(2, batch.results.size());
        assertEquals("photo.jpg", batch.results.get(1).fileName);
        // A result's filePath is the source's folder, so joining it with "a.jpg" gives the source
        // file.
        assertArrayEquals(Files.readAllBytes(new File(batch.results.get(0).filePath, "a.jpg").toPath()),
            stored(batch.results.get(0)));
        assertEquals(100, (int) batch.progress.get(batch.progress.size() - 1));
    }

    @Test
    public void downloadGivesTheUploadedBytes() throws Exception {
        File file = file("f.png", 5000);
        Recorder upload = new Recorder(false);
        EDM.upload(params(file), upload);
        EDMResult uploaded = upload.await().results.get(0);

        Map<String, String> params = params(null);
        // The docId from the upload selects the document. folderPath and fileName set where the
        // copy is written, and the copy is read back through result.filePath and result.fileName.
        params.put("docId", uploaded.docId);
        params.put("folderPath", folder.getRoot().getPath() + "/downloads");
        params.put("fileName", "copy.png");
        Recorder download = new Recorder(false);
        assertNotNull(EDM.download(params, download));
        EDMResult result = download.await().results.get(0);
        assertEquals(uploaded.docId, result.docId);
        assertArrayEquals(Files.readAllBytes(file.toPath()),
            Files.readAllBytes(new File(result.filePath, result.fileName).toPath()));
    }

    @Test
    public void missingParameterFailsWith14001() throws Exception {
        Map<String, String> params = params(file("c.txt", 10));
        params.remove("tokenUrl");
        Recorder recorder = new Recorder(false);
        // Without tokenUrl, upload returns null instead of a task id. The failure still arrives
        // through onFailure with CODE_PARAM_ERROR and a message naming the parameter.
        assertNull(EDM.upload(params, recorder));
        assertEquals(EDMConstants.CODE_PARAM_ERROR, recorder.await().code);
        assertEquals("tokenUrl parameter is required.", recorder.message);
    }

    @Test
    public void soaTokenInALaterNestedObjectIsFound() throws Exception {
        // parseSoaToken is private, so it is reached by reflection. The token is in the later
        // "data" object, not in the first one.
        Method parse = GetSoaTokenTask.class.getDeclaredMethod("parseSoaToken", String.class);
        parse.setAccessible(true);
        assertEquals("t1", parse.invoke(new GetSoaTokenTask(),
            "{\"status\":{\"code\":0},\"data\":{\"token\":\"t1\"}}"));
    }

    @Test
    public void rejectedEdmTokenIsFetchedAgain() throws Exception {
        Recorder before = new Recorder(false);
        EDM.upload(params(file("d.txt", 2000)), before);
        // The first upload succeeds, so a working token is in use before a newer one replaces it.
        assertNotNull(before.await().results.get(0).docId);

        // a new EDM token for this device makes the one the library holds invalid
        Map<String, String> headers = new HashMap<>();
        // The two direct requests go without the cookie. The greedy regex keeps the last "token"
        // value of the JSON, which is then sent with the device id to /auth, and that must answer
        // 200.
        headers.put(NetworkConstants.HEADER_NEED_COOKIE, "false");
        String soa = Network.get(TOKEN_URL, headers, null).result;
        headers.put("Hw-Soa-Token", soa.replaceAll(".*\"token\":\"([^\"]+)\".*", "$1"));
        headers.put(EDMConstants.HEADER_IMEI, AppUtils.getDeviceId());
        assertEquals(200, Network.get(EDM_PUBLIC + "/auth", headers, null).code);

        File file = file("e.txt", 3000);
        Recorder after = new Recorder(false);
        EDM.upload(params(file), after);
        // The later upload stores the exact bytes despite the invalidated token.
        assertArrayEquals(Files.readAllBytes(file.toPath()), stored(after.await().results.get(0)));
    }
}
