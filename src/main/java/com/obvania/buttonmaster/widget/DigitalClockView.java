/*
 * Draws a digital clock: a theme-specific vector background, the current time, and an optional
 * AM/PM marker, with the text laid out as StaticLayouts. refreshImage is the central rebuild step:
 * it picks the background, derives a scale from layoutWidth to the measured width, then calls
 * updateTime and buildTextLayouts. Text is laid out in layoutWidth units, and draw scales the
 * canvas so that text fills the view. Rebuilds come from size changes, attachment, theme changes
 * and a one-shot pre-draw listener, each gated on hasSize and a positive width. Periodic ticks
 * come from the TimerTask built by getTimerTask.
 */
package com.obvania.buttonmaster.widget;

import app.notice.ButtonMasterUtils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import callbacks.UiTaskDispatcher;

import com.obvania.buttonmaster.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimerTask;

import androidx.core.content.res.ResourcesCompat;

public class DigitalClockView extends View {

    /**
     * Measured width divided by layoutWidth; both axes get this same ratio, so text scales
     * uniformly by width.
     */
    public float scaleX, scaleY;
    public StaticLayout timeLayout;
    /**
     * Null unless the AM/PM marker is shown; draw skips it when null.
     */
    public StaticLayout amPmLayout;
    public Resources resources;
    public Bitmap bitmap;
    public Paint paint;
    public Drawable drawable;
    /**
     * True when the bitmap was already resized to the content area, so draw must not scale the
     * canvas for it.
     */
    public boolean bitmapScaled = false;
    /**
     * -1 means no theme yet, so the first setTheme call always differs and triggers a refresh.
     */
    public int theme = -1;
    public int primaryColor = Color.BLACK;
    public TimerTask timerTask;
    /**
     * Width the text layouts wrap to; the centering math also uses it as the height, treating the
     * layout space as square.
     */
    public int layoutWidth;
    public boolean updating;
    /**
     * Set by onSizeChanged; every refresh trigger checks it, so nothing is built before the view
     * has a size.
     */
    public boolean hasSize = false;

    /**
     * Text origin in layout units, applied after the canvas scale in draw.
     */
    public float textX = 0f, textY = 0f;
    public float amPmOffsetY = 0f; // Offset for AM/PM

    public String timeText = "00:00";
    public String amPmText = "";
    public boolean is24Hour = true; // Default to 24-hour
    /**
     * Set by updateTime and cleared by buildTextLayouts, which does nothing while it is false.
     */
    public boolean needsTextUpdate = true;
    public boolean showAmPm = false;

    public DigitalClockView(Context context) {
        super(context);
        resources = context.getResources();
        init(context);
    }

    public DigitalClockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        resources = context.getResources();
        init(context);
    }

    public final void init(Context context) {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        // A failure to register is ignored; onSizeChanged and onAttachedToWindow still trigger
        // refreshes.
        try {
            getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        } catch (Exception ignored) {
        }
    }

    /**
     * Refreshes once before the first draw if the size is known, then removes itself. Returning
     * true lets that draw proceed.
     */
    public final ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            if (hasSize && getWidth() > 0)
                refreshImage();

            try {
                getViewTreeObserver().removeOnPreDrawListener(this);
            } catch (Exception ignored) {
            }

            return true;
        }
    };

    public void setTheme(int theme) {
        if (this.theme != theme) {
            this.theme = theme;
            // Clearing updating makes sure refreshImage runs for the new theme. Only a real theme
            // change gets here.
            updating = false;

            // Without a size the rebuild waits for onSizeChanged. postInvalidate schedules a
            // redraw and can be called from any thread.
            if (hasSize && getWidth() > 0)
                refreshImage();

            postInvalidate();
        }
    }

    /**
     * Does not redraw. The color is used at the next refreshImage.
     */
    public void setPrimaryColor(int color) {
        this.primaryColor = color;
    }

    /**
     * Like setPrimaryColor, this only takes effect when buildTextLayouts next runs with
     * needsTextUpdate set.
     */
    public void setAmPmVisibility(boolean show) {
        this.showAmPm = show;
    }

    /**
     * Rebuilds background and text for the current theme and time. Only this method sets updating,
     * and it clears it when done, so calls made during a refresh return at once.
     */
    public final void refreshImage() {
        if (updating)
            return;

        updating = true;
        // Any earlier bitmap is released before a new background is chosen, so two are never held.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }

        // Cleared so that a theme outside 0 to 2 leaves no stale vector background for draw.
        drawable = null;
        // Themes 0 to 2 use a vector drawable. Any other theme returns below with no background or
        // text built, clearing updating.
        if (theme == 0 || theme == 1 || theme == 2) {
            if (theme == 0)
                drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.bg__digital_clock_theme_1, null);
            else if (theme == 1)
                drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.bg__digital_clock_theme_2, null);
            else if (theme == 2) { // Primary
                drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.bg__digital_clock_primary, null);
                if (drawable != null)
                    drawable.setTint(primaryColor);
            }
            // Bounds use the measured size, so the drawable fills the whole view, padding
            // included.
            if (drawable != null)
                drawable.setBounds(0, 0, getMeasuredWidth(), getMeasuredHeight());

            // Example: with layoutWidth 256 and a measured width of 512, scaleX and scaleY are
            // both 2. A time laid out 256 wide is then drawn 512 wide.
            layoutWidth = (int) ButtonMasterUtils.dpToPx(85.33f);
            scaleY = scaleX = (float) getMeasuredWidth() / layoutWidth;

        } else if (bitmap == null) {
            if (theme == 2) {
                Bitmap b = BitmapFactory.decodeResource(resources, R.drawable.bg__digital_clock_primary);
                layoutWidth = b.getWidth();

                // Calculate scale based on the content area (padding applied)
                int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
                if (contentWidth <= 0)
                    contentWidth = 1;
                int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
                if (contentHeight <= 0)
                    contentHeight = 1;

                scaleX = (float) contentWidth / b.getWidth();
                scaleY = (float) contentHeight / b.getHeight();

                if (scaleX < 1 || scaleY < 1) {
                    bitmapScaled = true;
                    bitmap = Bitmap.createScaledBitmap(b, contentWidth, contentHeight, true);
                    b.recycle();
                } else {
                    bitmap = b;
                }
            } else {
                updating = false;
                return;
            }
        }

        // Order matters: updateTime sets needsTextUpdate, and without it buildTextLayouts would
        // return at once.
        updateTime();
        buildTextLayouts();
        updating = false;
    }

    public final void updateTime() {
        // The system 12/24-hour setting is read on each call, so a change appears at the next
        // tick.
        is24Hour = DateFormat.is24HourFormat(ButtonMasterUtils.appContext);
        Date now = Calendar.getInstance().getTime();
        if (is24Hour) {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
            timeText = sdf.format(now);
        } else {
            // "hh" gives hours 01 to 12; for example 14:05 becomes "02:05", and the "a" pattern
            // gives the locale's marker for the afternoon.
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm", Locale.getDefault());
            timeText = sdf.format(now);

            SimpleDateFormat sdfAmPm = new SimpleDateFormat("a", Locale.getDefault());
            amPmText = sdfAmPm.format(now);
        }
        // Marks the text stale even if the formatted time is unchanged, so each tick rebuilds the
        // layouts.
        needsTextUpdate = true;
    }

    public final void buildTextLayouts() {
        if (!needsTextUpdate)
            return;

        // One width serves as the wrap width for the text and as the square side for vertical
        // centering.
        int width = layoutWidth;
        // Reset first so a marker from an earlier build vanishes when AM/PM is hidden or 24-hour
        // format is on.
        if (theme == 0 || theme == 1 || theme == 2)
            amPmLayout = null;

        // --- Theme 1 Configuration ---
        if (theme == 0) {
            TextPaint timePaint = new TextPaint();
            timePaint.setColor(Color.BLACK);
            timePaint.setAntiAlias(true);
            timePaint.setStyle(Paint.Style.FILL);
            timePaint.setTextSize(ButtonMasterUtils.dpToPx(26f));
            timePaint.setTypeface(ResourcesCompat.getFont(getContext(), R.font.quicksand_bold));

            // Create Time Layout
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                timeLayout = (StaticLayout.Builder.obtain(timeText, 0, timeText.length(), timePaint, width)
                        .setAlignment(Layout.Alignment.ALIGN_CENTER)).build();
            } else {
                timeLayout = new StaticLayout(timeText, timePaint, width, Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
            }

            // Center Time horizontally and vertically
            textX = 0f;
            // Example: width 256 and a time layout 60 tall give textY 128 - 30 = 98, centering the
            // time vertically.
            textY = ((float) width / 2f) - ((float) timeLayout.getHeight() / 2f);

            // Handle AM/PM
            if (showAmPm && !is24Hour) {
                TextPaint amPmPaint = new TextPaint();
                amPmPaint.setColor(Color.BLACK);
                amPmPaint.setAntiAlias(true);
                amPmPaint.setFakeBoldText(true);
                amPmPaint.setStyle(Paint.Style.FILL);
                amPmPaint.setTextSize(ButtonMasterUtils.dpToPx(10f));
                amPmPaint.setTypeface(ResourcesCompat.getFont(getContext(), R.font.quicksand_bold));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    amPmLayout = (StaticLayout.Builder.obtain(amPmText, 0, amPmText.length(), amPmPaint, width)
                            .setAlignment(Layout.Alignment.ALIGN_CENTER)).build();
                } else {
                    amPmLayout = new StaticLayout(amPmText, amPmPaint, width, Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
                }

                // Position AM/PM slightly above time
                amPmOffsetY = -ButtonMasterUtils.dpToPx(5f);

                textX = 0f;
                // Nudges the time down after centering, making room for the marker.
                textY += ButtonMasterUtils.dpToPx(2f); // Minor adjustment
            }

            // --- Theme 2 Configuration ---
        } else if (theme == 1) {
            TextPaint timePaint = new TextPaint();
            timePaint.setColor(Color.parseColor("#e6ffff"));
            timePaint.setAntiAlias(true);
            timePaint.setStyle(Paint.Style.FILL);
            timePaint.setTextSize(ButtonMasterUtils.dpToPx(27.5f));
            timePaint.setTypeface(ResourcesCompat.getFont(getContext(), R.font.quicksand_bold));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                timeLayout = (StaticLayout.Builder.obtain(timeText, 0, timeText.length(), timePaint, width)
                        .setAlignment(Layout.Alignment.ALIGN_CENTER)).build();
            } else {
                timeLayout = new StaticLayout(timeText, timePaint, width, Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
            }

            textX = 0f;
            textY = ((float) width / 2f) - ((float) timeLayout.getHeight() / 2f);

            // Handle AM/PM
            if (showAmPm && !is24Hour) {
                TextPaint amPmPaint = new TextPaint();
                amPmPaint.setColor(Color.parseColor("#e6ffff"));
                amPmPaint.setAntiAlias(true);
                amPmPaint.setFakeBoldText(true);
                amPmPaint.setStyle(Paint.Style.FILL);
                amPmPaint.setTextSize(ButtonMasterUtils.dpToPx(10f));
                amPmPaint.setTypeface(ResourcesCompat.getFont(getContext(), R.font.quicksand_bold));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    amPmLayout = (StaticLayout.Builder.obtain(amPmText, 0, amPmText.length(), amPmPaint, width)
                            .setAlignment(Layout.Alignment.ALIGN_CENTER)).build();
                } else {
                    amPmLayout = new StaticLayout(amPmText, amPmPaint, width, Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
                }

                amPmOffsetY = -ButtonMasterUtils.dpToPx(5f);
                textX = 0f;
                textY += ButtonMasterUtils.dpToPx(2f);
            }
        } else if (theme == 2) { // Primary Theme
            TextPaint timePaint = new TextPaint();
            // Uses primaryColor at build time, so a later setPrimaryColor changes the text only at
            // the next rebuild.
            timePaint.setColor(primaryColor);
            timePaint.setAntiAlias(true);
            timePaint.setStyle(Paint.Style.FILL);
            timePaint.setTextSize(ButtonMasterUtils.dpToPx(28f));
            timePaint.setTypeface(ResourcesCompat.getFont(getContext(), R.font.quicksand_bold));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                timeLayout = (StaticLayout.Builder.obtain(timeText, 0, timeText.length(), timePaint, width)
                        .setAlignment(Layout.Alignment.ALIGN_CENTER)).build();
            } else {
                timeLayout = new StaticLayout(timeText, timePaint, width, Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
            }

            textX = 0f;
            textY = ((float) width / 2f) - ((float) timeLayout.getHeight() / 2f);

            if (showAmPm && !is24Hour) {
                TextPaint amPmPaint = new TextPaint();
                // The marker stays black whatever primaryColor is.
                amPmPaint.setColor(Color.BLACK);
                amPmPaint.setAntiAlias(true);
                amPmPaint.setFakeBoldText(true);
                amPmPaint.setStyle(Paint.Style.FILL);
                amPmPaint.setTextSize(ButtonMasterUtils.dpToPx(10f));
                amPmPaint.setTypeface(ResourcesCompat.getFont(getContext(), R.font.quicksand_bold));

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    amPmLayout = (StaticLayout.Builder.obtain(amPmText, 0, amPmText.length(), amPmPaint, width)
                            .setAlignment(Layout.Alignment.ALIGN_CENTER)).build();
                } else {
                    amPmLayout = new StaticLayout(amPmText, amPmPaint, width, Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
                }

                // Specific offset for Primary theme
                amPmOffsetY = -ButtonMasterUtils.dpToPx(4.5f);
                textX = 0f;
                textY += ButtonMasterUtils.dpToPx(2f);
            }
        }

        // Account for padding in text position
        if (scaleX != 0f) {
            // Padding is in view pixels but the text is drawn after the canvas scale, so it is
            // divided by the scale. Example: 16 px of padding at scale 2 moves the text 8 layout
            // units. When scaleX is 0 the step is skipped rather than giving an infinite offset.
            textX += getPaddingLeft() / scaleX;
            textY += getPaddingTop() / scaleY;
        }

        needsTextUpdate = false;
        // Requests a redraw; unlike postInvalidate, this must be called on the UI thread.
        invalidate();
    }

    @Override
    public final void draw(Canvas canvas) {
        // Draws the view's own background first, so the clock paints over it.
        super.draw(canvas);

        // Any exception while drawing is caught, so the frame ends without the clock rather than
        // throwing.
        try {
            // Draw Background
            if (drawable != null) {
                drawable.draw(canvas);
            } else if (bitmap != null) {
                canvas.save();
                // A bitmap already sized to the content area is drawn unscaled at the padding
                // offset.
                if (!bitmapScaled) {
                    canvas.scale(scaleX, scaleY);
                }
                canvas.drawBitmap(bitmap, getPaddingLeft(), getPaddingTop(), paint);
                canvas.restore();
            }

            if (timeLayout != null) {
                canvas.save();
                // Scaling before translating means textX and textY are in layout units.
                canvas.scale(scaleX, scaleY);
                canvas.translate(textX, textY);

                if (needsTextUpdate) {
                    needsTextUpdate = false;
                }

                timeLayout.draw(canvas);

                if (amPmLayout != null) {
                    // Translations add up: the marker is drawn at textY plus amPmOffsetY, relative
                    // to the time.
                    canvas.translate(0, amPmOffsetY);
                    amPmLayout.draw(canvas);
                }
                canvas.restore();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * A TimerTask can be scheduled only once, so each call cancels the previous task and builds a
     * new one for the caller to schedule. Each run posts a UiTaskDispatcher to this view, so that
     * work runs on the UI thread rather than the timer thread.
     */
    public TimerTask getTimerTask() {
        if (timerTask != null) {
            timerTask.cancel();
        }
        timerTask = new TimerTask() {
            @Override
            public void run() {
                UiTaskDispatcher runnable = new UiTaskDispatcher(26, DigitalClockView.this);
                post(runnable);
            }
        };
        return timerTask;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Rebuilds on reattach, so the time is current without waiting for a tick.
        if (hasSize && getWidth() > 0) {
            refreshImage();
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops ticks once the view leaves the window; after reattaching, getTimerTask must be
        // called again.
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Set before refreshing, so later triggers such as setTheme can rebuild.
        hasSize = true;
        if (getWidth() > 0) {
            refreshImage();
        }
    }
}
