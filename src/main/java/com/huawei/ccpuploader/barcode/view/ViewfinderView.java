/*
 * Draws the scanning overlay around the framing rectangle that CameraManager provides. Each onDraw
 * paints four mask bands outside the frame, eight bars that form the L-shaped corners, and one
 * scan line. It then schedules a redraw of just the frame area after ANIMATION_DELAY ms, which
 * keeps the line moving. lineTop is the only state carried from one draw to the next.
 */
package com.huawei.ccpuploader.barcode.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.huawei.ccpuploader.barcode.camera.CameraManager;
import com.huawei.ccpuploader.utils.ScreenUtils;

/**
 * 覆盖在相机预览上的取景框：扫描框外半透明遮罩，四个角标，框内上下移动的扫描线
 */
public final class ViewfinderView extends View {
    /**
     * 20 ms between redraws, about 50 frames a second.
     */
    private static final long ANIMATION_DELAY = 20L;
    /**
     * The alpha of 0x99 over black dims the preview while still letting it show through.
     */
    private static final int MASK_COLOR = 0x99000000;
    private static final int CORNER_COLOR = 0xFF1F6FD0;
    private static final int LINE_COLOR = 0xFF4FC3F7;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int cornerLength;
    private final int cornerWidth;
    private final int lineStep;
    private int lineTop;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sizes are converted from dp once. At density 2.0, for example, each corner is 32 px long
        // and 8 px thick, and the line moves 4 px per draw.
        cornerLength = ScreenUtils.dip2px(context, 16.0F);
        cornerWidth = ScreenUtils.dip2px(context, 4.0F);
        lineStep = ScreenUtils.dip2px(context, 2.0F);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        CameraManager cameraManager = CameraManager.get();
        // With no CameraManager there is no frame; no redraw is scheduled either, so the animation
        // stops until something invalidates the view again.
        if (cameraManager == null) {
            return;
        }
        Rect frame = cameraManager.getFramingRect();
        int width = getWidth();
        int height = getHeight();

        paint.setColor(MASK_COLOR);
        // The top and bottom bands span the full width, while the left and right bands cover only
        // the frame's height, so the four bands never overlap.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        paint.setColor(CORNER_COLOR);
        // Each corner is two bars anchored at the corner point: a horizontal one cornerLength wide
        // and cornerWidth tall, and a vertical one the other way round.
        canvas.drawRect(frame.left, frame.top, frame.left + cornerLength, frame.top + cornerWidth, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + cornerWidth, frame.top + cornerLength, paint);
        canvas.drawRect(frame.right - cornerLength, frame.top, frame.right, frame.top + cornerWidth, paint);
        canvas.drawRect(frame.right - cornerWidth, frame.top, frame.right, frame.top + cornerLength, paint);
        canvas.drawRect(frame.left, frame.bottom - cornerWidth, frame.left + cornerLength, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.bottom - cornerLength, frame.left + cornerWidth, frame.bottom, paint);
        canvas.drawRect(frame.right - cornerLength, frame.bottom - cornerWidth, frame.right, frame.bottom, paint);
        canvas.drawRect(frame.right - cornerWidth, frame.bottom - cornerLength, frame.right, frame.bottom, paint);

        // 扫描线从框顶移到框底后回到框顶
        if (lineTop < frame.top || lineTop + lineStep > frame.bottom) {
            // With frame top 100, bottom 400 and step 4, the line is drawn at 100, 104 … 396. At
            // 400, 400+4 > 400 sends it back to 100. A frame that moved below the line also resets
            // it.
            lineTop = frame.top;
        }
        paint.setColor(LINE_COLOR);
        // The line is inset by cornerWidth so it runs between the inner edges of the corner bars.
        canvas.drawRect(frame.left + cornerWidth, lineTop, frame.right - cornerWidth, lineTop + lineStep, paint);
        lineTop += lineStep;

        // Only the frame rectangle is invalidated, so the mask outside it is not repainted by this
        // loop.
        postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
    }

    /**
     * 重新开始扫描时重画
     */
    public void drawViewfinder() {
        // invalidate has to be called on the UI thread.
        invalidate();
    }
}
