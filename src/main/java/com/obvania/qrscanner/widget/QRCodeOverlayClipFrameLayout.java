/*
 * Cuts a rounded square scan window out of everything this layout and its children draw, then
 * paints a nine-patch overlay over that window whose height pulses up and down. Geometry is built
 * lazily inside draw whenever pathDirty is set, and onLayout sets it after every layout. A rebuild
 * recomputes the frame rect and clip path and restarts the animator, but creates the overlay
 * bitmap only while none exists. The animator's listener rewrites bitmapTargetRect and
 * invalidates, so each frame redraws with the new overlay extent; detaching cancels the animator
 * and drops it.
 */
package com.obvania.qrscanner.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.obvania.qrscanner.R;

public class QRCodeOverlayClipFrameLayout extends FrameLayout {
    public float cornerRadius = 0;
    public Path clipPath;
    public final RectF frameRect = new RectF();
    /**
     * Starts true so the first draw builds the geometry.
     */
    public boolean pathDirty = true;
    /**
     * Covers the whole overlay bitmap; bitmapTargetRect is the on-screen destination, rewritten on
     * each animation frame.
     */
    public final Rect bitmapSourceRect = new Rect();
    public final Rect bitmapTargetRect = new Rect();
    public Paint paint;
    /**
     * Rendered at the frame size of the first rebuild only; later rebuilds keep it and rely on the
     * rects to scale it.
     */
    public Bitmap overlayBitmap;
    public ValueAnimator pulseAnimator;

    public static final int zero = 0;

    public QRCodeOverlayClipFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        cornerRadius = getResources().getDimensionPixelSize(R.dimen.qr_frame_corners);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
    }

    @Override
    public final void draw(Canvas canvas) {
        // Saved so the clip can be dropped before the overlay is painted.
        int count = canvas.save();

        if (pathDirty) {
            pathDirty = false;
            clipPath = new Path();

            RectF measuredRect = frameRect;
            int width = getWidth();
            int height = getHeight();

            // Square scan frame, horizontally inset by a seventh of the width and vertically centered
            int margin = (int) (width / 7f);
            RectF newRect = new RectF();

            // Example with width 700 and height 1200: margin 100, square side 500, h 700, t 350, b
            // 350, giving a rect of 100,350 to 600,850. For an odd h, the top rounds down and b
            // takes the extra pixel.
            int h = height - (width - (margin * 2));
            int t = (h / 2);
            int b = h - t;

            newRect.set(margin, (height - (width - (margin * 2))) / 2, width - margin, height - b);

            measuredRect.set(newRect);
            // Starts the overlay at full frame size, so it shows in full before the first
            // animation update.
            measuredRect.round(bitmapTargetRect);

            clipPath.addRoundRect(measuredRect, cornerRadius, cornerRadius, Path.Direction.CW);

            if (overlayBitmap == null) {
                Context context = getContext();
                int bitmapWidth = (int) measuredRect.width();
                int bitmapHeight = (int) measuredRect.height();
                NinePatchDrawable drawable =
                        (NinePatchDrawable) ContextCompat.getDrawable(context, R.drawable.overlay);
                Bitmap bitmap;
                if (drawable == null) {
                    bitmap = null;
                } else {
                    bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
                    Canvas bitmapCanvas = new Canvas(bitmap);
                    // Bounds span the whole bitmap, so the nine-patch stretches to the frame size.
                    drawable.setBounds(0, 0, bitmapCanvas.getWidth(), bitmapCanvas.getHeight());
                    drawable.draw(bitmapCanvas);
                }
                overlayBitmap = bitmap;
                if (bitmap != null) {
                    bitmapSourceRect.set(0,0,bitmap.getWidth(),overlayBitmap.getHeight());
                }
            }

            // Cancelling the old animator keeps repeated layouts from leaving several animators
            // writing the same rect.
            if (pulseAnimator != null) {
                pulseAnimator.cancel();
            }
            // Runs from 1.0 to 0.1 in one second, then reverses, so a full shrink and grow cycle
            // takes two seconds.
            pulseAnimator = ValueAnimator.ofFloat(1.0f,0.1f);

            pulseAnimator.addUpdateListener(animator -> {
                Float value = (Float) animator.getAnimatedValue();
                // Grows the overlay down from the frame's top by the animated value. With top 250
                // and bottom 750, the rect spans 250..750 at 1.0 and 250..300 at 0.1.
                bitmapTargetRect.set((int) measuredRect.left,(int) measuredRect.top,(int) (measuredRect.right),(int) (measuredRect.top + measuredRect.height() * value));
                invalidate();
            });
            pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
            pulseAnimator.setRepeatMode(ValueAnimator.REVERSE);
            pulseAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            pulseAnimator.setDuration(1000L);
            pulseAnimator.start();

        }
        // Both branches exclude the rounded window, so children are drawn only around it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            canvas.clipOutPath(clipPath);
        } else {
            canvas.clipPath(clipPath, Region.Op.DIFFERENCE);
        }
        super.draw(canvas);

        // Restoring first keeps the overlay itself from being clipped out of the window.
        canvas.restoreToCount(count);
        if (overlayBitmap != null) {
            canvas.save();
            // The whole source bitmap is scaled into the target, so a shorter target squashes the
            // overlay vertically.
            canvas.drawBitmap(overlayBitmap,bitmapSourceRect,bitmapTargetRect,paint);
            canvas.restore();
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (pulseAnimator != null) {
            // A new animator is made only on the next rebuild, which needs a layout to set
            // pathDirty.
            pulseAnimator.cancel();
            pulseAnimator = null;
        }
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The next draw recomputes the frame, clip path and animator for the new size.
        pathDirty = true;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
    }
}
