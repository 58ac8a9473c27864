/*
 * Every page is created up front when an adapter is set, and the objects that come back are kept
 * in pages. Each child is measured to the pager's full size and laid out at i times the width, so
 * showing a page is only a matter of scrolling. A Scroller drives settling animations through
 * computeScroll. A drag scrolls directly and is clamped to the strip. On release, onTouchEvent
 * picks a neighbour page, wraps the index modulo the count and hands it to setCurrentItem. The
 * listener hears about state changes, every scroll offset and page selections.
 */
package il.co.calrivia.meshulam.base_view_pager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager that shows one page of a PagerAdapter at a time, side by side in a horizontal strip.
 * A swipe moves to the next or previous page and wraps around at either end; setCurrentItem
 * scrolls there in scrollingAnimationDuration ms.
 */
public class LoopViewPager extends ViewGroup {

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    /**
     * These are the values passed to onPageScrollStateChanged; setScrollState reports only real
     * changes.
     */
    private static final int SCROLL_STATE_IDLE = 0;
    private static final int SCROLL_STATE_DRAGGING = 1;
    private static final int SCROLL_STATE_SETTLING = 2;

    private final Scroller scroller;
    /**
     * Index-aligned with adapter positions, so each object can be handed back to destroyItem with
     * its own index.
     */
    private final List<Object> pages = new ArrayList<>();
    private PagerAdapter adapter;
    private OnPageChangeListener listener;
    /**
     * Zero or less makes setCurrentItem use 250 ms.
     */
    private int scrollingAnimationDuration;
    private int currentItem;
    private int scrollState = SCROLL_STATE_IDLE;
    /**
     * Touch X and scroll offset at ACTION_DOWN; both the drag offset and the release distance are
     * measured from these.
     */
    private float downX;
    private int downScrollX;

    public LoopViewPager(Context context) {
        this(context, null);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
    }

    public void setScrollingAnimationDuration(int duration) {
        this.scrollingAnimationDuration = duration;
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.listener = listener;
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(PagerAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.startUpdate(this);
            // Old pages are destroyed from last to first, each with the position it was created
            // for.
            for (int i = pages.size() - 1; i >= 0; i--) {
                this.adapter.destroyItem(this, i, pages.get(i));
            }
            pages.clear();
            this.adapter.finishUpdate(this);
        }
        this.adapter = adapter;
        // The reset to page 0 happens before the new pages exist and sends no onPageSelected.
        currentItem = 0;
        scrollTo(0, 0);
        if (adapter != null) {
            adapter.startUpdate(this);
            // All pages are created now; none are created or destroyed later while scrolling.
            for (int i = 0; i < adapter.getCount(); i++) {
                pages.add(adapter.instantiateItem(this, i));
            }
            adapter.finishUpdate(this);
        }
        requestLayout();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        // The index is clamped, not wrapped: with 3 pages, 5 becomes 2 and -1 becomes 0; wrapping
        // is done by onTouchEvent.
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        // Computed before currentItem is overwritten, so onPageSelected fires only when the page
        // really changes.
        boolean changed = item != currentItem;
        currentItem = item;
        // E.g. width 400 and item 2 give targetX 800.
        int targetX = item * getWidth();
        // Before layout the width is 0, so the pager jumps instead; onLayout later aligns to
        // currentItem times the width.
        if (smoothScroll && getWidth() > 0) {
            int duration = scrollingAnimationDuration > 0 ? scrollingAnimationDuration : 250;
            // The animation starts from the current scroll position, so after a drag it continues
            // from where the finger let go.
            scroller.startScroll(getScrollX(), 0, targetX - getScrollX(), 0, duration);
            setScrollState(SCROLL_STATE_SETTLING);
            // Invalidation makes computeScroll run, and that call advances the scroller frame by
            // frame.
            postInvalidateOnAnimation();
        } else {
            // Stopping the scroller keeps computeScroll from overriding the jump and lets onLayout
            // realign.
            scroller.forceFinished(true);
            scrollTo(targetX, 0);
            setScrollState(SCROLL_STATE_IDLE);
        }
        if (changed && listener != null) {
            listener.onPageSelected(item);
        }
    }

    private void setScrollState(int state) {
        if (scrollState != state) {
            scrollState = state;
            if (listener != null) {
                listener.onPageScrollStateChanged(state);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a minimum of 0, an UNSPECIFIED spec yields 0; otherwise the spec's size is taken.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        // Every child gets exactly the pager's size, so one page fills the visible area.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidthSpec, childHeightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            // Child i spans i*width to (i+1)*width; with width 400, child 1 covers 400 to 800.
            getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
        }
        // The pager realigns only when no animation runs, e.g. after a size change, so a settle in
        // progress is not cut short.
        if (scroller.isFinished()) {
            scrollTo(currentItem * width, 0);
        }
    }

    @Override
    public void computeScroll() {
        // Once computeScrollOffset reports the end, a SETTLING state drops to IDLE exactly once.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidateOnAnimation();
        } else if (scrollState == SCROLL_STATE_SETTLING) {
            setScrollState(SCROLL_STATE_IDLE);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null && getWidth() > 0) {
            // The position is the page at the left edge: l 600 with width 400 gives position 1,
            // offset 0.5 and 200 pixels.
            listener.onPageScrolled(l / getWidth(), (float) (l % getWidth()) / getWidth(), l % getWidth());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null || adapter.getCount() == 0 || getWidth() == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops any settle, so the drag starts from the page's current place.
                scroller.forceFinished(true);
                downX = event.getX();
                downScrollX = getScrollX();
                setScrollState(SCROLL_STATE_DRAGGING);
                return true;
            case MotionEvent.ACTION_MOVE:
                int maxX = (adapter.getCount() - 1) * getWidth();
                // The offset is downScrollX plus (downX minus x), clamped to 0 through
                // (count-1)*width; with 3 pages of 400 the maximum is 800, so a drag never wraps.
                scrollTo(Math.max(0, Math.min(maxX, downScrollX + (int) (downX - event.getX()))), 0);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float distance = downX - event.getX();
                int item = currentItem;
                // A release counts as a page turn only beyond a quarter of the width: width 400
                // gives a threshold of 100, so a 150 px leftward drag moves to the next page.
                if (Math.abs(distance) > getWidth() / 4f) {
                    item += distance > 0 ? 1 : -1;
                }
                int count = adapter.getCount();
                // Adding count before the modulo wraps both ends: with 3 pages, -1 becomes 2 and 3
                // becomes 0, and the smooth scroll then crosses the whole strip.
                setCurrentItem((item + count) % count, true);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
