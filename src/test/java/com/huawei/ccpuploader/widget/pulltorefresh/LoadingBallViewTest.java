/*
 * Exercises LoadingBallView's pull gestures on a ListView and a RecyclerView: dragging the content
 * down at the top starts a header refresh, dragging up at the end starts a footer load, and
 * finishing either slides the content back. wrap installs the view as the activity's content with
 * listeners that count into calls, drag replays a touch gesture and lets the animation run, and
 * pullDown and pullUp check the translated position and the loading status. JUnit builds a new
 * instance per test, so the counters start at zero each time.
 */
package com.huawei.ccpuploader.widget.pulltorefresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.ccpuploader.R;
import com.huawei.ccpuploader.widget.pulltorefresh.BaseLoadingView.LoadingStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LoadingBallViewTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * calls[0] counts header refreshes, calls[1] footer loads.
     */
    private final int[] calls = new int[2];

    /**
     * The widget around the content, as a layout declares it: header and footer first, then the
     * content child.
     */
    private LoadingBallView wrap(View content) {
        // Built with no attributes; child 0 is the header, which pullDown reads.
        LoadingBallView view = new LoadingBallView(activity, null);
        view.addView(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setOnHeaderRefreshingListener(new BaseLoadingView.OnHeaderRefreshingListener() {
            @Override
            public void onHeaderRefreshing() {
                calls[0]++;
            }
        });
        view.setOnFooterLoadingListener(new BaseLoadingView.OnFooterLoadingListener() {
            @Override
            public void onFooterLoading() {
                calls[1]++;
            }
        });
        activity.setContentView(view);
        // Runs the pending layout so header and footer heights are measured.
        idle(0);
        return view;
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Drags the content from y = 200 by dy in steps, releases, and lets the animation end. */
    private static void drag(View content, float dy) {
        // Events are timed from now, 10 ms apart: ten moves of dy/10 each, 30 px per step for dy
        // 300, then the release at 120 ms.
        long t = SystemClock.uptimeMillis();
        content.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 200, 0));
        for (int i = 1; i <= 10; i++) {
            content.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 50, 200 + dy * i / 10, 0));
        }
        content.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 50, 200 + dy, 0));
        // 600 ms covers the settle animation after release.
        idle(600);
    }

    /** Pulls down to refresh, sees the header shown, then finishes. */
    private void pullDown(LoadingBallView view, View content) {
        View header = view.getChildAt(0);
        View ball = ((ViewGroup) header.findViewById(R.id.loading_view)).getChildAt(0);
        int headerHeight = view.getHeaderHeight();
        // A height above zero shows the header has been laid out; the content should come to rest
        // exactly that far down.
        assertTrue(headerHeight > 0);

        drag(content, 300);
        assertEquals(1, calls[0]);
        assertEquals(LoadingStatus.PULL_HEADER_REFRESHING, view.getHeaderLoadingStatu());
        // The content stands aside by the header's height, and the header shows its balls.
        assertEquals(headerHeight, content.getTranslationY(), 0.5f);
        assertEquals(View.VISIBLE, ball.getVisibility());
        // Finishing the refresh animates the content back to 0 and resets the status.
        view.setRefreshing(false);
        idle(600);
        assertEquals(0, content.getTranslationY(), 0f);
        assertEquals(LoadingStatus.PULL_NORMAL, view.getHeaderLoadingStatu());
    }

    /** Pulls up to load, then finishes. */
    private void pullUp(LoadingBallView view, View content) {
        drag(content, -300);
        assertEquals(1, calls[1]);
        // The same getter reports the footer's state too.
        assertEquals(LoadingStatus.PULL_FOOTER_LOADING, view.getHeaderLoadingStatu());
        // Negative: the content moves up by the footer's height.
        assertEquals(-view.getFooterHeight(), content.getTranslationY(), 0.5f);
        view.setLoading(false);
        idle(600);
        assertEquals(0, content.getTranslationY(), 0f);
        // Still 1: pulling up did not start a header refresh.
        assertEquals(1, calls[0]);
    }

    @Test
    public void listPullsDownToRefreshAndUpToLoad() {
        ListView list = new ListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1,
                new String[] {"a", "b", "c"}));
        LoadingBallView view = wrap(list);
        pullDown(view, list);
        pullUp(view, list);
    }

    @Test
    public void recyclerViewPullsOnlyAtItsEnds() {
        RecyclerView recycler = new RecyclerView(activity);
        recycler.setLayoutManager(new LinearLayoutManager(activity));
        // Thirty 100 px items, more than fit on screen, so the list can scroll away from both
        // ends.
        recycler.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView text = new TextView(parent.getContext());
                text.setHeight(100);
                return new RecyclerView.ViewHolder(text) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("item " + position);
            }

            @Override
            public int getItemCount() {
                return 30;
            }
        });
        LoadingBallView view = wrap(recycler);

        // At the top, pulling up scrolls the list and loads nothing.
        drag(recycler, -300);
        assertEquals(0, calls[1]);
        assertTrue(recycler.canScrollVertically(-1));

        // Back at the first item so the downward pull can refresh; then the last item so the
        // upward pull reaches the footer.
        recycler.scrollToPosition(0);
        idle(0);
        pullDown(view, recycler);
        recycler.scrollToPosition(29);
        idle(0);
        pullUp(view, recycler);
    }

    @Test
    public void cancelledDragGoesBack() {
        ListView list = new ListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[] {"a"}));
        LoadingBallView view = wrap(list);
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 200, 0));
        // 30 and then 90 px below the start: enough to move the content, with no release.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, 230, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, 290, 0));
        assertTrue(list.getTranslationY() > 0);
        // a parent takes the gesture over
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_CANCEL, 50, 290, 0));
        // After the cancel, the content animates back and no loading status remains.
        idle(600);
        assertEquals(0, list.getTranslationY(), 0f);
        assertEquals(LoadingStatus.PULL_NORMAL, view.getHeaderLoadingStatu());
    }

    @Test
    public void refreshStartedAndStoppedInCodeShowsAndResetsTheHeader() {
        LoadingBallView view = wrap(new ListView(activity));
        View ball = ((ViewGroup) view.getChildAt(0).findViewById(R.id.loading_view)).getChildAt(0);
        // Refreshing started from code, without a drag, still shows the header's ball once the
        // animation has run.
        view.setRefreshing(true);
        idle(600);
        assertEquals(View.VISIBLE, ball.getVisibility());
        view.setRefreshing(false);
        idle(600);
        assertEquals(View.GONE, ball.getVisibility());
    }
}
