/*
 * Wraps a LoopViewPager in a RelativeLayout with a row of page indicator dots and a timer that
 * auto-scrolls the pages backwards. Construction inflates the layout, finds the pager and the
 * indicator row, wires the page-change and touch listeners, and then applies the XML attributes.
 * setAdapter installs the pages, restarts the timer and rebuilds the dots, and onPageSelected then
 * keeps exactly one dot highlighted. Any touch on the pager, or detaching from the window, cancels
 * the timer, and only another setAdapter call starts it again.
 */
package il.co.calrivia.meshulam.base_view_pager;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import il.co.calrivia.meshulam.MeshulamApp;
import il.co.calrivia.meshulam.R;
import il.co.calrivia.meshulam.util.ScreenUtils;

public class BasePagerView extends RelativeLayout {

    /**
     * Milliseconds between auto-scroll ticks. It is read only when startAutoScroll builds a timer,
     * so a change takes effect on the next setAdapter call.
     */
    private long countDownInterval = 3000;

    private LoopViewPager viewPager;
    private LinearLayout indicatorLayout;
    private CountDownTimer autoScrollTimer;
    private int animationDuration;
    private int selectedIndicatorRes;
    private int unselectedIndicatorRes;

    public BasePagerView(Context context) {
        super(context);
        init(null);
    }

    public BasePagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public BasePagerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void findViews() {
        viewPager = findViewById(R.id.loopPagerView);
        indicatorLayout = findViewById(R.id.pagerIndicatorLayout);
        // At construction animationDuration still holds the int default 0, because no setter has
        // run yet; setAnimationDuration applies the real value later.
        viewPager.setScrollingAnimationDuration(animationDuration);
    }

    private void init(AttributeSet attrs) {
        inflate(getContext(), R.layout.base_pager_view, this);
        findViews();
        setupListeners();
        // Attributes are parsed after findViews because several of them change indicatorLayout,
        // which is null until then.
        parseAttributes(attrs);
    }

    private void setupListeners() {
        if (viewPager != null) {
            viewPager.setOnPageChangeListener(new LoopViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int page) {
                    if (hasIndicators()) {
                        // Maps the pager position to a dot index. With 3 dots, page 4 gives 4 % 3
                        // - 1 = 0, and page 3 gives -1, which the check below sends to the last
                        // dot.
                        int currentIndicatorIndex = (page % indicatorLayout.getChildCount()) - 1;
                        // Every dot is cleared first, so only one ends up selected.
                        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
                            ((ImageView) indicatorLayout.getChildAt(i)).setImageResource(unselectedIndicatorRes);
                        }
                        ImageView currentIndicator = currentIndicatorIndex < 0 ?
                                (ImageView) indicatorLayout.getChildAt(indicatorLayout.getChildCount() - 1) :
                                (ImageView) indicatorLayout.getChildAt(currentIndicatorIndex);
                        currentIndicator.setImageResource(selectedIndicatorRes);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            viewPager.setOnTouchListener((v, event) -> handleTouch(v, event));
        }
    }

    /**
     * Runs for every touch on the pager. It stops auto-scrolling and returns false, so the pager
     * still receives the event and can swipe normally.
     */
    private boolean handleTouch(View v, MotionEvent event) {
        v.performClick();
        stopAutoScroll();
        return false;
    }

    private void parseAttributes(AttributeSet attrs) {
        if (attrs == null) return;
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.BasePagerView);
        final int attributeCount = typedArray.getIndexCount();
        for (int i = 0; i < attributeCount; ++i) {
            int attr = typedArray.getIndex(i);
            switch (attr) {
                case R.styleable.BasePagerView_selectedIndicator:
                    // getResourceId returns the -1 default when the attribute holds no resource,
                    // and hasIndicators treats -1 as no indicators.
                    selectedIndicatorRes = typedArray.getResourceId(attr, -1);
                    break;
                case R.styleable.BasePagerView_indicatorVisibility:
                    int visibility = typedArray.getInteger(attr, 0);
                    // The integer goes straight to setVisibility, so the attribute must hold one
                    // of View's visibility constants.
                    indicatorLayout.setVisibility(visibility);
                    break;
                case R.styleable.BasePagerView_overlayLayout:
                    int layout = typedArray.getResourceId(attr, -1);
                    if (layout != -1) {
                        // The overlay is inflated into this view after the pager and the
                        // indicators, so it is drawn on top of them.
                        View.inflate(MeshulamApp.getInstance(), layout, this);
                    }
                    break;
                case R.styleable.BasePagerView_unselectedIndicator:
                    unselectedIndicatorRes = typedArray.getResourceId(attr, -1);
                    break;
                case R.styleable.BasePagerView_indicatorAbove:
                    int aboveViewId = typedArray.getResourceId(attr, -1);
                    if (aboveViewId != -1) {
                        // Adds an ABOVE rule to the indicator row's existing layout params, which
                        // pins the row above the referenced sibling.
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) indicatorLayout.getLayoutParams();
                        params.addRule(RelativeLayout.ABOVE, aboveViewId);
                        indicatorLayout.setLayoutParams(params);
                    }
            }
        }
        typedArray.recycle();
    }

    private boolean hasIndicators() {
        // Dots are shown only when both drawables were set and there are at least two pages. The
        // adapter must already be set, because getAdapter() is read directly.
        return !(selectedIndicatorRes == -1 || unselectedIndicatorRes == -1) && viewPager.getAdapter().getCount() > 1;
    }

    private void createIndicators() {
        if (hasIndicators()) {
            indicatorLayout.removeAllViews();
            for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
                ImageView imageView = new ImageView(getContext());
                // The last dot starts out selected. Every dot except the last gets a 17 dp right
                // margin as spacing.
                imageView.setImageResource(i == (viewPager.getAdapter().getCount() - 1) ? selectedIndicatorRes : unselectedIndicatorRes);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                if (i != viewPager.getAdapter().getCount() - 1) {
                    params.setMargins(0, 0, ScreenUtils.dpToPixels(getContext(), 17), 0);
                }
                imageView.setLayoutParams(params);
                indicatorLayout.addView(imageView);
            }
        }
    }

    private void startAutoScroll() {
        // Any running timer is cancelled first, so only one timer ever drives the pager.
        stopAutoScroll();
        // The timer runs for one day (86,400,000 ms) and ticks every countDownInterval. onFinish
        // does nothing, so scrolling stops once the day has passed.
        autoScrollTimer = new CountDownTimer(24 * 60 * 60 * 1000, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Ignore the ticks fired right after the timer starts
                if (millisUntilFinished <= 86398000) {
                    scrollToPreviousPage();
                }
            }

            @Override
            public void onFinish() {

            }
        };
        autoScrollTimer.start();
    }

    private void scrollToPreviousPage() {
        // Moves back one page with a smooth scroll, wrapping from position 0 to the adapter's last
        // position.
        int currentItem = viewPager.getCurrentItem();
        if (currentItem > 0) {
            viewPager.setCurrentItem(currentItem - 1, true);
        } else {
            viewPager.setCurrentItem(viewPager.getAdapter().getCount() - 1, true);
        }
    }

    private void stopAutoScroll() {
        if (autoScrollTimer != null) {
            autoScrollTimer.cancel();
            autoScrollTimer = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels the timer so it no longer drives a view that has left the window.
        stopAutoScroll();
    }

    public void setAdapter(PagerAdapter adapter) {
        // The adapter must be set before createIndicators runs, because that method reads the
        // adapter's count.
        viewPager.setAdapter(adapter);
        startAutoScroll();
        createIndicators();
    }

    public void setAnimationDuration(int duration) {
        this.animationDuration = duration;
        viewPager.setScrollingAnimationDuration(duration);
    }

    public void setCountDownInterval(long countDownInterval) {
        this.countDownInterval = countDownInterval;
    }
}
