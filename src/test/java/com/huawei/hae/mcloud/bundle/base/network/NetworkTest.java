/*
 * Exercises Network directly, without Lark, against the echo endpoint on the library's own host,
 * which reports back the method, query, headers and body it received. Echo is the shape of that
 * reply for Gson. Recorder is a StringCallback that keeps the one outcome and whether it arrived
 * on the main thread; its await idles the main looper so that posted callbacks run. setUp sets the
 * application context and loads Brotli. noCookie turns off the session cookie so calls need no
 * login, and setNetwork removes the active network for the offline cases.
 */
package com.huawei.hae.mcloud.bundle.base.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.google.gson.Gson;
import com.huawei.hae.mcloud.bundle.base.network.callback.BeanCallback;
import com.huawei.hae.mcloud.bundle.base.network.callback.StringCallback;
import com.huawei.hae.mcloud.bundle.base.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.meteogroup.jbrotli.libloader.BrotliLibraryLoader;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Network and OkHttpHelper against the stand-in server's echo, by the library's own host.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    /** What the echo answers. */
    static class Echo {
        /**
         * These field names match the JSON keys of the echo's reply, which Gson maps by name.
         */
        String method;
        String query;
        Map<String, String> headers;
        String body;
    }

    /** Records the one outcome of a request. */
    static class Recorder extends StringCallback {
        /**
         * Success is recorded as 200, so tests compare one code for both outcomes; a failure keeps
         * its own code, with its message in text.
         */
        int code;
        String text;
        boolean onMainThread;
        private volatile boolean done;

        @Override
        public void onSuccess(Map<String, String> headers, String result) {
            finish(200, result);
        }

        @Override
        public void onFailure(int code, String message) {
            finish(code, message);
        }

        void finish(int code, String text) {
            this.code = code;
            this.text = text;
            // This is true only when finish runs on the main looper's thread, that is, when the
            // library posted the callback there.
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            done = true;
        }

        /**
         * Polls for up to 20 s. Each pass idles the Robolectric main looper so callbacks posted to
         * it run; without that, done would never be set.
         */
        Recorder await() throws InterruptedException {
            long end = System.currentTimeMillis() + 20000;
            while (!done && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue("no callback", done);
            return this;
        }
    }

    private String echoUrl;

    @Before
    public void setUp() {
        // as Lark.init does
        AppUtils.setContext(RuntimeEnvironment.getApplication());
        // Brotli is loaded here because the Brotli test checks isSupportBrotli before encoding a
        // body.
        BrotliLibraryLoader.load();
        echoUrl = AppUtils.getHostUrl() + "/echo";
    }

    private static Map<String, String> noCookie() {
        Map<String, String> headers = new HashMap<>();
        // This header tells the client not to require the session cookie. Without it, a call with
        // no login fails with the cookie-expired code, as the last test shows.
        headers.put(NetworkConstants.HEADER_NEED_COOKIE, "false");
        return headers;
    }

    private static void setNetwork(boolean on) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network info makes the library see no connection.
        if (!on) {
            shadowOf(manager).setActiveNetworkInfo(null);
        }
    }

    @Test
    public void asyncGetAndPostAnswerOnTheMainThread() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("q", "1");
        Recorder get = new Recorder();
        Network.get(echoUrl, noCookie(), params, get);
        Echo echo = new Gson().fromJson(get.await().text, Echo.class);
        assertTrue(get.onMainThread);
        assertEquals("GET", echo.method);
        assertEquals("q=1", echo.query);
        // The test never sets ostarget, so the client added this header itself.
        assertEquals("0", echo.headers.get("ostarget"));

        final Echo[] bean = new Echo[1];
        final Recorder post = new Recorder();
        // BeanCallback parses the reply into Echo before onSuccess. The handlers forward into a
        // Recorder so the same await and thread check apply.
        Network.post(echoUrl, noCookie(), "{\"a\":1}", new BeanCallback<Echo>(Echo.class) {
            @Override
            public void onSuccess(Map<String, String> headers, Echo result) {
                bean[0] = result;
                post.finish(200, result.method);
            }

            @Override
            public void onFailure(int code, String message) {
                post.finish(code, message);
            }
        });
        assertEquals("POST", post.await().text);
        assertTrue(post.onMainThread);
        assertEquals("{\"a\":1}", bean[0].body);

        Map<String, String> form = new HashMap<>();
        form.put("name", "x");
        Recorder formPost = new Recorder();
        // A map body goes out as a URL-encoded form, unlike the string body above, which the echo
        // returns as given.
        Network.post(echoUrl, noCookie(), form, formPost);
        echo = new Gson().fromJson(formPost.await().text, Echo.class);
        assertEquals("name=x", echo.body);
        assertEquals("application/x-www-form-urlencoded", echo.headers.get("content-type"));
    }

    @Test
    public void asyncDeleteSendsItsParameters() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("id", "7");
        Recorder delete = new Recorder();
        Network.delete(echoUrl, noCookie(), params, delete);
        Echo echo = new Gson().fromJson(delete.await().text, Echo.class);
        assertEquals("DELETE", echo.method);
        assertEquals("id=7", echo.query);
    }

    @Test
    public void syncPostReportsProgressAndUploadsSendTheFiles() throws Exception {
        final List<long[]> progress = new ArrayList<>();
        // This overload returns the parsed response directly and reports upload progress as bytes
        // written and bytes in total.
        NetworkResponse<Echo> response = Network.post(echoUrl, noCookie(), "hello", Echo.class,
                new NetworkProgress() {
                    @Override
                    public void onProgress(long written, long total) {
                        progress.add(new long[] {written, total});
                    }
                });
        assertEquals(200, response.code);
        assertEquals("hello", response.result.body);
        // "hello" is 5 bytes, so the last progress report is 5 written of 5 in total.
        assertArrayEquals(new long[] {5, 5}, progress.get(progress.size() - 1));

        File file = File.createTempFile("block", ".bin");
        Files.write(file.toPath(), "0123456789".getBytes(StandardCharsets.UTF_8));
        Map<String, String> headers = noCookie();
        // Offset 2 and length 3 select bytes 2 to 4 of 0123456789, so the body sent is "234".
        headers.put(NetworkConstants.HEADER_UPLOAD_OFFSET, "2");
        headers.put(NetworkConstants.HEADER_UPLOAD_LENGTH, "3");
        NetworkResponse<Echo> upload = Network.upload(echoUrl, headers, file, Echo.class, null);
        assertEquals("234", upload.result.body);
        assertEquals("application/octet-stream", upload.result.headers.get("content-type"));

        Recorder files = new Recorder();
        // The file-array overload sends multipart, with each file's name in its filename
        // attribute.
        Network.upload(echoUrl, noCookie(), new File[] {file}, files);
        Echo multipart = new Gson().fromJson(files.await().text, Echo.class);
        assertTrue(multipart.body.contains("filename=\"" + file.getName() + "\""));
        assertTrue(multipart.body.contains("0123456789"));
    }

    @Test
    public void offlineGetIsAnsweredFromTheCache() throws Exception {
        // A fresh query value for each run keeps a cached entry from an earlier run from being
        // reused.
        String url = echoUrl + "?cached=" + System.nanoTime();
        Recorder online = new Recorder();
        Network.get(url, noCookie(), null, online);
        online.await();

        // Offline, a GET that was answered before is served from the cache with 200 and the same
        // text, while one never fetched gets the no-network code.
        setNetwork(false);
        Recorder offline = new Recorder();
        Network.get(url, noCookie(), null, offline);
        assertEquals(200, offline.await().code);
        assertEquals(online.text, offline.text);

        Recorder notCached = new Recorder();
        Network.get(echoUrl + "?never=" + System.nanoTime(), noCookie(), null, notCached);
        assertEquals(NetworkConstants.CODE_NO_NETWORK, notCached.await().code);
    }

    @Test
    public void brotliBodyGoesAndComesBackEncoded() {
        assertTrue(BrotliLibraryLoader.isSupportBrotli);
        Map<String, String> headers = noCookie();
        headers.put(NetworkConstants.HEADER_LARK_ENCODING, NetworkConstants.ENCODING_BROTLI);
        NetworkResponse<Echo> response = Network.post(echoUrl, headers, "squeeze me", Echo.class, null);
        assertEquals(200, response.code);
        // the server decoded the body, and answered in br as the client accepted it
        assertEquals("squeeze me", response.result.body);
        assertEquals("br", response.result.headers.get("lark-encoding"));
        assertEquals("br", response.result.headers.get("accept-encoding"));
    }

    @Test
    public void failuresReachTheCallbackWithTheirCodes() throws Exception {
        Recorder noCookie = new Recorder();
        // Null headers mean the cookie is wanted, and with no one logged in the call fails with
        // the cookie-expired code and message.
        Network.post(echoUrl, null, "x", noCookie);
        assertEquals(NetworkConstants.CODE_COOKIE_EXPIRED, noCookie.await().code);
        assertEquals(NetworkConstants.MESSAGE_COOKIE_EXPIRED, noCookie.text);

        Recorder noSession = new Recorder();
        // Here the cookie is turned off but the session endpoint still wants one, so the same code
        // comes with the need-cookie parameter message.
        Network.post(AppUtils.getHostUrl() + "/session/echo", noCookie(), "x", noSession);
        // the server wants a session (magRequestStatus 1000), which a call without cookies can't renew
        assertEquals(NetworkConstants.CODE_COOKIE_EXPIRED, noSession.await().code);
        assertEquals(NetworkConstants.MESSAGE_NEED_COOKIE_PARAM_ERROR, noSession.text);

        Map<String, String> tagged = noCookie();
        // The tag lets Network.cancel find this request, and the long delay keeps it pending until
        // the cancel arrives.
        tagged.put(NetworkConstants.HEADER_TAG, "slow");
        Recorder cancelled = new Recorder();
        Network.get(echoUrl + "?delay=5000", tagged, null, cancelled);
        Network.cancel("slow");
        assertEquals(NetworkConstants.CODE_CANCELED, cancelled.await().code);

        setNetwork(false);
        Recorder offline = new Recorder();
        Network.post(echoUrl, noCookie(), "x", offline);
        assertEquals(NetworkConstants.CODE_NO_NETWORK, offline.await().code);
        // Even the no-network failure is delivered on the main thread.
        assertTrue(offline.onMainThread);
    }
}
