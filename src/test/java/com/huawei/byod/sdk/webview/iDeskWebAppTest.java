/*
 * Checks that the web app interface from IDeskService opens a URL in two activity variants.
 * iOpenUrl starts WebAppActivity, and iOpenUrlHW starts WebAppActivity2 with its memory flag. The
 * test reads each started intent from the caller's shadow, creates the target activity from that
 * intent, and takes the WebView it shows to compare the last loaded URL.
 */
package com.huawei.byod.sdk.webview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.huawei.anyoffice.sdk.ui.SDKWebview2;
import com.huawei.anyoffice.sdk.ui.WebAppActivity;
import com.huawei.anyoffice.sdk.ui.WebAppActivity2;
import com.huawei.idesk.sdk.IDeskService;
import com.huawei.idesk.sdk.webview.IWebApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class iDeskWebAppTest {
    private static final String URL = "https://w3m.corp.example/home";

    @Test
    public void openedUrlIsShownInTheWebActivityV1AndV2() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        IWebApp webApp = IDeskService.getIWebApp(caller);

        webApp.iOpenUrl(caller, URL);
        WebView v1 = shownWebView(WebAppActivity.class, shadowOf(caller).getNextStartedActivity());
        assertEquals(URL, shadowOf(v1).getLastLoadedUrl());

        webApp.iOpenUrlHW(caller, URL + "?v=2", false);
        Intent started = shadowOf(caller).getNextStartedActivity();
        // The default passed here is true, so reading false shows the extra was set from the
        // call's third argument.
        assertEquals(false, started.getBooleanExtra("usememory", true));
        WebView v2 = shownWebView(WebAppActivity2.class, started);
        assertEquals(SDKWebview2.class, v2.getClass());
        assertEquals(URL + "?v=2", shadowOf(v2).getLastLoadedUrl());
    }

    /**
     * Asserts the intent's target class, then only creates the activity. The WebView must be the
     * first child of the content view, or the cast fails.
     */
    private static WebView shownWebView(Class<? extends Activity> type, Intent started) {
        assertEquals(type.getName(), started.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, started).create().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        return (WebView) content.getChildAt(0);
    }
}
