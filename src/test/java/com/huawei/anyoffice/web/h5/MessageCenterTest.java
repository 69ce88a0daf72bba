/*
 * Robolectric tests of the path from a page message to a native action. The JSON, whose uri names
 * the action, arrives through the web view's JavaScript bridge or directly via
 * MessageCenter.onMessage. Each test checks the activity that gets started, and for the album
 * picker, the JavaScript reply.
 */
package com.huawei.anyoffice.web.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.huawei.anyoffice.sdk.ui.SDKWebview2;
import com.huawei.anyoffice.sdk.ui.WebAppActivity2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class MessageCenterTest {

    @Test
    public void pageMessageReachesItsHandlerAndThePickedImageIsCalledBack() throws Exception {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        SDKWebview2 webView = new SDKWebview2(page);

        // the page posts through the web view's JavaScript bridge
        Object bridge = shadowOf(webView).getJavascriptInterface("AnyOfficeJSBridge");
        Method postMessage = bridge.getClass().getMethod("postMessage", String.class);
        // Access is forced because a reflective call to even a public method fails when its
        // declaring class is not public.
        postMessage.setAccessible(true);
        // The part after the question mark, cb7, is the callback id that the final assertion
        // expects in the reply.
        postMessage.invoke(bridge, "{\"uri\":\"app://browser/openAlbum?cb7\"}");

        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(WebAppActivity2.class.getName(), started.getComponent().getClassName());
        assertEquals("app://browser/openAlbum?cb7", started.getStringExtra("h5_uri"));

        // Only create() runs, so the picker must already request ACTION_PICK from onCreate.
        WebAppActivity2 picker = Robolectric.buildActivity(WebAppActivity2.class, started).create().get();
        ShadowActivity.IntentForResult pick = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(picker).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/5")));

        // The picked URI goes back as JSON under the callback id, with each slash escaped as
        // backslash-slash, and is loaded as a javascript: URL into the original web view.
        assertEquals("javascript:App.nativeCallback({\"id\":\"cb7\",\"data\":"
                        + "{\"path\":\"content:\\/\\/media\\/external\\/images\\/media\\/5\"}})",
                shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void schemeFromAPageOpensOnlyInBrowsableActivities() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();

        MessageCenter.getInstance().onMessage(new SDKWebview2(page),
                "{\"uri\":\"app://welink/openSchema\",\"data\":\"welink://open?uri=home%2Fnews\"}");

        Intent started = shadowOf(page).getNextStartedActivity();
        // The query is split off the scheme URL: the data keeps only scheme and host, and its uri
        // parameter arrives decoded, with %2F turned into a slash.
        assertEquals("welink://open", started.getDataString());
        assertEquals("home/news", started.getStringExtra("uri"));
        assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE));
    }
}
