/*
 * Draws an analog clock by painting each drawable into one centred square and turning the canvas
 * about the centre for the hands. A Runnable posted on attach sets the calendar to the current
 * time, invalidates, and posts itself again a second later until detach removes it; onDraw turns
 * the calendar fields into hand angles. applyDrawables loads the four drawables from the resource
 * id fields and then applyStyle tints the hands and the second line in color, so the ids and color
 * must be set before those calls.
 */
package clock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.util.Calendar;

/**
 * Analog clock drawn from drawables: a background and a dial filling the square, and hour and
 * minute hands drawn on the same square pointing at 12, turned to the time in calendar. The
 * second hand is a line in color. While attached it follows the time once a second.
 */
public class ClockRenderer extends View {

    /**
     * Read by onDraw; only tick updates it, so it holds the time of the last tick.
     */
    public Calendar calendar = Calendar.getInstance();
    public int style;
    public int mode;
    /**
     * Fraction of the smaller view side that the clock square takes; 1 fills it.
     */
    public float scale = 1.0F;
    /**
     * When true, onDraw adds the second hand as a line from the centre.
     */
    public boolean showSeconds;
    public int color = Color.WHITE;
    /** Width the drawables are laid out for; clockWidth / baseWidth is the view scale. */
    public float baseWidth = 270.0F;
    public float clockWidth = 270.0F;
    public float widthRatio = 1.0F;
    public float sizeScale = 1.0F;
    public int backgroundResId;
    public int dialResId;
    public int hourHandResId;
    public int minuteHandResId;
    public Drawable backgroundDrawable;
    public Drawable dialDrawable;
    public Drawable hourHandDrawable;
    public Drawable minuteHandDrawable;
    /**
     * Round-capped 3 px line for the second hand; it takes color in the constructor and again in
     * applyStyle.
     */
    public final Paint secondPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public final Runnable tick = new Runnable() {
        @Override
        public void run() {
            calendar.setTimeInMillis(System.currentTimeMillis());
            onTimeChanged();
            // Re-posts itself, so the clock ticks once a second from attach until
            // onDetachedFromWindow removes the callback.
            postDelayed(this, 1000L);
        }
    };

    public ClockRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
        secondPaint.setStrokeWidth(3.0F);
        secondPaint.setStrokeCap(Paint.Cap.ROUND);
        secondPaint.setColor(color);
    }

    /** Loads the drawables named by the resource ids. */
    public void applyDrawables(int mode) {
        this.mode = mode;
        backgroundDrawable = load(backgroundResId);
        dialDrawable = load(dialResId);
        hourHandDrawable = load(hourHandResId);
        minuteHandDrawable = load(minuteHandResId);
        // Runs applyStyle with the current style so the freshly loaded hands get the tint.
        applyStyle(style);
    }

    public final Drawable load(int resId) {
        // Id 0 means no drawable for that layer; drawTurned then skips it.
        Drawable drawable = resId == 0 ? null : ContextCompat.getDrawable(getContext(), resId);
        // mutate() gives this view its own drawable state, so the tint set in applyStyle does not
        // change other users of the same resource.
        return drawable == null ? null : drawable.mutate();
    }

    /** Takes up the current color, scale and second-hand choice. */
    public void applyStyle(int style) {
        this.style = style;
        secondPaint.setColor(color);
        // The background and dial are never tinted; only the hands and the second line take color.
        if (hourHandDrawable != null) {
            hourHandDrawable.setTint(color);
        }
        if (minuteHandDrawable != null) {
            minuteHandDrawable.setTint(color);
        }
        invalidate();
    }

    public void onTimeChanged() {
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Posted rather than run directly, so the first tick runs on the next pass of the UI loop
        // after attachment.
        post(tick);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Without this the tick would keep re-posting itself on a detached view.
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Side of the square all layers share. Example: a 300 by 400 view with scale 0.9 gives
        // 270, centred at (150, 200), so the bounds are 15, 65, 285, 335.
        float size = Math.min(getWidth(), getHeight()) * scale;
        float cx = getWidth() / 2.0F;
        float cy = getHeight() / 2.0F;
        int left = (int) (cx - size / 2.0F);
        int top = (int) (cy - size / 2.0F);
        int right = (int) (cx + size / 2.0F);
        int bottom = (int) (cy + size / 2.0F);
        drawTurned(canvas, backgroundDrawable, 0.0F, cx, cy, left, top, right, bottom);
        drawTurned(canvas, dialDrawable, 0.0F, cx, cy, left, top, right, bottom);
        int second = calendar.get(Calendar.SECOND);
        // The fractions keep the hands moving between marks. Example at 3:30:30: minute is 30.5,
        // or 183 degrees, and hour is 3 + 30.5 / 60, about 3.508, or about 105.25 degrees.
        float minute = calendar.get(Calendar.MINUTE) + second / 60.0F;
        // Calendar.HOUR runs 0 to 11, so noon and midnight both put the hour hand straight up;
        // each hour is 30 degrees.
        float hour = calendar.get(Calendar.HOUR) + minute / 60.0F;
        drawTurned(canvas, hourHandDrawable, hour * 30.0F, cx, cy, left, top, right, bottom);
        drawTurned(canvas, minuteHandDrawable, minute * 6.0F, cx, cy, left, top, right, bottom);
        if (showSeconds) {
            // 6 degrees per second, clockwise from 12; the y term is subtracted because canvas y
            // grows downward. Example: 15 s is 90 degrees, a line from the centre straight to the
            // right, 42% of size long.
            double angle = Math.toRadians(second * 6.0F);
            float length = size * 0.42F;
            canvas.drawLine(cx, cy, cx + (float) (Math.sin(angle) * length), cy - (float) (Math.cos(angle) * length), secondPaint);
        }
    }

    public static void drawTurned(Canvas canvas, Drawable drawable, float degrees, float cx, float cy,
                                  int left, int top, int right, int bottom) {
        if (drawable == null) {
            return;
        }
        // save and restore keep each layer's rotation from carrying into the next one.
        canvas.save();
        canvas.rotate(degrees, cx, cy);
        drawable.setBounds(left, top, right, bottom);
        drawable.draw(canvas);
        canvas.restore();
    }
}
