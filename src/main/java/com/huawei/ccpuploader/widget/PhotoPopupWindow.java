/*
 * Popup that inflates popup_photo and routes clicks on its three views to onClick. It reports the
 * chosen action as an index to one optional listener, and always dismisses itself before
 * reporting.
 */
package com.huawei.ccpuploader.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.huawei.ccpuploader.R;

/**
 * 添加图片的选择窗：拍照（位置0）、从相册选择（位置1）、取消。点任何一项都先关闭窗口。
 */
public class PhotoPopupWindow extends PopupWindow implements View.OnClickListener {
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(int positon);
    }

    public PhotoPopupWindow(Context context) {
        // The layout is inflated without a parent, so its size is set here: full width and wrapped
        // height. The final true makes the window focusable.
        super(LayoutInflater.from(context).inflate(R.layout.popup_photo, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View view = getContentView();
        view.findViewById(R.id.tv_popup_camera).setOnClickListener(this);
        view.findViewById(R.id.tv_popup_album).setOnClickListener(this);
        view.findViewById(R.id.tv_popup_cancel).setOnClickListener(this);
        // 有背景时点窗口外才会关闭
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setOutsideTouchable(true);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public void onClick(View v) {
        // Dismissing first means every tap closes the window, including cancel and taps made while
        // no listener is set; cancel reports nothing.
        dismiss();
        if (onItemClickListener == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.tv_popup_camera) {
            onItemClickListener.onItemClick(0);
        } else if (id == R.id.tv_popup_album) {
            onItemClickListener.onItemClick(1);
        }
    }
}
