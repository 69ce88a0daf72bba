/*
 * Draws a three-ball loading animation in a RelativeLayout. It uses three square child views,
 * stacked at the centre and moved only by translation, scale and visibility. updateView poses the
 * balls from a drag progress value. startTurnARound sets them in a row and starts a loop driven by
 * drawing. Each onDraw pass advances a frame counter and invalidates again, until stopRefresh
 * clears isRefresh. The balls array holds the left, centre and right roles that roundBall moves,
 * and it rotates every ONE_ROUND_FRAME frames.
 */
package com.huawei.ccpuploader.widget.pulltorefresh;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.huawei.ccpuploader.R;
import com.huawei.ccpuploader.utils.DeviceUtils;

public class LoadingView extends RelativeLayout {

    /**
     * True while the draw loop runs. stopRefresh and updateView both clear it, so a new drag ends
     * the loop at the next draw.
     */
    private boolean isRefresh = false;

    /**
     * Counts draw passes per round, so the length of a round depends on how often the view is
     * redrawn, not on a clock.
     */
    private int ONE_ROUND_FRAME = 40;
    private int currentFrame = 0;
    private View ballVY;
    private View ballVR;
    private View ballVG;
    /**
     * Role order for roundBall: index 0 moves left to centre, 1 moves centre to right, 2 moves
     * right to left. startTurnARound fills it.
     */
    private View[] balls = new View[3];
    private float MAX_JUMP_HEIGHT1;
    private float MAX_JUMP_HEIGHT2;
    private int MAX_RADIU;
    private float MAX_HORIZOL_SETOFF;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {

        DeviceUtils.setContext(context);

        //单位为pixel
        MAX_RADIU = DeviceUtils.dip2px(15);
        MAX_JUMP_HEIGHT1 = DeviceUtils.dip2px(10);
        MAX_JUMP_HEIGHT2 = DeviceUtils.dip2px(15);
        MAX_HORIZOL_SETOFF = DeviceUtils.dip2px(25);

        setBackgroundColor(Color.TRANSPARENT);
        ballVY = new View(context);
        ballVY.setVisibility(GONE);
        ballVR = new View(context);
        ballVR.setVisibility(GONE);
        ballVG = new View(context);
        ballVG.setVisibility(GONE);

        ballVY.setBackgroundResource(R.drawable.orange_ball);
        ballVR.setBackgroundResource(R.drawable.red_ball);
        ballVG.setBackgroundResource(R.drawable.green_ball);

        // One params object is shared by all three balls, so each is a MAX_RADIU by MAX_RADIU
        // square centred in the layout. ballVY is added last, so it draws on top.
        LayoutParams params = new LayoutParams(MAX_RADIU, MAX_RADIU);
        params.addRule(CENTER_IN_PARENT);
        addView(ballVG, params);
        addView(ballVR, params);
        addView(ballVY, params);
    }

    public void updateView(float progress) {
        isRefresh = false;
        ballVY.setTranslationX(0);
        // ballVY's scale follows progress in (0, 1]. It is 0 at or below 0 and stays 1 above 1,
        // and it always scales around its centre.
        if (progress <= 1 && progress > 0) {
            ballVY.setPivotX(ballVY.getWidth() * 0.5f);
            ballVY.setPivotY(ballVY.getHeight() * 0.5f);
            ballVY.setScaleX(progress);
            ballVY.setScaleY(progress);
        } else if (progress <= 0) {
            ballVY.setPivotX(ballVY.getWidth() * 0.5f);
            ballVY.setPivotY(ballVY.getHeight() * 0.5f);
            ballVY.setScaleX(0);
            ballVY.setScaleY(0);
        } else {
            ballVY.setPivotX(ballVY.getWidth() * 0.5f);
            ballVY.setPivotY(ballVY.getHeight() * 0.5f);
            ballVY.setScaleX(1);
            ballVY.setScaleY(1);
        }
        ballVY.setVisibility(VISIBLE);
        // Above 0.75 the other two balls appear at full size. Their pivots here come from
        // MAX_RADIU rather than from the view size.
        if (progress > 0.75f) {
            ballVR.setVisibility(VISIBLE);
            ballVG.setVisibility(VISIBLE);
            ballVR.setPivotX(MAX_RADIU * 0.5f);
            ballVR.setPivotY(MAX_RADIU * 0.5f);
            ballVR.setScaleX(1);
            ballVR.setScaleY(1);
            ballVG.setPivotX(MAX_RADIU * 0.5f);
            ballVG.setPivotY(MAX_RADIU * 0.5f);
            ballVG.setScaleX(1);
            ballVG.setScaleY(1);
            ballVY.setPivotX(MAX_RADIU * 0.5f);
            ballVY.setPivotY(MAX_RADIU * 0.5f);
            ballVY.setScaleX(1);
            ballVY.setScaleY(1);
        } else {
            ballVR.setVisibility(GONE);
            ballVG.setVisibility(GONE);
        }

        // Vertical path of ballVY, with MAX_JUMP_HEIGHT1 = 10dp. It starts 19dp below centre and
        // rises to 9dp at 0.25. It sinks back to 19dp at 0.5 and reaches 0, the centre, at 0.75.
        if (progress <= 0.25f && progress > 0) {
            ballVY.setTranslationY(DeviceUtils.dip2px(19) - MAX_JUMP_HEIGHT1 * 4 * progress);
        } else if (progress > 0.25f && progress <= 0.5f) {
            ballVY.setTranslationY(DeviceUtils.dip2px(9) + MAX_JUMP_HEIGHT1 * 4 * (progress - 0.25f));
        } else if (progress > 0.5f && progress <= 0.75f) {
            ballVY.setTranslationY(DeviceUtils.dip2px(19) - DeviceUtils.dip2px(19) * 4 * (progress - 0.5f));
        } else if (progress > 0.75f && progress < 1.25f) {
            ballVY.setTranslationY(0);
            ballVR.setTranslationX(-MAX_HORIZOL_SETOFF * 2 * (progress - 0.75f));
            ballVG.setTranslationX(MAX_HORIZOL_SETOFF * 2 * (progress - 0.75f));
            ballVY.bringToFront();
        } else if (progress > 1.25f) {
            ballVY.setTranslationY(0);
            ballVR.setTranslationX(-MAX_HORIZOL_SETOFF);
            ballVG.setTranslationX(MAX_HORIZOL_SETOFF);
        }
    }

    /**
     * Places the balls left, centre and right, as updateView leaves them at its end. It fills
     * balls in that order, resets the frame and starts the loop; invalidate schedules the first
     * onDraw.
     */
    public void startTurnARound() {
        ballVY.setVisibility(VISIBLE);
        ballVR.setVisibility(VISIBLE);
        ballVG.setVisibility(VISIBLE);
        ballVY.setTranslationY(0);
        ballVR.setTranslationX(-MAX_HORIZOL_SETOFF);
        ballVG.setTranslationX(MAX_HORIZOL_SETOFF);

        // Pivots use ballVY's size, which matches the other balls because all three share one
        // layout params object.
        ballVR.setPivotX(ballVY.getWidth() * 0.5f);
        ballVR.setPivotY(ballVY.getHeight() * 0.5f);
        ballVR.setScaleX(1);
        ballVR.setScaleY(1);
        ballVG.setPivotX(ballVY.getWidth() * 0.5f);
        ballVG.setPivotY(ballVY.getHeight() * 0.5f);
        ballVG.setScaleX(1);
        ballVG.setScaleY(1);

        isRefresh = true;
        currentFrame = 0;
        balls[0] = ballVR;
        balls[1] = ballVY;
        balls[2] = ballVG;

        // Bringing ballVR and then ballVY to the front leaves ballVG lowest, so index 2 of balls
        // starts behind the others.
        ballVR.bringToFront();
        ballVY.bringToFront();

        invalidate();
    }

    public void stopRefresh() {
        isRefresh = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isRefresh) {

            // After ONE_ROUND_FRAME frames the roles rotate. Old index 2, now at the left, becomes
            // 0; old 0, at the centre, becomes 1; old 1, at the right, becomes 2. From [R, Y, G]
            // this gives [G, R, Y]. Bringing the new 0 and 1 forward keeps the crossing ball
            // behind.
            if (currentFrame == ONE_ROUND_FRAME) {
                currentFrame = 0;
                View temp = balls[0];
                balls[0] = balls[2];
                balls[2] = balls[1];
                balls[1] = temp;

                balls[0].bringToFront();
                balls[1].bringToFront();
            } else {
                currentFrame++;
            }

            // Progress runs from 0 to 1 in steps of 1/40. Frame 0 after a swap repeats the pose
            // the previous round ended in, so the motion has no jump.
            float progress = currentFrame * 1.0f / (ONE_ROUND_FRAME);
            roundBall(progress);

            // Invalidating on every pass keeps onDraw running. Once isRefresh is false this call
            // is skipped and the loop ends.
            invalidate();
        }
    }

    /**
     * Moves the three roles for one point in a round. ball0 slides from -MAX_HORIZOL_SETOFF to 0
     * and ball1 from 0 to +MAX_HORIZOL_SETOFF. ball2 crosses from right to left, shrinking toward
     * half size at the midpoint and growing back. At 0.5, for example, ball2 sits at 0 with scale
     * 0.5.
     */
    public void roundBall(float progress) {

        View ball0 = balls[0];
        View ball1 = balls[1];
        View ball2 = balls[2];

        ball0.setTranslationX(-MAX_HORIZOL_SETOFF * (1 - progress));
        ball1.setTranslationX(MAX_HORIZOL_SETOFF * progress);
        ball2.setPivotX(ballVY.getWidth() * 0.5f);
        ball2.setPivotY(ballVY.getHeight() * 0.5f);
        if (progress <= 0.5f) {
            ball2.setTranslationX(MAX_HORIZOL_SETOFF - MAX_HORIZOL_SETOFF * 2 * progress);
            ball2.setScaleX(1 - progress);
            ball2.setScaleY(1 - progress);
        } else {
            ball2.setTranslationX(-MAX_HORIZOL_SETOFF * 2 * (progress - 0.5f));
            ball2.setScaleX(progress);
            ball2.setScaleY(progress);
        }
    }
}
