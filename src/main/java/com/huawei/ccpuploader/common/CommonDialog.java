/*
 * Builds and shows a centered two-button dialog from a shared layout, using the message and button
 * labels the caller supplies. Each button click is posted to the activity's UI thread, where the
 * dialog is dismissed before the matching ButtonListener method runs. The dialog is returned
 * already shown, so the caller can keep a reference or dismiss it.
 */
package com.huawei.ccpuploader.common;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.huawei.ccpuploader.R;
import com.huawei.ccpuploader.utils.Util;

public class CommonDialog {

    public static Dialog show(final Activity context, String content, String cancelName, String sureName, ButtonListener listener) {
        final Dialog dialog = new Dialog(context, R.style.common_dialog);
        View commDialogLayout = context.getLayoutInflater().inflate(R.layout.dialog_layout_common_buttons, null);
        TextView content_tv = commDialogLayout.findViewById(R.id.tv_content);
        content_tv.setText(content);

        Button btn_cancel = commDialogLayout.findViewById(R.id.btn_cancel);
        btn_cancel.setText(cancelName);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // With a null listener the click does nothing, not even dismissing the
                        // dialog, so it stays open.
                        if (listener != null) {
                            dialog.dismiss();
                            listener.onCancel();
                        }
                    }
                });
            }
        });

        Button btn_sure = commDialogLayout.findViewById(R.id.btn_sure);
        btn_sure.setText(sureName);
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            dialog.dismiss();
                            listener.onSure();
                        }
                    }
                });
            }
        });

        dialog.setContentView(commDialogLayout);
        // Window attributes are set before show(), so the first display already uses the centered
        // position and the reduced width.
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        // The width is the display width in pixels minus what Util.dipToPx returns for 40. For a
        // 1080 px display and a result of 120, the dialog is 960 px wide.
        lp.width = dialogWindow.getWindowManager().getDefaultDisplay().getWidth() - Util.dipToPx(context, 40);
        dialogWindow.setAttributes(lp);

        dialog.show();

        return dialog;
    }

    public interface ButtonListener {
        void onCancel();

        void onSure();
    }
}
