/*
 * Draws an analog clock from up to five drawable resources (a face, a center cap and three hand
 * images), rotating the hands about the view's center by the stored hour, minute and second. The
 * setters store resource ids, and onSizeChanged fixes the clock center. loadBitmaps then decodes,
 * optionally shrinks and positions every bitmap once the size is known. It is triggered by
 * whichever of onSizeChanged, onAttachedToWindow or the one-shot pre-draw listener first runs with
 * a nonzero width. draw paints the face, then the second, minute and hour hands, and finally the
 * center cap. The time is read from Calendar at construction and can be pushed later through the
 * time setters or through a TimerTask from getTimerTask.
 */
package com.obvania.buttonmaster.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import callbacks.RefreshTaskDispatcher;

import java.util.Calendar;
import java.util.TimerTask;

public class AnalogClockView extends View {

    /**
     * Center of the view in pixels, -1 until onSizeChanged runs; every placement and rotation
     * pivots on this point, and loadBitmaps is only called once it is set.
     */
    public float clockCenterX;
    public float clockCenterY;

    /**
     * Drawable resource ids, -1 meaning none; a part whose id is -1 is never decoded and so never
     * drawn.
     */
    public int secondHandRes;
    public int minuteHandRes;
    public int hourHandRes;
    public int centerRes;
    public int faceRes;

    /**
     * Fractions of the second-hand bitmap's width and height at which it pivots; both are final at
     * -1, so the second hand always takes the default placement in loadBitmaps.
     */
    public final float secondHandPivotX = -1.0f;
    public final float secondHandPivotY = -1.0f;

    /**
     * Pivot fractions for the minute hand, -1 selecting the default placement; a value such as 0.1
     * puts the pivot one tenth of the way into the bitmap.
     */
    public float minuteHandPivotX;
    public float minuteHandPivotY;
    /**
     * Top-left corner at which the minute-hand bitmap is drawn before rotation, computed by
     * loadBitmaps.
     */
    public float minuteHandX;
    public float minuteHandY;

    public float hourHandPivotX;
    public float hourHandPivotY;
    public float hourHandX;
    public float hourHandY;

    public float secondHandX;
    public float secondHandY;

    public float faceX;
    public float faceY;

    public float centerX;
    public float centerY;

    public Bitmap secondHandBitmap;
    public Bitmap minuteHandBitmap;
    public Bitmap hourHandBitmap;
    public Bitmap centerBitmap;
    public Bitmap faceBitmap;

    /**
     * True when the face had to shrink to fit; then every bitmap is shrunk by scaleX and scaleY at
     * load time instead of the canvas being scaled in draw.
     */
    public boolean scaled;
    public float scaleX;
    public float scaleY;

    public Resources resources;
    public Paint paint;
    /**
     * Kept as floats so draw can add fractional steps; hour holds the 0 to 23 HOUR_OF_DAY value.
     */
    public float second;
    public float minute;
    public float hour;

    public TimerTask tickTask;
    /**
     * Half the width of the center-cap bitmap, reused as the default horizontal pivot offset of
     * every hand; it stays 0 if no center resource is set.
     */
    public float centerOffsetX;
    /**
     * Set at the start of loadBitmaps, so the load runs at most once per view.
     */
    public boolean bitmapsLoaded;

    /**
     * Runs before the first draw, loads bitmaps if the size is already known, and then unregisters
     * itself.
     */
    public final ViewTreeObserver.OnPreDrawListener preDrawListener;

    public AnalogClockView(Context context) {
        super(context);
        // Every resource id, pivot and position starts at -1, the value the rest of the class
        // tests for as unset.
        secondHandRes = -1;
        minuteHandRes = -1;
        hourHandRes = -1;
        centerRes = -1;
        faceRes = -1;
        minuteHandPivotX = -1.0f;
        minuteHandPivotY = -1.0f;
        minuteHandX = -1.0f;
        minuteHandY = -1.0f;
        hourHandPivotX = -1.0f;
        hourHandPivotY = -1.0f;
        hourHandX = -1.0f;
        hourHandY = -1.0f;
        clockCenterX = -1.0f;
        clockCenterY = -1.0f;
        secondHandX = -1.0f;
        secondHandY = -1.0f;
        faceX = -1.0f;
        faceY = -1.0f;
        centerX = -1.0f;
        centerY = -1.0f;
        clockCenterX = -1.0f;
        clockCenterY = -1.0f;

        preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {

                // Both a center and a laid-out width are needed before any position can be
                // computed.
                if (clockCenterX != -1.0f && getWidth() > 0) {
                    loadBitmaps();
                }

                try {
                    // Removing the listener makes this a one-shot hook; an exception from the
                    // observer is swallowed.
                    getViewTreeObserver().removeOnPreDrawListener(preDrawListener);

                } catch (Exception e) {
                    // ignore
                }

                // Returning true lets the pending draw go ahead.
                return true;
            }
        };

        initialize(context);
    }

    /**
     * Decodes each set resource that is not loaded yet and computes its top-left drawing position
     * so that its pivot lands on the clock center. The face goes first because it fixes the scale
     * factors, and the cap goes second because the hands read centerOffsetX. Example: a 300×300
     * view with no padding and a 600×600 face give scale 0.5 and a 300×300 face at (0, 0). A 40×40
     * cap shrinks to 20×20 at (140, 140), with centerOffsetX 10.
     */
    public final void loadBitmaps() {
        // Because the flag is set before decoding, resource ids set after the first call are never
        // loaded.
        if (bitmapsLoaded) return;
        bitmapsLoaded = true;

        if (faceRes != -1 && faceBitmap == null) {
            Bitmap orig = BitmapFactory.decodeResource(resources, faceRes);

            int targetWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            int targetHeight = getHeight() - getPaddingTop() - getPaddingBottom();

            scaleX = (float) targetWidth / orig.getWidth();
            scaleY = (float) targetHeight / orig.getHeight();

            // Only shrinking is done on the bitmap; a face no larger than the padded area keeps
            // its own size and scaled stays false.
            if (scaleX < 1.0f || scaleY < 1.0f) {
                scaled = true;
                faceBitmap = Bitmap.createScaledBitmap(orig, targetWidth, targetHeight, true);
                // The original is recycled only when a scaled copy has replaced it.
                orig.recycle();
            } else {
                faceBitmap = orig;
            }

            // Centers a box of the target size on the clock center, whatever the bitmap's own
            // size.
            faceX = clockCenterX - targetWidth / 2.0f;
            faceY = clockCenterY - targetHeight / 2.0f;
        }

        if (centerRes != -1 && centerBitmap == null) {
            Bitmap orig = BitmapFactory.decodeResource(resources, centerRes);
            if (scaled) {
                int w = (int) (orig.getWidth() * scaleX);
                // Scaling can round a small image down to zero pixels, so each side is kept at
                // least 1.
                if (w <= 0) w = 1;
                int h = (int) (orig.getHeight() * scaleY);
                if (h <= 0) h = 1;
                centerBitmap = Bitmap.createScaledBitmap(orig, w, h, true);
                orig.recycle();
            } else {
                centerBitmap = orig;
            }

            centerOffsetX = centerBitmap.getWidth() / 2.0f;
            float centerOffsetY = centerBitmap.getHeight() / 2.0f;

            centerX = clockCenterX - centerOffsetX;
            centerY = clockCenterY - centerOffsetY;
        }

        if (secondHandRes != -1 && secondHandBitmap == null) {
            Bitmap orig = BitmapFactory.decodeResource(resources, secondHandRes);
            if (scaled) {
                int w = (int) (orig.getWidth() * scaleX);
                if (w <= 0) w = 1;
                int h = (int) (orig.getHeight() * scaleY);
                if (h <= 0) h = 1;
                secondHandBitmap = Bitmap.createScaledBitmap(orig, w, h, true);
                orig.recycle();
            } else {
                secondHandBitmap = orig;
            }

            // Hand images lie horizontally, pointing right from their pivot: each is centered
            // vertically on the clock center and by default starts centerOffsetX to its left, so
            // draw's -90 degree base rotation turns this 3 o'clock pose to 12 o'clock.
            float offsetY = secondHandBitmap.getHeight() / 2.0f;

            if (secondHandPivotX == -1.0f) {
                secondHandX = clockCenterX - centerOffsetX;
            } else {
                // With a pivot fraction set, that point inside the bitmap is placed on the clock
                // center instead.
                secondHandX = clockCenterX - secondHandPivotX * secondHandBitmap.getWidth();
            }

            if (secondHandPivotY == -1.0f) {
                secondHandY = clockCenterY - offsetY;
            } else {
                secondHandY = clockCenterY - secondHandPivotY * secondHandBitmap.getHeight();
            }
        }

        if (minuteHandRes != -1 && minuteHandBitmap == null) {
            Bitmap orig = BitmapFactory.decodeResource(resources, minuteHandRes);
            if (scaled) {
                int w = (int) (orig.getWidth() * scaleX);
                if (w <= 0) w = 1;
                int h = (int) (orig.getHeight() * scaleY);
                if (h <= 0) h = 1;
                minuteHandBitmap = Bitmap.createScaledBitmap(orig, w, h, true);
                orig.recycle();
            } else {
                minuteHandBitmap = orig;
            }

            float offsetY = minuteHandBitmap.getHeight() / 2.0f;

            if (minuteHandPivotX == -1.0f) {
                minuteHandX = clockCenterX - centerOffsetX;
            } else {
                minuteHandX = clockCenterX - minuteHandPivotX * minuteHandBitmap.getWidth();
            }

            if (minuteHandPivotY == -1.0f) {
                minuteHandY = clockCenterY - offsetY;
            } else {
                minuteHandY = clockCenterY - minuteHandPivotY * minuteHandBitmap.getHeight();
            }
        }

        if (hourHandRes != -1 && hourHandBitmap == null) {
            Bitmap orig = BitmapFactory.decodeResource(resources, hourHandRes);
            if (scaled) {
                int w = (int) (orig.getWidth() * scaleX);
                if (w <= 0) w = 1;
                int h = (int) (orig.getHeight() * scaleY);
                if (h <= 0) h = 1;
                hourHandBitmap = Bitmap.createScaledBitmap(orig, w, h, true);
            } else {
                hourHandBitmap = orig;
            }

            float offsetY = hourHandBitmap.getHeight() / 2.0f;

            if (hourHandPivotX == -1.0f) {
                hourHandX = clockCenterX - centerOffsetX;
            } else {
                hourHandX = clockCenterX - hourHandPivotX * hourHandBitmap.getWidth();
            }

            if (hourHandPivotY == -1.0f) {
                hourHandY = clockCenterY - offsetY;
            } else {
                hourHandY = clockCenterY - hourHandPivotY * hourHandBitmap.getHeight();
            }
        }
    }

    /**
     * Sets up the paint with anti-aliasing and bitmap filtering so rotated hands stay smooth,
     * reads the current time and registers the pre-draw listener; the listener field must already
     * be assigned, which is why both constructors build it before calling here.
     */
    public final void initialize(Context context) {
        resources = context.getResources();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        refreshTime();

        try {
            getViewTreeObserver().addOnPreDrawListener(preDrawListener);

        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Reads hour, minute and second from the device's local time; each setter posts its own
     * redraw.
     */
    public final void refreshTime() {
        Calendar calendar = Calendar.getInstance();
        setHour(calendar.get(Calendar.HOUR_OF_DAY));
        setMinute(calendar.get(Calendar.MINUTE));
        setSecond(calendar.get(Calendar.SECOND));
    }

    @Override
    public final void draw(Canvas canvas) {
        // Each layer saves and restores the canvas so that one layer's scale and rotation do not
        // carry into the next, and the cap is painted last so it sits on top of all hands;
        // exceptions while drawing are swallowed.
        super.draw(canvas);
        try {
            if (faceBitmap != null) {
                canvas.save();
                // When the bitmaps were not shrunk, the canvas is scaled instead; the face scales
                // about the origin while the hands and the cap scale about the clock center.
                if (!scaled) {
                    canvas.scale(scaleX, scaleY);
                }
                canvas.drawBitmap(faceBitmap, faceX, faceY, paint);
                canvas.restore();
            }

            if (secondHandBitmap != null) {
                canvas.save();
                if (!scaled && scaleX > 0.0f) {
                    canvas.scale(scaleX, scaleY, clockCenterX, clockCenterY);
                }
                // Six degrees per second, minus 90 for the 3 o'clock pose; at 15 s the rotation is
                // 0.
                float secondAngle = 6.0f * second;
                canvas.rotate(-90.0f + secondAngle, clockCenterX, clockCenterY);
                canvas.drawBitmap(secondHandBitmap, secondHandX, secondHandY, paint);
                canvas.restore();
            }

            if (minuteHandBitmap != null) {
                canvas.save();
                if (!scaled && scaleX > 0.0f) {
                    canvas.scale(scaleX, scaleY, clockCenterX, clockCenterY);
                }
                // Six degrees per minute plus a tenth of a degree per second, so at 10:30:30 the
                // angle is 180 − 90 + 3 = 93 degrees.
                float minuteAngle = minute * 6.0f + -90.0f;
                canvas.rotate(second / 60.0f * 6.0f + minuteAngle, clockCenterX, clockCenterY);
                canvas.drawBitmap(minuteHandBitmap, minuteHandX, minuteHandY, paint);
                canvas.restore();
            }

            if (hourHandBitmap != null) {
                canvas.save();
                if (!scaled && scaleX > 0.0f) {
                    canvas.scale(scaleX, scaleY, clockCenterX, clockCenterY);
                }
                // Thirty degrees per hour plus half a degree per minute; HOUR_OF_DAY values past
                // 12 wrap on the circle, so 14:30 gives 420 − 90 + 15 = 345 degrees, the same
                // position as 2:30.
                float hourAngle = hour * 30.0f + -90.0f;
                canvas.rotate(minute / 60.0f * 30.0f + hourAngle, clockCenterX, clockCenterY);
                canvas.drawBitmap(hourHandBitmap, hourHandX, hourHandY, paint);
                canvas.restore();
            }

            if (centerBitmap != null) {
                canvas.save();
                if (!scaled && scaleX > 0.0f) {
                    canvas.scale(scaleX, scaleY, clockCenterX, clockCenterY);
                }
                canvas.drawBitmap(centerBitmap, centerX, centerY, paint);
                canvas.restore();
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Cancels any previous task and returns a fresh one that posts a RefreshTaskDispatcher for
     * this view to the view's thread, since a TimerTask runs on its timer's thread; scheduling it
     * is left to the caller.
     */
    public TimerTask getTimerTask() {
        if (tickTask != null) {
            tickTask.cancel();
        }
        tickTask = new TimerTask() {
            @Override
            public void run() {
                Runnable updateTask = new RefreshTaskDispatcher(29, AnalogClockView.this);
                post(updateTask);
            }
        };
        return tickTask;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Covers a size that was already set before the view was attached.
        if (clockCenterX != -1.0f && getWidth() > 0) {
            loadBitmaps();
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling on detach stops a timer from posting to a removed view; a new task has to
        // come from getTimerTask afterwards.
        if (tickTask != null) {
            tickTask.cancel();
            tickTask = null;
        }
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        // The center ignores padding, while loadBitmaps sizes the face from the padded area.
        clockCenterX = w / 2.0f;
        clockCenterY = h / 2.0f;

        if (clockCenterX != -1.0f && getWidth() > 0) {
            loadBitmaps();
        }
    }

    /**
     * Resource setters only store the id and request a redraw; the id takes effect only if it is
     * set before loadBitmaps first runs.
     */
    public void setBackgroundFace(int resId) {
        faceRes = resId;
        postInvalidate();
    }

    public void setCenterPoint(int resId) {
        centerRes = resId;
        postInvalidate();
    }

    /**
     * Time setters store the value and call postInvalidate, which may be called from any thread.
     */
    public void setHour(int hour) {
        this.hour = hour;
        postInvalidate();
    }

    public void setHourHand(int resId) {
        hourHandRes = resId;
        postInvalidate();
    }

    public void setMinute(int minute) {
        this.minute = minute;
        postInvalidate();
    }

    public void setMinuteHand(int resId) {
        minuteHandRes = resId;
        postInvalidate();
    }

    public void setSecond(int second) {
        this.second = second;
        postInvalidate();
    }

    public void setSecondHand(int resId) {
        secondHandRes = resId;
        postInvalidate();
    }

    /**
     * Inflation constructor; performs the same setup as the single-argument constructor.
     */
    public AnalogClockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        secondHandRes = -1;
        minuteHandRes = -1;
        hourHandRes = -1;
        centerRes = -1;
        faceRes = -1;
        minuteHandPivotX = -1.0f;
        minuteHandPivotY = -1.0f;
        minuteHandX = -1.0f;
        minuteHandY = -1.0f;
        hourHandPivotX = -1.0f;
        hourHandPivotY = -1.0f;
        hourHandX = -1.0f;
        hourHandY = -1.0f;
        clockCenterX = -1.0f;
        clockCenterY = -1.0f;
        secondHandX = -1.0f;
        secondHandY = -1.0f;
        faceX = -1.0f;
        faceY = -1.0f;
        centerX = -1.0f;
        centerY = -1.0f;
        clockCenterX = -1.0f;
        clockCenterY = -1.0f;

        preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (clockCenterX != -1.0f && getWidth() > 0) {
                    loadBitmaps();
                }
                try {
                    getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
                } catch (Exception e) {
                    // ignore
                }
                return true;
            }
        };

        initialize(context);
    }
}
