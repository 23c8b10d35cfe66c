/*
 * Draws page markers for the pager's adapter items in a row or a column, as circles with an
 * optional stroke ring or as tinted icon bitmaps. Icons are used when both the active and inactive
 * icon resources are set. setViewPager makes this view the pager's page-change listener, so scroll
 * and selection events cause a redraw and are then passed on to pageChangeListener. onDraw works
 * out the layout from the pager size, padding, margins and gravity, then draws the items. Icon
 * bitmaps are created on first use and kept in fields until an icon setter clears them.
 */
package indicator;


import com.obvania.buttonmaster.R;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

/**
 * Draws one indicator per adapter item over a MediaViewPager, as filled circles or as tinted
 * icon bitmaps. It listens to the pager's page events and passes each one on to
 * pageChangeListener.
 */
public final class PageIndicator extends View implements ViewPager.OnPageChangeListener
{
    /**
     * Supplies the adapter count, current item and home item to onDraw; while it or its adapter is
     * null nothing is drawn.
     */
    public MediaViewPager pager;
    public ViewPager.OnPageChangeListener pageChangeListener;

    /**
     * Resource id for icons of non-current items; a value above zero here and in activeRes
     * switches onDraw from circles to bitmaps (see usesIcons). Width and height give the bitmap
     * size in pixels.
     */
    public int inactiveRes;
    public Bitmap inactiveBitmap;
    public int inactiveWidth;
    public int inactiveHeight;

    public int activeRes;
    public Bitmap activeBitmap;
    public int activeWidth;
    public int activeHeight;

    /**
     * Icon for the current item when it is the pager's home item; it is tinted with activeColor,
     * as it has no color of its own.
     */
    public int homeRes;
    public Bitmap homeBitmap;
    public int homeWidth;
    public int homeHeight;

    /**
     * Icon for the home item when it is not current, tinted with inactiveColor and built lazily
     * inside onDraw.
     */
    public int selectedRes;
    public Bitmap selectedBitmap;
    public int selectedWidth;
    public int selectedHeight;

    public BuildListener indicatorBuildListener;

    /**
     * Shared by every bitmap draw and reset before each use, so onDraw allocates no matrix per
     * frame.
     */
    public final Matrix matrix = new Matrix( );
    /**
     * Zero means defaultSize is used instead.
     */
    public int dotRadius;
    public int topMargin;
    public int bottomMargin;
    public int leftMargin;
    public int rightMargin;
    public int inactiveColor;
    public int activeColor;
    public Paint fillPaint;
    public int gravity;
    /**
     * With 2, onDraw swaps the pager's width and height and rotates the paddings, so the same
     * arithmetic lays items out down the vertical axis.
     */
    public int orientation = 1; // 1 horizontal, 2 vertical
    /**
     * Zero makes onDraw set this to the item width on its first pass, and that value then stays.
     */
    public int itemSpacing;
    public Paint strokePaint;
    /**
     * Scales circle sizes, the home icon extent and every bitmap draw; 1 leaves sizes unchanged.
     */
    public float quarterScale = 1F;
    public float defaultSize;
    /**
     * Read by onPageSelected to decide whether it must request a redraw itself.
     */
    public int scrollState; // 0 空闲 1 滑动 2 释放

    public PageIndicator(Context context)
    {
        super(context);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);

        // Fallback circle size of 3dp in pixels; at a density of 2.0 this is 6 px.
        defaultSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3.0F,
                getResources().getDisplayMetrics());
    }

    /**
     * Builds any missing bitmaps first so their sizes can be read. With icons, it takes the larger
     * of the active and inactive heights and the scaled home height; if either of those two
     * bitmaps failed to load, only the home height counts. onDraw uses it only for bottom gravity.
     */
    private float getItemHeight()
    {
        if (usesIcons())
        {
            loadActiveBitmap();
            loadInactiveBitmap();
            loadHomeBitmap();

            int homeHeight = 0;

            if (homeBitmap != null)
            {
                homeHeight = (int) (homeBitmap.getHeight() * quarterScale);
            }

            if (activeBitmap != null && inactiveBitmap != null)
            {
                int max = Math.max(activeBitmap.getHeight(), inactiveBitmap.getHeight());
                return Math.max(max, homeHeight);
            }
            else
            {
                return homeHeight;
            }
        }
        else
        {
            // For circles this is a radius, not a diameter; with dotRadius 0 and defaultSize 6 px
            // it returns 6, or 3 at a quarterScale of 0.5.
            return (dotRadius == 0 ? defaultSize : dotRadius) * quarterScale;
        }
    }

    /**
     * Same rules as getItemHeight on the width axis; onDraw uses the result for spacing, step and
     * edge offsets.
     */
    private float getItemWidth()
    {
        if (usesIcons())
        {
            loadActiveBitmap();
            loadInactiveBitmap();
            loadHomeBitmap();

            int homeWidth = 0;

            if (homeBitmap != null)
            {
                homeWidth = (int) (homeBitmap.getWidth() * quarterScale);
            }

            if (activeBitmap != null && inactiveBitmap != null)
            {
                int max = Math.max(activeBitmap.getWidth(), inactiveBitmap.getWidth());
                return Math.max(max, homeWidth);
            }
            else
            {
                return homeWidth;
            }
        }
        else
        {
            return (dotRadius == 0 ? defaultSize : dotRadius) * quarterScale;
        }
    }

    /**
     * SRC_IN keeps the drawable's alpha but replaces its colors, so the icon comes out as one
     * solid color at exactly width by height. Drawable types other than vector and bitmap throw,
     * as does Bitmap.createBitmap for a width or height of zero or less; the load methods catch
     * both.
     */
    public static Bitmap createTintedBitmap(Context context, int resource, int width, int height, int color) {
        Drawable drawable = ContextCompat.getDrawable(context, resource);

        if (drawable instanceof VectorDrawableCompat || drawable instanceof VectorDrawable || drawable instanceof BitmapDrawable) {
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas tmpCanvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, tmpCanvas.getWidth(), tmpCanvas.getHeight());
            drawable.draw(tmpCanvas);
            return bitmap;
        }

        throw new IllegalArgumentException("unsupported drawable type");
    }

    @Override
    public final void onPageScrollStateChanged(int state)
    {
        // Kept so onPageSelected can tell whether a scroll is in progress.
        scrollState = state;

        if (pageChangeListener != null)
        {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public final void onPageSelected(int position)
    {
        // While scrolling, onPageScrolled already redraws on each callback, so only a selection
        // made while idle needs its own invalidate.
        if (scrollState == ViewPager.SCROLL_STATE_IDLE)
        {
            invalidate();
        }

        if (pageChangeListener != null)
        {
            pageChangeListener.onPageSelected(position);
        }
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int offsetPixels)
    {
        // onDraw ignores the scroll offset and reads the current item from the pager, so the
        // active marker jumps at the moment the selection changes and does not slide.
        invalidate();

        if (pageChangeListener != null)
        {
            pageChangeListener.onPageScrolled(position, positionOffset, offsetPixels);
        }
    }

    /**
     * Builds the bitmap only when a resource is set and no bitmap is cached. A failure is printed
     * and leaves the field null, so the build is tried again on the next call, which can be every
     * frame.
     */
    public final void loadActiveBitmap()
    {
        if (activeRes > 0 && activeBitmap == null)
        {
            try
            {
                activeBitmap = createTintedBitmap(getContext(), activeRes, activeWidth, activeHeight, activeColor);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public final void loadHomeBitmap()
    {
        if (homeRes > 0 && homeBitmap == null)
        {
            try
            {
                // Tinted with activeColor, the same color as the active icon.
                homeBitmap = createTintedBitmap(getContext(), homeRes, homeWidth, homeHeight, activeColor);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public final void loadInactiveBitmap()
    {
        if (inactiveRes > 0 && inactiveBitmap == null)
        {
            try
            {
                inactiveBitmap = createTintedBitmap(getContext(), inactiveRes, inactiveWidth, inactiveHeight, inactiveColor);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    // The icon setters always use a fixed drawable resource.
    public final PageIndicator setHomeIcon(int requiredWidth, int requiredHeight)
    {
        // The cached bitmap is dropped only when the resource id changes. Calling again with the
        // same id but a new size keeps the old bitmap, because the load methods build only while
        // the field is null.
        if (this.homeRes != R.drawable.ic_page_dot_home)
        {
            if (homeBitmap != null && !homeBitmap.isRecycled())
            {
                homeBitmap.recycle();
                homeBitmap = null;
            }
        }

        this.homeRes = R.drawable.ic_page_dot_home;
        // The size is used at the next lazy load; returning this allows calls to be chained.
        this.homeWidth = requiredWidth;
        this.homeHeight = requiredHeight;

        return this;
    }

    /**
     * Same caching rule as setHomeIcon, for the icon of the current item.
     */
    public final PageIndicator setActiveIcon(int requiredWidth, int requiredHeight)
    {
        if (this.activeRes != R.drawable.ic_page_dot_active)
        {
            if (activeBitmap != null && !activeBitmap.isRecycled())
            {
                activeBitmap.recycle();
                activeBitmap = null;
            }
        }

        this.activeRes = R.drawable.ic_page_dot_active;
        this.activeWidth = requiredWidth;
        this.activeHeight = requiredHeight;

        return this;
    }

    public final PageIndicator setSelectedIcon(int requiredWidth, int requiredHeight)
    {
        if (this.selectedRes != R.drawable.ic_page_dot_selected)
        {
            if (selectedBitmap != null && !selectedBitmap.isRecycled())
            {
                selectedBitmap.recycle();
                selectedBitmap = null;
            }
        }

        this.selectedRes = R.drawable.ic_page_dot_selected;
        this.selectedWidth = requiredWidth;
        this.selectedHeight = requiredHeight;

        return this;
    }

    public final PageIndicator setInactiveIcon(int requiredWidth, int requiredHeight)
    {
        if (this.inactiveRes != R.drawable.ic_page_dot_inactive)
        {
            if (selectedBitmap != null && !selectedBitmap.isRecycled())
            {
                selectedBitmap.recycle();
                selectedBitmap = null;
            }
        }

        // Once the active icon is also set, usesIcons returns true and onDraw switches from
        // circles to bitmaps.
        this.inactiveRes = R.drawable.ic_page_dot_inactive;
        this.inactiveWidth = requiredWidth;
        this.inactiveHeight = requiredHeight;

        return this;
    }

    /**
     * Draws every non-current marker first, then the current one on top of it. In circle mode the
     * loop also draws the current item's inactive circle, and the active circle then covers it.
     */
    @Override
    public final void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        //noinspection ConstantConditions
        if (pager == null || pager.getAdapter() == null)
        {
            return;
        }

        // Zero items leaves the view blank.
        int count = pager.getAdapter().getCount();

        if (count == 0)
        {
            return;
        }

        int w;
        int h;

        int vPLeft;
        int vPRight;
        int vPTop;
        int vPBottom;

        // Horizontal layout: the pager width is the main axis, and the stroke width is added to
        // the bottom inset so the ring is not clipped.
        if (orientation == 1)
        {
            w = pager.getWidth();
            h = pager.getHeight();

            vPLeft = getPaddingLeft() + leftMargin;
            vPRight = getPaddingRight() + rightMargin;
            vPTop = getPaddingTop() + topMargin;
            vPBottom = getPaddingBottom() + (int) strokePaint.getStrokeWidth() + bottomMargin;
        }
        else
        {
            // Vertical layout: the axes and insets are swapped, so the names left and right below
            // refer to top and bottom.
            w = pager.getHeight();
            h = pager.getWidth();

            vPLeft = getPaddingTop() + topMargin;
            vPRight = getPaddingBottom() + (int) strokePaint.getStrokeWidth() + bottomMargin;
            vPTop = getPaddingLeft() + leftMargin;
            vPBottom = getPaddingRight() + rightMargin;
        }

        float itemWidth = getItemWidth();

        boolean usingIconBitmaps = usesIcons();
        // A circle slot takes two widths because itemWidth is a radius; an icon slot takes one.
        int _itemWidth = usingIconBitmaps ? 1 : 2;  // 加宽

        if (itemSpacing == 0)
        {
            itemSpacing = (int) itemWidth;
        }

        // Total length of the run. With 3 circles, itemWidth 6 and spacing 6, this is 3*6*2 + 2*6
        // = 48.
        final float last = (count * itemWidth * _itemWidth) + ((count - 1) * itemSpacing);

        // viewStart is the first item's position on the main axis, and marginNearStart its
        // position on the cross axis.
        float viewStart = vPLeft;
        float viewEnd = w;
        float marginNearStart = vPTop;
        float marginFarEnd = vPRight;

        //Horizontal
        switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK)
        {
            case Gravity.RIGHT:
                if (orientation == 1) viewStart = w - vPRight - last - itemWidth;
                if (orientation == 2) marginNearStart = h - vPBottom - itemWidth;
                break;

            case Gravity.CENTER_HORIZONTAL:
                // Centers the run: with w 480, zero insets and last 48, viewStart = (480-0-0-48)/2
                // = 216, and the next items follow at 234 and 252.
                viewStart = (viewEnd - viewStart - marginFarEnd - last) / 2.0f;
                break;

            case Gravity.LEFT:
                // Moves the first item in by one item width so a circle centered there stays
                // inside the edge.
                viewStart += itemWidth;
                break;
        }

        //Vertical
        switch (gravity & Gravity.VERTICAL_GRAVITY_MASK)
        {
            case Gravity.BOTTOM:
                // Uses the item height, so a bottom-aligned icon sits above the bottom inset.
                if (orientation == 1) marginNearStart = h - vPBottom - getItemHeight();
                if (orientation == 2) viewStart = w - vPRight - last;
                break;

            case Gravity.CENTER_VERTICAL:
                marginNearStart = (h - vPBottom - vPTop - itemWidth) / 2.0f;
                break;

            case Gravity.TOP:
                marginNearStart += itemWidth;
                break;
        }

        //Center vertically in the allotted space
        if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL && (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.CENTER_VERTICAL)
        {
            marginNearStart = (h - vPBottom - vPTop - itemWidth) / 2.0f;
        }

        // The stroke ring is drawn at dotSize, and the fill radius shrinks by half the stroke
        // width. With dotSize 6 and stroke 2 the fill radius is 5, which meets the inner edge of
        // the ring.
        float dotSize = dotRadius == 0 ? defaultSize : dotRadius;
        float radius = dotSize;

        if (strokePaint.getStrokeWidth() > 0.0f)
        {
            radius -= strokePaint.getStrokeWidth() / 2.0f;
        }

        // Draw the inactive indicators
        for (int iLoop = 0; iLoop < count; iLoop++)
        {
            // Each item moves one slot plus the spacing along the main axis.
            float dx = viewStart + iLoop * (itemWidth * _itemWidth + itemSpacing);

            float posx = orientation == 1 ? dx : marginNearStart;
            float posy = orientation == 1 ? marginNearStart : dx;

            if (usingIconBitmaps)
            {
                // The current item is skipped here and drawn after the loop.
                if (iLoop != pager.getCurrentItem())
                {
                    if (selectedRes > 0 && selectedBitmap == null)
                    {
                        try
                        {
                            selectedBitmap = createTintedBitmap(getContext(), selectedRes, selectedWidth, selectedHeight, inactiveColor);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }

                    matrix.reset();
                    // Scaling happens before translation, so the offset is not scaled and the
                    // bitmap's top-left corner lands at (posx, posy).
                    matrix.postScale(quarterScale, quarterScale);
                    matrix.postTranslate(posx, posy);

                    // A non-current home item gets the selected icon if it loaded, and otherwise
                    // falls back to the inactive icon.
                    if (iLoop == pager.getHomeItem() && selectedBitmap != null)
                    {
                        canvas.drawBitmap(selectedBitmap, matrix, fillPaint);
                    }
                    else
                    {
                        loadInactiveBitmap();
                        if (inactiveBitmap != null)
                        {
                            canvas.drawBitmap(inactiveBitmap, matrix, fillPaint);
                        }
                    }
                }
            }
            else
            {
                // setColor also sets the alpha, so this check sees the alpha of the color left by
                // the previous draw.
                if (fillPaint.getAlpha() > 0)
                {
                    fillPaint.setColor(inactiveColor);
                    canvas.drawCircle(posx, posy, radius, fillPaint);
                }

                // True only when the stroke width is above zero, because only then does radius
                // differ from dotSize.
                if (radius != dotSize)
                {
                    canvas.drawCircle(posx, posy, dotSize, strokePaint);
                }
            }
        }

        // Uses the same step as the loop, so the current marker lands in its own slot.
        float cx = viewStart + pager.getCurrentItem() * (itemWidth * _itemWidth + itemSpacing);
        float u = marginNearStart;
        // Swaps the coordinates for vertical layout, as the loop does with posx and posy.
        if (orientation != 1)
        {
            float cp = cx;
            cx = u;
            u = cp;
        }

        if (!usesIcons())
        {
            fillPaint.setColor(activeColor);
            canvas.drawCircle(cx, u, dotSize, fillPaint);
        }
        else
        {
            loadHomeBitmap();
            matrix.reset();
            matrix.postScale(quarterScale, quarterScale);
            matrix.postTranslate(cx, u);

            // A current home item gets the home icon and ends the draw; otherwise the active icon
            // is drawn.
            if (pager.getCurrentItem() == pager.getHomeItem() && homeBitmap != null)
            {
                canvas.drawBitmap(homeBitmap, matrix, fillPaint);
                return;
            }

            loadActiveBitmap();
            if (activeBitmap != null)
            {
                canvas.drawBitmap(activeBitmap, matrix, fillPaint);
            }
        }
    }

    /**
     * The pager's own listener is replaced by this view, so other code should register through
     * setPageChangeListener. A null view throws NullPointerException, and no redraw is requested
     * here.
     */
    public void setViewPager(MediaViewPager view)
    {
        pager = view;
        view.setOnPageChangeListener(this);
    }

    /**
     * Both resources must be set; with only one, circles are drawn.
     */
    public final boolean usesIcons()
    {
        return activeRes > 0 && inactiveRes > 0;
    }

    /**
     * Declares no methods; the instance passed in is only stored.
     */
    public interface BuildListener
    {
    }

    public void setIndicatorBuildListener(BuildListener listener)
    {
        indicatorBuildListener = listener;
    }

    /**
     * Receives each page event after this view has handled it; null turns forwarding off.
     */
    public void setPageChangeListener(ViewPager.OnPageChangeListener listener)
    {
        pageChangeListener = listener;
    }
}
