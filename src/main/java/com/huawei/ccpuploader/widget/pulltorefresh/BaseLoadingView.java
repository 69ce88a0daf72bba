/*
 * A RelativeLayout that adds pull-to-refresh at the top and pull-to-load at the bottom to whatever
 * content child it holds. The constructor adds the subclass's header and footer views, then a
 * posted step finds the content child and attaches a touch listener to it. On each drag the
 * listener checks whether the content is already scrolled to its top or bottom, translates the
 * content by half the finger's travel and drives the subclass hooks through the shared
 * LoadingStatu state. On release, smoothTo animates the content to the refreshing, loading or
 * resting position and notifies the listeners when that animation ends.
 */
package com.huawei.ccpuploader.widget.pulltorefresh;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

/**
 * Subclasses supply the header and footer views and their heights, and react to pull progress
 * through the ILoadingHandle hooks; this class owns the content's translation and the state.
 */
public abstract class BaseLoadingView extends RelativeLayout implements ILoadingHandle {
    /**
     * Values held in LoadingStatu. UNOVER means the content is pulled less than the header or
     * footer height, OVER means past it; REFRESHING and LOADING hold the content at that height
     * until setRefreshing(false) or setLoading(false).
     */
    public interface LoadingStatus {
        int PULL_NORMAL = 0;
        int PULL_HEADER_UNOVER = 1;
        int PULL_HEADER_OVER = 2;
        int PULL_HEADER_REFRESHING = 3;
        int PULL_FOOTER_UNOVER = 5;
        int PULL_FOOTER_OVER = 6;
        int PULL_FOOTER_LOADING = 7;
    }

    public interface OnHeaderRefreshingListener {
        void onHeaderRefreshing();
    }

    public interface OnFooterLoadingListener {
        void onFooterLoading();
    }

    private View headerView;
    private View footerView;
    private View contentView;
    /**
     * Finger Y at ACTION_DOWN; every pull distance is measured from it.
     */
    private float downY;
    /**
     * Finger distance already covered when the content first reached its top, subtracted so the
     * header pull starts from zero. Example: top reached after 30 px, finger now at 80 px gives 50
     * px, damped to 25 px of translation. Reset to 0 on release.
     */
    private float offSetHeaderY;
    private float offSetFooterY;
    /**
     * The content moves by this fraction of the finger's travel.
     */
    private float DAMP_FACTOR = 0.5f;
    /**
     * Set by the check methods on each move; decides whether a move drives the header or the
     * footer.
     */
    private boolean canPullHeader;
    private boolean canPullFooter;
    /**
     * Cleared once the content has been dragged, so the release is turned into a cancel and the
     * child sees no click.
     */
    private boolean isChildClickAble = true;

    private static final int CONTENT_TYPE_RECYCLERVIEW = 1;
    private static final int CONTENT_TYPE_LISTVIEW = 2;
    private static final int CONTENT_TYPE_SCROLLVIEW = 3;
    private static final int CONTENT_TYPE_WEBVIEW = 4;
    private static final int CONTENT_TYPE_OTHER = 5;
    /**
     * Chosen once the content child is found; picks how the edge checks test for top and bottom.
     */
    private int contentViewType;

    // 加载状态
    protected int LoadingStatu;

    // 刷新监听
    private OnHeaderRefreshingListener onHeaderRefreshingListener;

    // 加载监听
    private OnFooterLoadingListener onFooterLoadingListener;

    // 滑动速度
    private VelocityTracker mVelocityTracker;

    // 默认可上下滑动
    protected int mMode = Mode.PULL_BOTH;
    // 头部是否跟随移动
    protected boolean isHeaderMoveTogeTher = false;
    // 脚步是否跟随移动
    protected boolean isFooterMoveTogeTher = false;

    /**
     * The header is added first, then the footer, so children added after construction come behind
     * them; the posted lookup's child indices rely on this order.
     */
    public BaseLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.parseColor("#ffffff"));
        headerView = setPullHeaderLoadingView();
        LayoutParams headerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        headerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        if (headerView != null) {
            addView(headerView, headerParams);
        }
        footerView = setPullFooterLoadingView();
        LayoutParams footerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        footerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        if (footerView != null) {
            addView(footerView, footerParams);
        }

        // 拿到内容View
        post(new Runnable() {

            @Override
            public void run() {
                if (headerView != null && footerView != null) {
                    contentView = getChildAt(2);
                }
                else if (headerView == null && footerView != null || headerView != null && footerView == null) {
                    contentView = getChildAt(1);
                }
                // All dragging is handled through the content's own touch events rather than by
                // intercepting in this layout.
                contentView.setOnTouchListener(onTouchListener);
                if (contentView instanceof RecyclerView) {
                    contentViewType = CONTENT_TYPE_RECYCLERVIEW;
                }
                else if (contentView instanceof ListView) {
                    contentViewType = CONTENT_TYPE_LISTVIEW;
                }
                else if (contentView instanceof ScrollView) {
                    contentViewType = CONTENT_TYPE_SCROLLVIEW;
                }
                else if (contentView instanceof WebView) {
                    contentViewType = CONTENT_TYPE_WEBVIEW;
                }
                else {
                    contentViewType = CONTENT_TYPE_OTHER;
                }
            }
        });
    }

    // touch事件监听
    private OnTouchListener onTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Heights are read on every event, so subclasses may report sizes that change after
            // layout.
            int headerHeight = getHeaderHeight();
            int footerHeight = getFooterHeight();
            // Returning false while held open leaves the touches to the content itself.
            if (LoadingStatu == LoadingStatus.PULL_HEADER_REFRESHING
                || LoadingStatu == LoadingStatus.PULL_FOOTER_LOADING) {
                // 正在刷新或加载的时候 禁止拉动
                return false;
            }
            // Each event is added to a tracker obtained on first use; it is recycled when the
            // handler reaches its end.
            createVelocityTracker(event);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A new gesture starts from rest; both start hooks fire because the drag
                    // direction is not known yet.
                    LoadingStatu = LoadingStatus.PULL_NORMAL;
                    pullHeaderStart(event.getX(), event.getY());
                    pullFooterStart(event.getX(), event.getY());
                    downY = event.getY();
                    isChildClickAble = true;
                    // Returning true here makes the content the target of the rest of the gesture
                    // even when it would not consume DOWN on its own.
                    if (contentViewType == CONTENT_TYPE_OTHER) {
                        // 自定义的view直接消费事件
                        return true;
                    }
                    // 其余情况继续按移动处理
                case MotionEvent.ACTION_MOVE:
                    Log.i("info", "getTranslationY=" + contentView.getTranslationY());
                    // In each mode the check runs first, since it sets the pull flag and the
                    // offset used in the distance below.
                    switch (mMode) {
                        case Mode.PULL_FROM_HEADER:
                            // 装载到头部
                            // 查看是否可以下来，若可以，记录最初的滑动位置
                            checkHeaderCanPullDown(event);
                            float distanceHeaderY = event.getY() - downY - offSetHeaderY;
                            float realDistanceHeaderY = distanceHeaderY * DAMP_FACTOR;
                            if (canPullHeader) {
                                return moveHeaderView(headerHeight, realDistanceHeaderY, event);
                            }
                            else {
                                return false;
                            }
                        case Mode.PULL_FROM_FOOTER:
                            // 装载到脚步
                            // 查看是否可以下来，若可以，记录最初的滑动位置
                            checkFooterCanPullDown(event);
                            float distanceFooterY = event.getY() - downY - offSetFooterY;
                            float realDistanceFooterY = distanceFooterY * DAMP_FACTOR;
                            if (canPullFooter) {
                                return moveFooterView(footerHeight, realDistanceFooterY, event);
                            }
                            else {
                                return false;
                            }
                        // When both flags are set the header is tried first.
                        case Mode.PULL_BOTH:
                            checkHeaderCanPullDown(event);
                            checkFooterCanPullDown(event);
                            distanceHeaderY = event.getY() - downY - offSetHeaderY;
                            realDistanceHeaderY = distanceHeaderY * DAMP_FACTOR;
                            distanceFooterY = event.getY() - downY - offSetFooterY;
                            realDistanceFooterY = distanceFooterY * DAMP_FACTOR;
                            if (canPullHeader) {
                                return moveHeaderView(headerHeight, realDistanceHeaderY, event);
                            }
                            else if (canPullFooter) {
                                return moveFooterView(footerHeight, realDistanceFooterY, event);
                            }
                            else {
                                return false;
                            }
                    }
                    // 其它模式按抬起处理

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Offsets are cleared so the next gesture measures its edge point afresh.
                    offSetHeaderY = 0;
                    offSetFooterY = 0;
                    // 回弹动画
                    if (LoadingStatu == LoadingStatus.PULL_HEADER_OVER) {
                        leaveHeader(event.getX(), event.getY(), true);
                        smoothToRefreshing();
                    }
                    else if (LoadingStatu == LoadingStatus.PULL_FOOTER_OVER) {
                        leaveFooter(event.getX(), event.getY(), true);
                        smoothToLoading();
                    }
                    else if (LoadingStatu != LoadingStatus.PULL_NORMAL) {
                        smoothToNormal();
                    }

                    if (!isChildClickAble) {
                        // 拖动过后取消本次事件，避免子view响应点击
                        event.setAction(MotionEvent.ACTION_CANCEL);
                        return false;
                    }
                    break;
            }
            recycleVelocityTracker();
            return false;
        }
    };

    /**
     * Decides on each move whether the content is at its top and the finger is below downY,
     * setting canPullHeader and, the first time, offSetHeaderY. Upward moves return at once and
     * leave the flags as they were; any case that breaks out of the switch clears the flag and
     * resets the state to PULL_NORMAL.
     */
    private void checkHeaderCanPullDown(MotionEvent event) {
        float distanceY = event.getY() - downY;
        if (distanceY < 0) {
            return;
        }
        switch (contentViewType) {
            case CONTENT_TYPE_RECYCLERVIEW:
                // At its top once it can scroll up no further.
                if (!contentView.canScrollVertically(-1) && distanceY > 0) {
                    // Only the first pullable move records the offset; later moves keep it until
                    // release.
                    if (offSetHeaderY == 0) {
                        offSetHeaderY = distanceY;
                    }
                    canPullHeader = true;
                    return;
                }
                break;
            case CONTENT_TYPE_SCROLLVIEW:
                // A ScrollView or WebView is at its top when its scrollY is 0 or less.
                if (contentView.getScrollY() <= 0 && distanceY > 0) {
                    if (offSetHeaderY == 0) {
                        offSetHeaderY = distanceY;
                    }
                    canPullHeader = true;
                    return;
                }
                else if (distanceY < 0) {
                    contentView.setTranslationY(0);
                    offSetHeaderY = 0;
                }
                break;
            case CONTENT_TYPE_WEBVIEW:
                if (contentView.getScrollY() <= 0 && distanceY > 0) {
                    if (offSetHeaderY == 0) {
                        offSetHeaderY = distanceY;
                    }
                    canPullHeader = true;
                    return;
                }
                else if (distanceY < 0) {
                    contentView.setTranslationY(0);
                    offSetHeaderY = 0;
                }
                break;
            case CONTENT_TYPE_LISTVIEW:
                ListView listview = (ListView) contentView;
                if (listview != null) {
                    // The list counts as at its top when item 0 is visible and its first child's
                    // top is not above the list's top padding.
                    if (listview.getFirstVisiblePosition() == 0 && listview.getChildCount() > 0
                        && listview.getChildAt(0).getTop() >= listview.getPaddingTop() && distanceY > 0) {
                        if (offSetHeaderY == 0) {
                            offSetHeaderY = distanceY;
                        }
                        canPullHeader = true;
                        return;
                    }
                    else if (distanceY < 0) {
                        contentView.setTranslationY(0);
                        offSetHeaderY = 0;
                    }
                }
                break;
            // Other content has no scroll position to test, so any downward drag pulls the header
            // and no offset is recorded, meaning the full finger distance counts.
            default:
                if (distanceY > 0) {
                    canPullHeader = true;
                    return;
                }
                else if (distanceY < 0) {
                    contentView.setTranslationY(0);
                }
                break;
        }
        // Reached when the content is not at its top.
        LoadingStatu = LoadingStatus.PULL_NORMAL;
        canPullHeader = false;

    }

    /**
     * Mirror of the header check for upward drags at the bottom; distances here are negative, so
     * offSetFooterY is negative too. Downward moves return at once.
     */
    private void checkFooterCanPullDown(MotionEvent event) {
        float distanceY = event.getY() - downY;
        if (distanceY > 0) {
            return;
        }
        switch (contentViewType) {
            case CONTENT_TYPE_RECYCLERVIEW:
                // canScrollVertically(1) being false means the RecyclerView can scroll down no
                // further.
                if (!contentView.canScrollVertically(1) && distanceY < 0) {
                    if (offSetFooterY == 0) {
                        offSetFooterY = distanceY;
                    }
                    canPullFooter = true;
                    return;
                }
                break;
            case CONTENT_TYPE_SCROLLVIEW:
                Log.i("info", "getScrollY=" + contentView.getScrollY());
                int scrollY = contentView.getScrollY();
                // Example: a child 2000 px tall in an 800 px view with scrollY 1200 gives 2000, so
                // the bottom is reached.
                if (scrollY + contentView.getHeight() >= ((ScrollView) contentView).getChildAt(0).getHeight() && distanceY < 0) {
                    if (offSetFooterY == 0) {
                        offSetFooterY = distanceY;
                    }
                    canPullFooter = true;
                    return;
                }
                else if (distanceY > 0) {
                    contentView.setTranslationY(0);
                    offSetFooterY = 0;
                }
                break;

            case CONTENT_TYPE_WEBVIEW:
                WebView webview = (WebView) contentView;
                // The content height is multiplied by the scale before comparing it with the
                // scroll position and view height.
                if (contentView.getScrollY() + contentView.getHeight() >= webview.getContentHeight()
                    * webview.getScale() && distanceY < 0) {
                    if (offSetFooterY == 0) {
                        offSetFooterY = distanceY;
                    }
                    canPullFooter = true;
                    return;
                }
                else if (distanceY > 0) {
                    contentView.setTranslationY(0);
                    offSetFooterY = 0;
                }
                break;
            case CONTENT_TYPE_LISTVIEW:
                ListView listview = (ListView) contentView;
                if (listview != null) {
                    int lastVisiblePosition = listview.getLastVisiblePosition();
                    int count = listview.getAdapter().getCount();
                    // At the bottom when the last adapter item is visible and the last child's
                    // bottom lies within the list's height.
                    if (lastVisiblePosition == count - 1 && listview.getChildCount() > 0
                        && listview.getChildAt(listview.getChildCount() - 1).getBottom() <= listview.getHeight()
                        && distanceY < 0) {
                        if (offSetFooterY == 0) {
                            offSetFooterY = distanceY;
                        }
                        canPullFooter = true;
                        return;
                    }
                    else if (distanceY > 0) {
                        contentView.setTranslationY(0);
                        offSetFooterY = 0;
                    }
                }
                break;

            // As in the header check, other content pulls on any upward drag with no offset
            // recorded.
            default:
                if (distanceY < 0) {
                    canPullFooter = true;
                    return;
                }
                else if (distanceY > 0) {
                    contentView.setTranslationY(0);
                }
                break;
        }
        LoadingStatu = LoadingStatus.PULL_NORMAL;
        canPullFooter = false;

    }

    // 头部移动
    protected boolean moveHeaderView(float headerHeight, float realDistanceY, MotionEvent event) {
        boolean result = false;
        if (isHeaderMoveTogeTher) {
            moveHeaderTogether(realDistanceY);
        }
        // A negative translation means the content is offset upward, so the header pull is dropped
        // and the content snapped back to 0.
        if (contentView.getTranslationY() < 0) {
            LoadingStatu = LoadingStatus.PULL_NORMAL;
            contentView.setTranslationY(0);
            canPullHeader = false;
        }
        else {
            if (contentView.getTranslationY() <= headerHeight) {
                // 拉动高度没超过Header的高度
                isChildClickAble = false;
                if (LoadingStatu == LoadingStatus.PULL_HEADER_OVER) {
                    pullHeaderUnOver();
                }
                LoadingStatu = LoadingStatus.PULL_HEADER_UNOVER;
                contentView.setTranslationY(realDistanceY);
                pullHeaderUpdate(event.getX(), event.getY(), (realDistanceY / headerHeight));
            }
            else if (contentView.getTranslationY() > headerHeight) {
                // 拉动超过了Header的高度
                isChildClickAble = false;
                if (LoadingStatu == LoadingStatus.PULL_HEADER_UNOVER) {
                    pullHeaderOver();
                }
                LoadingStatu = LoadingStatus.PULL_HEADER_OVER;
                contentView.setTranslationY(realDistanceY);
                pullHeaderUpdate(event.getX(), event.getY(), (realDistanceY / headerHeight));
            }
            result = true;
        }
        return result;
    }

    /**
     * Same as moveHeaderView with signs reversed: the translation is negative while pulling up,
     * and the fraction passed to pullFooterUpdate is -realDistanceY / footerHeight, e.g. -60 with
     * a 120 px footer gives 0.5.
     */
    protected boolean moveFooterView(float footerHeight, float realDistanceY, MotionEvent event) {
        boolean result = false;
        if (isFooterMoveTogeTher) {
            moveFooterTogether(realDistanceY);
        }
        // A positive translation means the content is offset downward, so the footer pull is
        // dropped.
        if (contentView.getTranslationY() > 0) {
            LoadingStatu = LoadingStatus.PULL_NORMAL;
            contentView.setTranslationY(0);
            canPullFooter = false;
        }
        else {
            if (-contentView.getTranslationY() <= footerHeight) {
                // 拉动高度没超过Footer的高度
                isChildClickAble = false;
                if (LoadingStatu == LoadingStatus.PULL_FOOTER_OVER) {
                    pullFooterUnOver();
                }
                LoadingStatu = LoadingStatus.PULL_FOOTER_UNOVER;
                contentView.setTranslationY(realDistanceY);
                pullFooterUpdate(event.getX(), event.getY(), (-realDistanceY / footerHeight));
            }
            else if (-contentView.getTranslationY() > footerHeight) {
                // 拉动超过了footer的高度
                isChildClickAble = false;
                if (LoadingStatu == LoadingStatus.PULL_FOOTER_UNOVER) {
                    pullFooterOver();
                }
                LoadingStatu = LoadingStatus.PULL_FOOTER_OVER;
                contentView.setTranslationY(realDistanceY);
                pullFooterUpdate(event.getX(), event.getY(), (-realDistanceY / footerHeight));
            }
            result = true;
        }
        return result;
    }

    /**
     * Shifts the header up by its own height, so at distance 0 it sits just above the top edge and
     * at a distance equal to its height it reaches its laid-out position.
     */
    private void moveHeaderTogether(float realDistance) {
        headerView.setTranslationY(realDistance - headerView.getHeight());
    }

    private void moveFooterTogether(float realDistance) {
        footerView.setTranslationY(realDistance - footerView.getHeight());
    }

    // 立即进入刷新状态
    public void setRefreshing(boolean refreshing) {
        if (refreshing) {
            if (LoadingStatu == LoadingStatus.PULL_NORMAL) {
                LoadingStatu = LoadingStatus.PULL_HEADER_REFRESHING;
                smoothToRefreshing();
            }
        }
        else {
            if (LoadingStatu == LoadingStatus.PULL_HEADER_REFRESHING) {
                LoadingStatu = LoadingStatus.PULL_NORMAL;
                smoothToNormal();
            }
        }
    }

    // 立即进入加载状态
    public void setLoading(boolean refreshing) {
        if (refreshing) {
            if (LoadingStatu == LoadingStatus.PULL_NORMAL) {
                LoadingStatu = LoadingStatus.PULL_FOOTER_LOADING;
                smoothToLoading();
            }
        }
        else {
            if (LoadingStatu == LoadingStatus.PULL_FOOTER_LOADING) {
                LoadingStatu = LoadingStatus.PULL_NORMAL;
                smoothToNormal();

            }
        }
    }

    private void smoothToRefreshing() {
        // 回到正在刷新状态
        smoothTo(500, getHeaderHeight(), LoadingStatus.PULL_HEADER_REFRESHING);
    }

    private void smoothToLoading() {
        // 回到正在加载状态
        smoothTo(500, -getFooterHeight(), LoadingStatus.PULL_FOOTER_LOADING);
    }

    /**
     * Duration scales with the distance over the header height: 60 px with a 120 px header gives
     * 250 ms. For content pulled up the result is zero or negative, and smoothTo then uses 100 ms.
     */
    private void smoothToNormal() {
        // 回到正常状态
        smoothTo((int) (500 * contentView.getTranslationY() / getHeaderHeight()), 0, LoadingStatus.PULL_NORMAL);
    }

    /**
     * Animates the content from its current translation to toY and sets targetStatu when done. The
     * animator only supplies a fraction from 0 to 1; the update listener maps it to currentY -
     * distance * fraction, e.g. going from 200 to 120 passes 160 halfway.
     */
    private void smoothTo(int duration, final int toY, final int targetStatu) {
        // 移动动画
        final int currentY = (int) contentView.getTranslationY();
        final int distance = currentY - toY;
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, "xxx", new float[] {
            0, 1
        }).setDuration(duration <= 0 ? 100 : duration);
        objectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                float progress = (float) animation.getAnimatedValue();
                contentView.setTranslationY(currentY - distance * progress);
                // Only the side the content moves on gets its header or footer view updated.
                if (currentY + toY > 0) {
                    if (mMode != Mode.PULL_FROM_FOOTER) {
                        if (isHeaderMoveTogeTher) {
                            moveHeaderTogether(contentView.getTranslationY());
                        }
                        pullHeaderUpdate(0, 0, contentView.getTranslationY() / getHeaderHeight());
                    }
                }
                else if (currentY + toY < 0) {
                    if (mMode != Mode.PULL_FROM_HEADER) {
                        if (isFooterMoveTogeTher) {
                            moveFooterTogether(contentView.getTranslationY());
                        }
                        pullFooterUpdate(0, 0, -contentView.getTranslationY() / getFooterHeight());
                    }
                }
            }
        });
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The refreshing and loading states, hooks and listeners take effect only here,
                // after the content has settled at header or footer height.
                if (targetStatu == LoadingStatus.PULL_HEADER_REFRESHING) {
                    LoadingStatu = targetStatu;
                    pullHeaderRefreshing();
                    if (onHeaderRefreshingListener != null) {
                        onHeaderRefreshingListener.onHeaderRefreshing();
                    }
                }
                else if (targetStatu == LoadingStatus.PULL_FOOTER_LOADING) {
                    LoadingStatu = targetStatu;
                    pullFooterLoading();
                    if (onFooterLoadingListener != null) {
                        onFooterLoadingListener.onFooterLoading();
                    }
                }
                else if (targetStatu == LoadingStatus.PULL_NORMAL) {
                    LoadingStatu = targetStatu;
                    // Resets the header or footer view of the side the content came back from.
                    if (currentY > 0) {
                        scrollToHeaderNormal();
                    }
                    else if (currentY < 0) {
                        scrollToFooterNormal();
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        objectAnimator.start();
    }

    /**
     * The one state field serves both header and footer, so this also reports footer states.
     */
    @Override
    public int getHeaderLoadingStatu() {
        return LoadingStatu;
    }

    public void setOnHeaderRefreshingListener(OnHeaderRefreshingListener onHeaderRefreshingListener) {
        this.onHeaderRefreshingListener = onHeaderRefreshingListener;
    }

    public void setOnFooterLoadingListener(OnFooterLoadingListener onFooterLoadingListener) {
        this.onFooterLoadingListener = onFooterLoadingListener;
    }

    private void createVelocityTracker(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
    }

    /**
     * Leaves the field null so the next event obtains a new tracker.
     */
    private void recycleVelocityTracker() {
        mVelocityTracker.recycle();
        mVelocityTracker = null;
    }

    /**
     * Null until the posted lookup in the constructor has run.
     */
    protected View getContentView() {
        return contentView;
    }

    public int getMode() {
        return mMode;
    }

    /**
     * Takes one of the ILoadingHandle.Mode values; the touch handler reads it on each move.
     */
    public void setMode(int mode) {
        mMode = mode;
    }

    public void setHeaderIsMoveTogeTher(boolean isMoveTogeTher) {
        this.isHeaderMoveTogeTher = isMoveTogeTher;
    }

    public void setFooterIsMoveTogeTher(boolean isMoveTogeTher) {
        this.isFooterMoveTogeTher = isMoveTogeTher;
    }
}
