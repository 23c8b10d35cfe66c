/*
 * Wraps a ViewPager in a FrameLayout so page dots can be laid over the pages and the height can be
 * capped. Paging calls go straight to the inner pager. The adapter, home item and listener setters
 * also redraw the dots or route through them once ensureIndicator has made them, and
 * pageChangeListener is kept so that dots made later still receive it.
 */
package indicator;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A pager of menu pages or media items with optional page dots drawn over it. The pages live in
 * the inner {@link #viewPager}; the dots are a {@link PageIndicator} added by ensureIndicator.
 */
public class MediaViewPager extends FrameLayout {

    public enum ScrollMode {
        HORIZONTAL,
        VERTICAL
    }

    public final ViewPager viewPager;
    public View indicator;
    public ViewPager.OnPageChangeListener pageChangeListener;
    public ScrollMode scrollMode = ScrollMode.HORIZONTAL;
    public int homeItem;
    public int maxHeight;
    /**
     * How many screens wide the content is; each page takes the screen width divided by it.
     */
    public float multiScreen = 1f;

    public MediaViewPager(Context context) {
        super(context);
        viewPager = new ViewPager(context);
        // The inner pager gets a generated ID because Android saves and restores a view's state
        // only when it has one.
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(PagerAdapter adapter) {
        viewPager.setAdapter(adapter);
        // Redraws the dots against the new adapter.
        if (indicator != null) {
            indicator.invalidate();
        }
    }

    public PagerAdapter getAdapter() {
        return viewPager.getAdapter();
    }

    public void setCurrentItem(int item) {
        viewPager.setCurrentItem(item);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        viewPager.setCurrentItem(item, smoothScroll);
    }

    public int getCurrentItem() {
        return viewPager.getCurrentItem();
    }

    public void setOffscreenPageLimit(int limit) {
        viewPager.setOffscreenPageLimit(limit);
    }

    /**
     * With page dots shown, the dots get the page events first and pass them on.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // When the dots register themselves, they go straight onto the inner pager and are not
        // stored, so they are never handed back to themselves as the forwarded listener.
        if (listener != null && listener == indicator) {
            viewPager.setOnPageChangeListener(listener);
            return;
        }
        pageChangeListener = listener;
        // Otherwise the listener is routed through the dots when they exist. ViewPager keeps only
        // one such listener, so setting it directly would displace the dots.
        if (indicator instanceof PageIndicator) {
            ((PageIndicator) indicator).setPageChangeListener(listener);
        } else {
            viewPager.setOnPageChangeListener(listener);
        }
    }

    /**
     * The page that holds page 1 of the menu; its dot is drawn with the home icon.
     */
    public void setHomeItem(int item) {
        homeItem = item;
        if (indicator != null) {
            indicator.invalidate();
        }
    }

    public int getHomeItem() {
        return homeItem;
    }

    public View getIndicator() {
        return indicator;
    }

    public View ensureIndicator() {
        if (indicator == null) {
            PageIndicator dots = new PageIndicator(getContext());
            indicator = dots;
            // Added after the pager, so the FrameLayout draws the dots on top of the pages.
            addView(dots, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The stored listener is handed over here, so a listener set before the dots existed
            // still reaches them.
            dots.setPageChangeListener(pageChangeListener);
            dots.setViewPager(this);
        }
        return indicator;
    }

    public View createIndicator() {
        return ensureIndicator();
    }

    public void setScrollMode(ScrollMode mode) {
        scrollMode = mode;
    }

    public void setMultiScreen(float screens) {
        // Zero and negative values throw before anything changes, which keeps multiScreen
        // positive.
        if (screens <= 0f) {
            throw new IllegalArgumentException("multi screen must be positive: " + screens);
        }
        multiScreen = screens;
        requestLayout();
    }

    public void setMaxHeight(int height) {
        maxHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A maxHeight of 0, the default, means no cap. Example with maxHeight 500: an EXACTLY 800
        // or UNSPECIFIED spec becomes AT_MOST 500, while AT_MOST 300 or EXACTLY 400 is kept.
        if (maxHeight > 0) {
            int mode = MeasureSpec.getMode(heightMeasureSpec);
            int size = MeasureSpec.getSize(heightMeasureSpec);
            if (mode == MeasureSpec.UNSPECIFIED || size > maxHeight) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
