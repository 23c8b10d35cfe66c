/*
 * Clips this layout and its children to a rounded rectangle covering the whole view, with the
 * radius read from a dimension resource. The path is built lazily in draw when pathDirty is set,
 * and onLayout sets it after each layout so the clip follows the current size.
 */
package com.obvania.qrscanner.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.obvania.qrscanner.R;

public class RoundedFrameLayout extends FrameLayout {
    public float cornerRadius = 0;
    public Path clipPath;
    public final RectF rect = new RectF();
    public boolean pathDirty = true;

    public RoundedFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        cornerRadius = getResources().getDimensionPixelSize(R.dimen.embed_corner_radius);
    }

    @Override
    public final void draw(Canvas canvas) {
        int count = canvas.save();

        if (pathDirty) {
            pathDirty = false;
            clipPath = new Path();
            // Spans the view's own local coordinates, from 0,0 to its width and height.
            rect.set(0, 0, getWidth(), getHeight());
            clipPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
        }

        canvas.clipPath(clipPath);
        super.draw(canvas);
        // Restoring keeps the clip from affecting drawing that comes after this view.
        canvas.restoreToCount(count);
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        pathDirty = true;
    }
}
