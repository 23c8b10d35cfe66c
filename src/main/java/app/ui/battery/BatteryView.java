/*
 * Draws a battery icon chosen from the current charge level and charging state, with the
 * percentage optionally overlaid as outlined text. Battery data flows in through updateBattery,
 * either from the sticky battery broadcast queried directly or from the receiver registered while
 * attached. That method sets the iconDirty and textDirty flags, then, once the view has a size,
 * decodes and fits the bitmap and calls updateText to rebuild the two text layouts. draw only
 * renders the cached bitmap and layouts, so a state change shows only after passing through
 * updateBattery or updateText. Icons are decoded and text layouts built only when theme is 0.
 */
package app.ui.battery;

import app.notice.ButtonMasterUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.BatteryManager;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewTreeObserver;

import com.obvania.buttonmaster.R;

import textlayout.LayoutBuilders;

import textcompat.LayoutBuilderCompat;

import power.BatteryStatus;

import fonts.FontLoader;

public final class BatteryView extends View {

    /**
     * Registered in onAttachedToWindow and unregistered in onDetachedFromWindow.
     */
    public final BatteryReceiver batteryReceiver;
    public Paint paint;
    public Resources resources;
    /**
     * Added in the constructor and removed by itself after its first call.
     */
    public final PreDrawCallback preDrawListener;
    public Bitmap bitmap;
    /**
     * Width of the decoded icon before any rescale. It is also the text layout width, and while it
     * is 0 (no icon decoded yet) updateText does nothing.
     */
    public int bitmapWidth;
    public int targetWidth;
    public int targetHeight;
    /**
     * True when the bitmap was resized to the target box, so draw must not scale the canvas again.
     * False when the original bitmap is kept and draw scales the canvas by scaleX and scaleY
     * instead.
     */
    public boolean needsScale;
    /**
     * Ratios of target box to original bitmap size; the text is always drawn under these ratios.
     */
    public float scaleX;
    public float scaleY;
    /**
     * Set by onSizeChanged; until then no bitmap or text is built.
     */
    public boolean sized;
    /**
     * Values 1 to 6 pick an icon by level band and charging state as mapped in updateBattery; -1
     * means none chosen yet, which falls to the default icon.
     */
    public int iconLevel;
    public boolean iconDirty;
    public boolean showPercentage;
    public boolean textDirty;
    public StaticLayout strokeLayout;
    public StaticLayout primaryLayout;
    public float textX;
    public float textY;
    public int textInsetX;
    public int textOffsetY;
    public String text;
    public int theme;
    public BatteryStatus batteryStatus;

    /**
     * Starts with both dirty flags set and text "100", so the first sized update builds
     * everything. The pre-draw listener triggers that update just before the first frame.
     */
    public BatteryView(Context context) {
        super(context);
        this.batteryReceiver = new BatteryReceiver();
        this.preDrawListener = new PreDrawCallback();
        this.iconLevel = -1;
        this.showPercentage = true;
        this.text = "100";
        this.textDirty = true;
        this.iconDirty = true;
        this.textX = 0F;
        this.textY = 0F;
        this.textInsetX = 0;
        this.textOffsetY = 0;
        this.targetHeight = 0;
        this.sized = false;
        this.theme = 0;
        this.resources = context.getResources();
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setFilterBitmap(true);
        try {
            this.getViewTreeObserver().addOnPreDrawListener(this.preDrawListener);
        } catch (Exception ex) {
        }
    }

    /**
     * Rebuilds the fill and outline layouts of the percentage text. It returns early, leaving
     * textDirty set, while text is hidden, no icon is decoded or no battery status exists, so it
     * rebuilds once those hold. Both layouts share the width bitmapWidth minus textInsetX and
     * centred alignment, so the outline lines up under the fill.
     */
    public final void updateText() {
        if (!this.textDirty || !this.showPercentage || this.bitmapWidth == 0 ||
                this.batteryStatus == null) return;
        if (this.theme == 0) {
            this.textInsetX = (int) ButtonMasterUtils.dpToPx(8F);
            this.textOffsetY = -(int) ButtonMasterUtils.dpToPx(2F);
            TextPaint textFillPaint = new TextPaint();
            textFillPaint.setColor(Color.parseColor("#ffc107"));
            textFillPaint.setAntiAlias(true);
            textFillPaint.setStyle(Paint.Style.FILL);
            textFillPaint.setTextSize(ButtonMasterUtils.dpToPx(33F));
            textFillPaint.setTypeface(FontLoader.loadFont(this.getContext(), R.font.gobold));
            TextPaint outlinePaint = new TextPaint();
            outlinePaint.setColor(Color.parseColor("#0E0D0D"));
            outlinePaint.setAntiAlias(true);
            outlinePaint.setStyle(Paint.Style.STROKE);
            outlinePaint.setStrokeWidth(ButtonMasterUtils.dpToPx(3.5F));
            outlinePaint.setTextSize(ButtonMasterUtils.dpToPx(33F));
            outlinePaint.setTypeface(FontLoader.loadFont(this.getContext(), R.font.gobold));
            StaticLayout.Builder builder;
            // API 23 and later use StaticLayout.Builder through the helpers; older releases use
            // the constructor with spacing multiplier 1 and no extra spacing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                builder = LayoutBuilderCompat.configure(LayoutBuilders.obtainBuilder(this.text,
                        this.text.length(), textFillPaint,
                        0 + this.bitmapWidth - this.textInsetX
                ).setAlignment(Layout.Alignment.ALIGN_CENTER));
                this.primaryLayout = builder.build();
                builder = LayoutBuilderCompat.configure(LayoutBuilders.obtainBuilder(this.text,
                        this.text.length(), outlinePaint,
                        0 + this.bitmapWidth - this.textInsetX
                ).setAlignment(Layout.Alignment.ALIGN_CENTER));
                this.strokeLayout = builder.build();
            } else {
                this.primaryLayout = new StaticLayout(this.text, textFillPaint,
                        0 + this.bitmapWidth - this.textInsetX,
                        Layout.Alignment.ALIGN_CENTER, 1F, 0F, false);
                this.strokeLayout = new StaticLayout(this.text, outlinePaint,
                        0 + this.bitmapWidth - this.textInsetX,
                        Layout.Alignment.ALIGN_CENTER, 1F, 0F, false);
            }
            // Coordinates are in unscaled bitmap space because draw scales the canvas before
            // translating. Dividing padding by the scale lands the text at the padded edge on
            // screen: paddingLeft 20 with scaleX 2 gives textX 10, drawn at 20 px.
            this.textX = 0F + this.getPaddingLeft() / this.scaleX;
            this.textY = (float) this.bitmapWidth / 2F -
                    this.primaryLayout.getHeight() / 2F +
                    this.textOffsetY + this.getPaddingTop() / this.scaleY;
        }
        // Cleared for other themes too, so no rebuild happens until a flag is set again.
        this.textDirty = false;
        this.invalidate();
    }

    /**
     * With fromAttach true and a status already held, the battery query is skipped and icon and
     * text are refreshed from the cached state; otherwise the latest state is read first.
     */
    public final void updateBattery(final boolean fromAttach) {
        BatteryStatus tempBatteryStatus = null;
        if (!fromAttach || this.batteryStatus == null) {
            // Registering a null receiver returns the last sticky ACTION_BATTERY_CHANGED intent
            // without subscribing; if there is none, the method returns before touching any state.
            Intent intent = ButtonMasterUtils.appContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (intent != null) {
                tempBatteryStatus = new BatteryStatus();
                tempBatteryStatus.charging =
                        intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1) == BatteryManager.BATTERY_STATUS_CHARGING;
                intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
                tempBatteryStatus.level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                tempBatteryStatus.scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
                // Example: level 45 with scale 50 gives 90.0, and the text shows its int part,
                // "90".
                tempBatteryStatus.percent = (float) (tempBatteryStatus.level * 100) / tempBatteryStatus.scale;
                intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    intent.getBooleanExtra("battery_low", false);
                }
            }
            if (tempBatteryStatus == null) return;
            // Text is rebuilt only when the raw level differs from the last status, not on a
            // charging change alone.
            if (this.showPercentage && (this.batteryStatus == null ||
                    this.batteryStatus.level != tempBatteryStatus.level)) {
                this.textDirty = true;
                this.text = String.valueOf((int) tempBatteryStatus.percent);
            }
            // Bands use the raw level: 67 and up, 34 to 66, 33 or less. Level 50 while charging
            // gives iconLevel 3. iconDirty is set only when band or charging state changes, so
            // repeated broadcasts don't redecode the same bitmap.
            if (this.theme == 0) {
                if (tempBatteryStatus.level > 66) {
                    if (tempBatteryStatus.charging) {
                        if (this.iconLevel != 1) this.iconDirty = true;
                        this.iconLevel = 1;
                    } else {
                        if (this.iconLevel != 2) this.iconDirty = true;
                        this.iconLevel = 2;
                    }
                } else if (tempBatteryStatus.level > 33) {
                    if (tempBatteryStatus.charging) {
                        if (this.iconLevel != 3) this.iconDirty = true;
                        this.iconLevel = 3;
                    } else {
                        if (this.iconLevel != 4) this.iconDirty = true;
                        this.iconLevel = 4;
                    }
                } else {
                    if (tempBatteryStatus.charging) {
                        if (this.iconLevel != 5) this.iconDirty = true;
                        this.iconLevel = 5;
                    } else {
                        if (this.iconLevel != 6) this.iconDirty = true;
                        this.iconLevel = 6;
                    }
                }
            }
            this.batteryStatus = tempBatteryStatus;
        }
        // The target box comes from the view size, so the bitmap can be built only after
        // onSizeChanged.
        if (this.sized && this.getWidth() > 0) {
            if (this.iconDirty && this.batteryStatus != null) {
                this.iconDirty = false;
                if (this.bitmap != null) {
                    // The old bitmap's pixels are freed before decoding a new one. It is set to
                    // null so draw skips it when the theme is not 0.
                    if (!this.bitmap.isRecycled()) this.bitmap.recycle();
                    this.bitmap = null;
                }
                if (this.theme == 0) {
                    Bitmap mainBitmap;
                    switch (this.iconLevel) {
                        case 1: // level above 66, charging
                            mainBitmap = BitmapFactory.decodeResource(this.resources, R.drawable.asa2);
                            break;
                        case 2: // level above 66, not charging
                            mainBitmap = BitmapFactory.decodeResource(this.resources, R.drawable.asa5);
                            break;
                        case 3: // level 34 to 66, charging
                            mainBitmap = BitmapFactory.decodeResource(this.resources, R.drawable.asa4);
                            break;
                        case 4: // level 34 to 66, not charging
                            mainBitmap = BitmapFactory.decodeResource(this.resources, R.drawable.asa7);
                            break;
                        case 5: // level 33 or less, charging
                            mainBitmap = BitmapFactory.decodeResource(this.resources, R.drawable.asa3);
                            break;
                        case 6: // level 33 or less, not charging
                            mainBitmap = BitmapFactory.decodeResource(this.resources, R.drawable.asa6);
                            break;
                        default: // no level determined yet
                            mainBitmap = BitmapFactory.decodeResource(this.resources, R.drawable.qu1);
                            break;
                    }
                    // Read before any rescale, because text layout and position work in unscaled
                    // space.
                    this.bitmapWidth = mainBitmap.getWidth();
                    this.targetWidth = this.getWidth() - this.getPaddingStart() - this.getPaddingEnd();
                    // Sizes that padding makes negative are clamped to 1 before being passed to
                    // createScaledBitmap.
                    this.targetWidth = this.targetWidth < 0 ? 1 : this.targetWidth;
                    this.targetHeight = this.getHeight() - this.getPaddingTop() - this.getPaddingBottom();
                    this.targetHeight = this.targetHeight < 0 ? 1 : this.targetHeight;
                    this.scaleX = (float) this.targetWidth / mainBitmap.getWidth();
                    this.scaleY = (float) this.targetHeight / mainBitmap.getHeight();
                    // When either axis is too small, the bitmap is resized to exactly the target
                    // box, stretching both axes; otherwise it is kept and draw scales the canvas.
                    // A 200x200 icon in a 100x100 box gives scale 0.5 and a 100x100 copy. In a
                    // 400x300 box the scales are 2 and 1.5 and no copy is made.
                    if (this.scaleX < 1.0F || this.scaleY < 1.0F) {
                        this.needsScale = true;
                        Bitmap scaledBitmap = Bitmap.createScaledBitmap(mainBitmap, this.targetWidth, this.targetHeight, true);
                        // The original is recycled once the scaled copy exists, since only the
                        // copy is kept.
                        mainBitmap.recycle();
                        mainBitmap = scaledBitmap;
                    } else {
                        this.needsScale = false;
                    }
                    this.bitmap = mainBitmap;
                    this.invalidate();
                }
            }
            // Runs even without a new icon, so a pending text rebuild happens once bitmapWidth is
            // known.
            this.updateText();
        }
    }

    /**
     * Renders only cached state. Any exception while drawing is swallowed, and the rest of that
     * frame's drawing is skipped.
     */
    @Override
    public final void draw(Canvas canvas) {
        super.draw(canvas);

        try {
            if (this.bitmap != null) {
                canvas.save();
                // Translating by padding first makes any scale apply from the padded origin.
                canvas.translate(this.getPaddingStart(), this.getPaddingTop());
                if (!this.needsScale) canvas.scale(this.scaleX, this.scaleY);
                canvas.drawBitmap(this.bitmap, 0F, 0F, this.paint);
                canvas.restore();
            }
            if (this.showPercentage) {
                if (this.primaryLayout != null) {
                    canvas.save();
                    // Scale comes before translate, so textX and textY count in bitmap units.
                    canvas.scale(this.scaleX, this.scaleY);
                    canvas.translate(this.textX, this.textY);
                    if (this.strokeLayout != null) {
                        // The outline is drawn first so the fill lies on top of it.
                        this.strokeLayout.draw(canvas);
                    }
                    this.primaryLayout.draw(canvas);
                    canvas.restore();
                }
            }
        } catch (Exception ex) {
            return;
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Uses the cached status if present, so the icon can appear before any broadcast.
        // Registering for ACTION_BATTERY_CHANGED then delivers its sticky intent to the receiver,
        // which brings the state up to date.
        this.updateBattery(true);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        try {
            this.getContext().registerReceiver(this.batteryReceiver, filter);
        } catch (Exception ex) {
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            // Failures, such as a receiver that was never registered, are ignored.
            this.getContext().unregisterReceiver(this.batteryReceiver);
        } catch (Exception ex) {
        }
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Setting both flags forces a bitmap fitted to the new size and fresh text layouts, even
        // if the battery state is unchanged.
        this.sized = true;
        this.iconDirty = true;
        this.textDirty = true;
        this.updateBattery(true);
    }

    /**
     * Acts only on a real change once laid out. When hiding, updateText returns early and draw
     * skips the layouts.
     */
    public void setPercentage(boolean show) {
        boolean _changed = this.showPercentage != show;
        this.showPercentage = show;
        if (_changed && this.sized && this.getWidth() > 0) {
            this.updateText();
            this.invalidate();
        }
    }

    /**
     * Setting both flags forces icon and text to be rebuilt for the new theme, and postInvalidate
     * schedules the redraw.
     */
    public void setTheme(int theme) {
        if (this.theme != theme) {
            this.theme = theme;
            this.iconDirty = true;
            this.textDirty = true;
            this.updateBattery(true);
            this.postInvalidate();
        }
    }

    /**
     * Each registered action triggers a fresh query of the sticky battery state rather than
     * reading this intent's extras.
     */
    private final class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            String action = intent.getAction();
            if (Intent.ACTION_POWER_CONNECTED.equalsIgnoreCase(action)) {
                BatteryView.this.updateBattery(false);
            } else if (Intent.ACTION_POWER_DISCONNECTED.equalsIgnoreCase(action)) {
                BatteryView.this.updateBattery(false);
            } else if (Intent.ACTION_BATTERY_CHANGED.equalsIgnoreCase(action)) {
                BatteryView.this.updateBattery(false);
            } else if (Intent.ACTION_BATTERY_LOW.equalsIgnoreCase(action)) {
            }
        }
    }

    /**
     * Runs one update just before the first draw and then unregisters itself; returning true lets
     * that frame proceed.
     */
    private final class PreDrawCallback implements ViewTreeObserver.OnPreDrawListener {
        @Override
        public boolean onPreDraw() {
            BatteryView.this.updateBattery(true);
            try {
                BatteryView.this.getViewTreeObserver().removeOnPreDrawListener(BatteryView.this.preDrawListener);
            } catch (Exception ex) {
            }
            return true;
        }
    }
}
