/*
 * Indeterminate progress bar. The one-argument constructor passes null attributes to the
 * two-argument one, which turns indeterminate mode on.
 */
package com.huawei.ccpuploader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 应用内的圆形进度条，LoadingDialog 用它显示加载中
 */
public class CcpProgress extends ProgressBar {

    public CcpProgress(Context context) {
        this(context, null);
    }

    public CcpProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
