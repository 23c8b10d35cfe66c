/*
 * Paints a circular progress indicator by pairing a drawing delegate, which handles geometry, with
 * an indicator state that supplies animated segment offsets and colors. The constructor points
 * both collaborators back at this drawable, so each refers to the last drawable built with it.
 * Visibility changes reset the state when the drawable is not running and start it when it is
 * shown. draw asks the delegate to prepare the canvas, paint the track, then paint one segment per
 * color.
 */
package progress;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.provider.Settings;

import animator.IndicatorState;

public final class SpinnerDrawable<S extends IndicatorSpec> extends ProgressDrawable {
    public DrawingDelegate<S> drawingDelegate;
    public IndicatorState indicatorState;

    public SpinnerDrawable(Context context, SpinnerConfig config, CircularDelegate drawingDelegate, CircularIndicatorState indicatorState) {
        super(context, config);
        this.drawingDelegate = (DrawingDelegate<S>) (DrawingDelegate) drawingDelegate;
        drawingDelegate.drawable = this;
        this.indicatorState = indicatorState;
        indicatorState.drawable = this;
    }

    @Override
    public final boolean setVisibleAnimated(boolean state, boolean restart, boolean animate) {
        boolean changed = super.setVisibleAnimated(state, restart, animate);
        // The indicator state is rewound whenever the base update leaves the drawable not running.
        if (!this.isRunning()) {
            this.indicatorState.reset();
        }

        ContentResolver resolver = this.context.getContentResolver();
        // Reads the system animator duration scale, which defaults to 1 when unset; 0 means
        // animations are turned off.
        float durationScale = Settings.Global.getFloat(resolver, "animator_duration_scale", 1.0F);
        // Starts only when becoming visible and either animation was requested or, on API 22 and
        // below, animations are not disabled. For example, with state true, animate false and API
        // 30, nothing starts.
        if (state && (animate || Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1 && durationScale > 0.0F)) {
            this.indicatorState.start();
        }

        return changed;
    }

    @Override
    public final void draw(Canvas canvas) {
        Rect rect = new Rect();
        // Drawing needs non-empty bounds, visibility and a non-empty clip; getClipBounds fills
        // rect and returns false for an empty clip.
        if (!this.getBounds().isEmpty() && this.isVisible() && canvas.getClipBounds(rect)) {
            // save and restore keep the delegate's canvas transforms from affecting later drawing
            // on the same canvas.
            canvas.save();
            this.drawingDelegate.prepareCanvas(canvas, this.getBounds(), this.getProgress());
            this.drawingDelegate.drawTrack(canvas, this.paint);

            // each segment uses a start/end pair from offsets and one entry from colors
            for (int i = 0; i < ((int[]) this.indicatorState.colors).length; ++i) {
                // offsets must hold at least twice as many floats as colors; for example, two
                // colors read offsets[0] through offsets[3].
                this.drawingDelegate.drawSegment(canvas, this.paint, ((float[]) this.indicatorState.offsets)[i * 2], ((float[]) this.indicatorState.offsets)[i * 2 + 1], ((int[]) this.indicatorState.colors)[i]);
            }

            canvas.restore();
        }
    }

    @Override
    public final int getIntrinsicWidth() {
        // Width and height both return the delegate's size, so the intrinsic box is square.
        return ((CircularDelegate)this.drawingDelegate).getSize();
    }

    @Override
    public final int getIntrinsicHeight() {
        return ((CircularDelegate)this.drawingDelegate).getSize();
    }
}
