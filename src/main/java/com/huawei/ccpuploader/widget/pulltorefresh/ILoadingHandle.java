/*
 * Contract between BaseLoadingView and its subclasses: the subclass supplies header and footer
 * views and their heights, and the base class calls the pull hooks as the content is dragged,
 * released and animated.
 */
package com.huawei.ccpuploader.widget.pulltorefresh;

import android.view.View;

/**
 * Pull offsets passed to the update hooks are fractions of header or footer height, 1 at the
 * threshold; during animations x and y are 0.
 */
public interface ILoadingHandle {

    /**
     * Values for BaseLoadingView's mMode, choosing which edges respond to dragging.
     */
    interface Mode {
        int PULL_FROM_HEADER = 0;
        int PULL_FROM_FOOTER = 1;
        int PULL_BOTH = 2;
    }

    /**
     * 设置头部View
     */
    View setPullHeaderLoadingView();

    /**
     * 设置底部View
     */
    View setPullFooterLoadingView();

    /**
     * 获取头部的高度
     */
    int getHeaderHeight();

    /**
     * 获取底部的高度
     */
    int getFooterHeight();

    /**
     * 回到初始状态
     */
    void scrollToHeaderNormal();

    /**
     * 回到初始状态
     */
    void scrollToFooterNormal();

    /**
     * 头部开始下拉
     */
    void pullHeaderStart(float x, float y);

    /**
     * 底部开始上拉
     */
    void pullFooterStart(float x, float y);

    /**
     * 头部下拉更新
     */
    void pullHeaderUpdate(float x, float y, float offset);

    /**
     * 底部上拉更新
     */
    void pullFooterUpdate(float x, float y, float offset);

    /**
     * 头部返回正在刷新状态
     */
    void pullHeaderRefreshing();

    /**
     * 底部返回正在加载状态
     */
    void pullFooterLoading();

    /**
     * 头部下拉状态Over
     */
    void pullHeaderOver();

    /**
     * 底部上拉状态Over
     */
    void pullFooterOver();

    /**
     * 头部下拉状态UnOver
     */
    void pullHeaderUnOver();

    /**
     * 底部上拉状态UnOver
     */
    void pullFooterUnOver();

    /**
     * 头部松手动画开始
     */
    void leaveHeader(float x, float y, boolean isRefreshing);

    /**
     * 底部松手动画开始
     */
    void leaveFooter(float x, float y, boolean isLoading);

    /**
     * 获取头部刷新状态
     */
    int getHeaderLoadingStatu();

    /**
     * 获取底部加载状态
     */
    int getFooterLoadingStatu();
}
