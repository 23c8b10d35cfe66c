/*
 * Clips the image to a rounded rectangle spanning the whole view, with the corner radius read from
 * a dimension resource in the constructor. onDraw builds the clip path only when pathDirty is set.
 * onLayout sets that flag on every layout pass, so the path follows size changes.
 */
package com.obvania.buttonmaster.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.obvania.buttonmaster.R;

public class RoundedImageView extends AppCompatImageView {

    public float cornerRadius = 0f;
    public Path clipPath;
    public final RectF bounds = new RectF();
    /**
     * Starts true so the first draw builds the path. A later change to cornerRadius only shows
     * once this flag is set again.
     */
    public boolean pathDirty = true;

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cornerRadius = (float) getResources().getDimensionPixelSize(R.dimen.dimen_12dp);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        if (pathDirty) {
            pathDirty = false;
            clipPath = new Path();
            clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
        }
        // Clipping before super.onDraw confines the image drawing to the rounded shape.
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Size may have changed, rebuild the clip path on the next draw
        pathDirty = true;
    }
}
