/*
 * Draws a white dot over its children for each GestureState in the list handed to setPath, with
 * each dot's opacity taken from that entry's scale. A RefreshHandler tick, every 40 ms on Android
 * S and later and every 80 ms before, multiplies every scale by 0.8 and redraws, so the dots fade.
 * The ticks continue while a list is set and stop when setPath receives null.
 */
package com.obvania.buttonmaster.ui.widget;

import app.buttons.holder.GestureState;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obvania.buttonmaster.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class DrawerFrameLayout extends FrameLayout {

    /**
     * Reused for every dot, so drawing allocates no RectF per frame.
     */
    public final RectF oval = new RectF();

    public RefreshHandler refreshHandler;
    public int refreshDelay;
    public int dotMinSize;

    public ArrayList<GestureState> ripples;

    /**
     * Added to each entry's start coordinates, shifting every dot by the same amount.
     */
    public int offsetX;
    public int offsetY = 0;
    public Paint dotPaint;

    /**
     * Built without an explicit looper, so it runs on the thread that created the layout; it holds
     * the layout weakly so queued ticks do not keep it alive.
     */
    public static final class RefreshHandler extends Handler {

        public final WeakReference<DrawerFrameLayout> layoutRef;

        public RefreshHandler(DrawerFrameLayout layout) {
            layoutRef = new WeakReference<>(layout);
        }

        @Override
        public final void handleMessage(@NonNull Message message) {
            if (message.what != 0) {
                return;
            }
            DrawerFrameLayout layout = layoutRef.get();
            if (layout == null || layout.refreshHandler == null) {
                return;
            }
            // Clearing queued ticks first keeps a single chain running even if setPath posted one
            // alongside this one.
            if (layout.refreshHandler.hasMessages(0)) {
                layout.refreshHandler.removeMessages(0);
            }
            ArrayList<GestureState> ripples = layout.ripples;
            if (ripples == null) {
                return;
            }
            for (GestureState gesture : ripples) {
                // Each tick keeps 80 percent of the scale and snaps anything at or below 0.001 to
                // 0; from 1.0 that takes 31 ticks (0.8 to the 31st is about 0.00099), roughly 1.24
                // seconds at 40 ms.
                gesture.scale *= 0.8f;
                if (gesture.scale <= 0.001f) {
                    gesture.scale = 0.0f;
                }
            }
            layout.invalidate();
            layout.refreshHandler.sendEmptyMessageDelayed(0, layout.refreshDelay);
        }
    }

    public DrawerFrameLayout(@NonNull Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        refreshDelay = 80;
        refreshHandler = new RefreshHandler(this);
        // Lower bound for the dot size on the pre-S path.
        dotMinSize = getResources().getDimensionPixelSize(R.dimen.widget_drawer_dot_min_size);

        dotPaint = new Paint();
        dotPaint.setAntiAlias(true);
        dotPaint.setDither(true);
        dotPaint.setColor(Color.WHITE);
        // FrameLayout skips its own drawing by default; this lets draw paint the dots.
        setWillNotDraw(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            refreshDelay = 40;
        } else {
            refreshDelay = 80;
        }
    }

    /**
     * Fills an oval centered on (x, y); the height argument comes before the width.
     */
    public final void drawDot(
            @NonNull Canvas canvas,
            float x,
            float y,
            float height,
            float width,
            @NonNull Paint paint
    ) {
        canvas.save();
        RectF oval = this.oval;
        oval.left = x - (width / 2.0f);
        oval.right = x + (width / 2.0f);
        oval.top = y - (height / 2.0f);
        oval.bottom = y + (height / 2.0f);
        canvas.drawOval(oval, paint);
        canvas.restore();
    }

    @Override
    public final void draw(Canvas canvas) {
        super.draw(canvas);

        if (canvas == null) {
            return;
        }
        ArrayList<GestureState> ripples = this.ripples;
        if (ripples == null) {
            return;
        }
        for (GestureState item : ripples) {
            if (item == null) {
                continue;
            }

            float dotX = (item.startX + offsetX);
            float dotY = (item.startY + offsetY);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                float sz = 20.0f;
                // On S and later every dot is 20 pixels and its alpha is scale × 12750 capped at
                // 255, so it stays opaque until the scale falls below 0.02.
                int alpha = (int) (item.scale * 42500.0f * 0.3f);
                dotPaint.setAlpha(Math.min(alpha, 255));
                drawDot(canvas, dotX, dotY, sz, sz, dotPaint);
            } else {
                // Before S the size is 0.3 × deltaY, raised to dotMinSize when either that size or
                // 0.3 × velocity is at or below it; alpha is 255 × deltaX × scale capped at 255,
                // so deltaX 1 and scale 0.5 give 127.
                float sz = item.deltaY * 0.3f;
                float scaledVelocity = item.velocity * 0.3f;
                float min = (float) dotMinSize;
                if (sz <= min || scaledVelocity <= min) {
                    sz = min;
                }
                float dotWidth = 850.0f;
                int alpha = (int) ((dotWidth * item.deltaX * item.scale) * 0.3f);
                dotPaint.setAlpha(Math.min(alpha, 255));
                drawDot(canvas, dotX, dotY, sz, sz, dotPaint);
            }
        }
    }

    /**
     * Stores the caller's list itself, so later changes to it show on the next frame; a non-null
     * list starts the fade ticks if none are queued, and null cancels them.
     */
    public void setPath(@Nullable ArrayList<GestureState> path) {
        ripples = path;
        if (refreshHandler != null) {
            if (path == null) {
                refreshHandler.removeMessages(0);
            } else {
                if (!refreshHandler.hasMessages(0)) {
                    refreshHandler.sendEmptyMessageDelayed(0, refreshDelay);
                }
            }
        }
        invalidate();
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
