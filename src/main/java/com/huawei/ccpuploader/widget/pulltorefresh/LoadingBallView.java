/*
 * Turns the pull-to-refresh callbacks of BaseLoadingView into ball animations on two LoadingView
 * instances, one for the header and one for the footer. Each side inflates a container and keeps
 * the LoadingView found inside it. Drag progress then goes to updateView, the over-threshold event
 * to startTurnARound, and the return to normal to stopRefresh. The set...LoadingView method of a
 * side must run before that side's other callbacks, because they use the stored field.
 */
package com.huawei.ccpuploader.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.huawei.ccpuploader.R;

public class LoadingBallView extends BaseLoadingView {

    /**
     * Set by setPullHeaderLoadingView and null until then.
     */
    private LoadingView header;
    private LoadingView footer;

    public LoadingBallView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public View setPullHeaderLoadingView() {
        // Inflated with a null parent, so the root gets no layout params from a parent; the caller
        // that adds the returned view supplies them.
        RelativeLayout rlHeader = (RelativeLayout) LayoutInflater.from(getContext())
                .inflate(R.layout.layout_header, null, false);
        header = (LoadingView) rlHeader.findViewById(R.id.loading_view);
        return rlHeader;
    }

    @Override
    public void leaveHeader(float upx, float upy, boolean canRefresh) {

    }

    @Override
    public void pullHeaderUpdate(float x, float y, float dragRate) {
        // Maps drag rate to animation progress: 0.375 gives 0, 0.5 gives 0.25, 0.75 gives 0.75 and
        // 1.0 gives 1.25. From 1.25 upward the view is not updated and keeps its last pose.
        final float progress = dragRate / 0.5f - 0.75f;
        if (!(progress >= 1.25f)) {
            header.updateView(progress);
        }
    }

    @Override
    public void pullHeaderUnOver() {

    }

    @Override
    public void pullHeaderOver() {
        header.startTurnARound();
    }

    @Override
    public void pullHeaderRefreshing() {

    }

    @Override
    public void scrollToHeaderNormal() {
        header.stopRefresh();
    }

    @Override
    public void pullHeaderStart(float downx, float downy) {

    }

    @Override
    public int getHeaderHeight() {
        // getHeight is 0 until the header view has been laid out.
        return header.getHeight();
    }

    @Override
    public View setPullFooterLoadingView() {
        RelativeLayout rlFooter = (RelativeLayout) LayoutInflater.from(getContext())
                .inflate(R.layout.layout_header, null, false);
        footer = (LoadingView) rlFooter.findViewById(R.id.loading_view);
        return rlFooter;
    }

    @Override
    public void leaveFooter(float upx, float upy, boolean canRefresh) {

    }

    @Override
    public void pullFooterUpdate(float x, float y, float dragRate) {
        final float progress = dragRate / 0.5f - 0.75f;
        if (!(progress >= 1.25f)) {
            footer.updateView(progress);
        }
    }

    @Override
    public void pullFooterUnOver() {

    }

    @Override
    public void pullFooterOver() {
        footer.startTurnARound();
    }

    @Override
    public void pullFooterLoading() {

    }

    @Override
    public void scrollToFooterNormal() {
        footer.stopRefresh();
    }

    @Override
    public void pullFooterStart(float downx, float downy) {

    }

    @Override
    public int getFooterLoadingStatu() {
        return 0;
    }

    @Override
    public int getFooterHeight() {
        return footer.getHeight();
    }
}
