/*
 * Stand-in for the secure-access SDK's web activity (v1): shows the "url" extra in a secure web view
 * filling the window; "disableScreenShot" marks the window secure.
 */
package com.huawei.anyoffice.sdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

public class WebAppActivity extends Activity {
    private SDKWebview webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPage();
    }

    protected void showPage() {
        if (getIntent().getBooleanExtra("disableScreenShot", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        webView = createWebView();
        setContentView(webView);
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    protected SDKWebview createWebView() {
        return new SDKWebview(this);
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
