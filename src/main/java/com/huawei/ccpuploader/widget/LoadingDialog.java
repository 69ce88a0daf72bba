/*
 * Dialog in the common_dialog style whose entire content is a CcpProgress built in code;
 * showLoading just shows it.
 */
package com.huawei.ccpuploader.widget;

import android.app.Dialog;
import android.content.Context;

import com.huawei.ccpuploader.R;

/**
 * 加载中对话框：居中的进度条，没有标题和按钮
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, R.style.common_dialog);
        setContentView(new CcpProgress(context));
    }

    /**
     * 显示加载中
     */
    public void showLoading() {
        show();
    }
}
