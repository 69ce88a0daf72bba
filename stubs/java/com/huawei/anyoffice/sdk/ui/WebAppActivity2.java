/*
 * Stand-in for the secure-access SDK's web activity (v2): the v1 stand-in with the v2 web view. Started
 * by a page's message with the "h5_uri" extra (app://browser/openCamera or /openAlbum), it takes a
 * photo or picks an image, hands the result's URI to that message's handler, and closes.
 */
package com.huawei.anyoffice.sdk.ui;

import android.content.Intent;
import android.provider.MediaStore;

import com.huawei.anyoffice.web.h5.IMessageHandler;
import com.huawei.anyoffice.web.h5.MessageCenter;

import java.net.URI;

public class WebAppActivity2 extends WebAppActivity {
    private static final int REQUEST_H5 = 1;

    private String h5Path;

    @Override
    protected void showPage() {
        String h5Uri = getIntent().getStringExtra("h5_uri");
        if (h5Uri == null) {
            super.showPage();
            return;
        }
        h5Path = URI.create(h5Uri).getPath();
        Intent pick = "/openCamera".equals(h5Path) ? new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                : new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(pick, REQUEST_H5);
    }

    @Override
    protected SDKWebview createWebView() {
        return new SDKWebview2(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        IMessageHandler handler = MessageCenter.getInstance().getHandler(h5Path);
        if (requestCode == REQUEST_H5 && handler != null) {
            handler.handleRsp(resultCode == RESULT_OK && data != null ? data.getData() : null);
        }
        finish();
    }

    /** The stand-in has no share menu, so the callback is not kept. */
    public static void setIDeskShareCallback(IDeskShareCallback callback) {
    }
}
