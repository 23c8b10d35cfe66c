/*
 * Image view whose drawing is guarded so that a RuntimeException from the current drawable swaps
 * in a fixed placeholder instead of ending the draw pass.
 */
package com.obvania.buttonmaster.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.obvania.buttonmaster.R;

public class CustomIconImageView extends AppCompatImageView {

    public CustomIconImageView(final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onDraw(final Canvas canvas) {
        // Falls back to a placeholder icon when the current drawable fails to draw.
        try {
            super.onDraw(canvas);
        } catch (RuntimeException e) {
            // The placeholder replaces the drawable for good, so later draws skip the failing one;
            // an exception from the placeholder itself is not caught.
            setImageResource(R.drawable.ic_baseline_broken_image_24);
            super.onDraw(canvas);
        }
    }
}
