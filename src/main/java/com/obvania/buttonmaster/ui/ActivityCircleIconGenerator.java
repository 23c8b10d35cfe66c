/*
 * Builds a custom icon shape from the "type" extra: 101 makes an outlined oval, 103 a wide rounded
 * bar and 104 a tall rounded bar, each drawn into one GradientDrawable shown as a live preview.
 * onCreate sets the sizes, default colors and stroke width for the type, then wires a stroke
 * slider and two color swatches. Slider moves and color-picker results in onColorChanged change
 * the shared strokeColor, fillColor and strokeWidth fields and restyle that same preview drawable
 * in place. The cancel and OK buttons go to listeners built with index 0.
 */
package com.obvania.buttonmaster.ui;

import app.action.BaseActivity;
import app.action.CircleIconClickListener;
import app.action.IconSaveClickListener;
import app.binding.SliderPanelBinding;
import app.logging.ViewUtils;
import app.notice.ButtonMasterUtils;
import app.ui.events.ColorSelectionListener;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import androidx.appcompat.app.ActionBar;

import com.google.android.material.slider.Slider;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.obvania.buttonmaster.R;

import androidx.core.content.ContextCompat;

/**
 * 圆形与条形图标生成器
 */
public class ActivityCircleIconGenerator extends BaseActivity implements ColorSelectionListener {
    /**
     * Default stroke color of the oval, and the first swatch color for type 101.
     */
    public static final int ACCENT_COLOR = Color.parseColor("#00bcd4");
    /**
     * Fully transparent, so the oval starts as a plain ring with no fill.
     */
    public static final int COLOR_TRANSPARENT = Color.parseColor("#00000000");
    /**
     * Low-alpha black, used as the default stroke of both bar types.
     */
    public static final int COLOR_SHADOW = Color.parseColor("#22000000");
    public static final int COLOR_WHITE = Color.parseColor("#ffffff");
    /**
     * Expected to be 101, 103 or 104; any other value leaves previewDrawable null and the icon
     * sizes at zero.
     */
    public int iconType;
    /** The name the click listeners read for iconType. */
    public int mode;
    public SliderPanelBinding binding;
    public int strokeColor = ACCENT_COLOR;
    public int fillColor = COLOR_TRANSPARENT;
    /**
     * Stroke width before scaling; the slider holds ten times this value, so 4.5 shows as 45.
     */
    public float strokeWidth = 4.5f;

    /**
     * Opens the generator for a result with request code 2000, passing iconType as the "type"
     * extra that onCreate reads.
     */
    public static void launch(ActivityIconPicker activity, int iconType) {
        Intent launcher = new Intent(activity, ActivityCircleIconGenerator.class);
        launcher.putExtra("type", iconType);
        activity.startActivityForResult(launcher, 2000);
        // 淡入淡出效果
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Colors currently shown in the left and right swatches; whether each stands for stroke or
     * fill depends on iconType.
     */
    public int firstColor, secondColor;
    /**
     * The one drawable shown in previewImage; slider and color changes restyle it in place rather
     * than replacing it.
     */
    public GradientDrawable previewDrawable;
    /**
     * Base size per type: the oval uses the size_custom_set_frame dimension for both sides, the
     * bars a dpToPx pair of 64 and 5, swapped for the vertical bar.
     */
    public int unitWidth, unitHeight;
    /**
     * Size given to previewImage at the end of onCreate: 1.3 times the unit for the oval, 3 times
     * the unit for the bars.
     */
    public int iconWidth, iconHeight;
    public int borderColor;
    public final Slider.OnChangeListener sliderChangeListener = new Slider.OnChangeListener() {
        @Override
        public void onValueChange(@NonNull Slider slider, float value, boolean fromUser) {
            // The slider value is ten times the width, so 45 gives 4.5. The oval scales the width
            // by 1.3 and the bars by 3 before setStroke. onCreate and onColorChanged use the same
            // factors, so all three places must change together.
            strokeWidth = value / 10;
            if (iconType == 101) {
                previewDrawable.setStroke((int) (1.3f * ButtonMasterUtils.dpToPx(strokeWidth)), strokeColor);
            } else {
                previewDrawable.setStroke((int) (3 * ButtonMasterUtils.dpToPx(strokeWidth)), strokeColor);
            }
        }
    };

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing extra falls back to the oval, type 101.
        iconType = intent.getIntExtra("type", 101);
        mode = iconType;
        binding = SliderPanelBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        // The action bar takes the theme's colorSurface; Color.RED is only the fallback passed to
        // getThemeColor.
        int color = ViewUtils.getThemeColor(this, R.attr.colorSurface, Color.RED);
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(color));
        }
        binding.cancelButton.setOnClickListener(new CircleIconClickListener(this, 0));
        binding.okButton.setOnClickListener(new IconSaveClickListener(this, 0));
        // Must be set before showFirstSlot and showSecondSlot, because createSwatchDrawable
        // outlines each swatch with it.
        borderColor = ContextCompat.getColor(this, R.color.darker_grey);

        if (iconType == 101) {
            int length = getResources().getDimensionPixelSize(R.dimen.size_custom_set_frame);
            unitWidth = unitHeight = length;
            // For example, a 100 px frame gives a 130 px icon and, below, a 260 by 260 preview
            // area.
            iconWidth = iconHeight = (int) (unitWidth * 1.3F);
            strokeColor = ACCENT_COLOR;
            fillColor = COLOR_TRANSPARENT;
            strokeWidth = 4.5f;
            previewDrawable = new GradientDrawable();
            previewDrawable.setColor(fillColor);
            previewDrawable.setShape(GradientDrawable.OVAL);
            // The stroke is 1.3 times dpToPx of 4.5, the same formula the slider listener uses for
            // this type.
            previewDrawable.setStroke((int) (1.3F * ButtonMasterUtils.dpToPx(strokeWidth)), strokeColor);
            binding.previewImage.setImageDrawable(previewDrawable);
            binding.strokeSlider.setVisibility(View.VISIBLE);
            // An upper bound of 240 lets the width reach 24 before scaling; the starting value is
            // 45.
            binding.strokeSlider.setValueTo(240F);
            binding.strokeSlider.setValue(10 * strokeWidth);
            // The listener is added after setValue, so setting the starting value does not fire
            // it.
            binding.strokeSlider.addOnChangeListener(sliderChangeListener);
            binding.colorLayout.setVisibility(View.VISIBLE);
            // For the oval, the left swatch is the stroke and the right swatch the fill, the
            // mapping onColorChanged follows.
            showFirstSlot(strokeColor);
            showSecondSlot(fillColor);
            ViewGroup.LayoutParams params = binding.previewLayout.getLayoutParams();
            params.width = iconWidth * 2;
            params.height = iconHeight * 2;
            binding.previewLayout.setLayoutParams(params);
        } else if (iconType == 103) {
            unitWidth = (int) ButtonMasterUtils.dpToPx(64);
            unitHeight = (int) ButtonMasterUtils.dpToPx(5);
            // The bar is three units in each direction, with corners rounded by dpToPx of 10.
            iconWidth = unitWidth * 3;
            iconHeight = unitHeight * 3;
            strokeColor = COLOR_SHADOW;
            fillColor = COLOR_WHITE;
            strokeWidth = 1f;
            previewDrawable = new GradientDrawable();
            previewDrawable.setColor(fillColor);
            previewDrawable.setShape(GradientDrawable.RECTANGLE);
            previewDrawable.setStroke((int) (3 * ButtonMasterUtils.dpToPx(strokeWidth)), strokeColor);
            previewDrawable.setSize(iconWidth, iconHeight);
            previewDrawable.setCornerRadius(ButtonMasterUtils.dpToPx(10));
            binding.previewImage.setImageDrawable(previewDrawable);
            binding.strokeSlider.setVisibility(View.VISIBLE);
            // A maximum of 26.5 caps the width at 2.65 before the 3x scaling; the starting slider
            // value is 10, for a width of 1.
            binding.strokeSlider.setValueTo(26.5F);
            binding.strokeSlider.setValue(10 * strokeWidth);
            binding.strokeSlider.addOnChangeListener(sliderChangeListener);
            binding.colorLayout.setVisibility(View.VISIBLE);
            // For the bars the order flips: the left swatch is the white fill and the right swatch
            // the shadow stroke.
            showFirstSlot(COLOR_WHITE);
            showSecondSlot(COLOR_SHADOW);
            ViewGroup.LayoutParams params = binding.previewLayout.getLayoutParams();
            // The preview area is 1.5 times as wide and 5 times as tall as the horizontal bar; the
            // vertical branch swaps these factors.
            params.width = (int) (iconWidth * 1.5);
            params.height = iconHeight * 5;
            binding.previewLayout.setLayoutParams(params);
        } else if (iconType == 104) {
            // Same as type 103 with width and height swapped.
            unitWidth = (int) ButtonMasterUtils.dpToPx(5);
            unitHeight = (int) ButtonMasterUtils.dpToPx(64);
            iconWidth = unitWidth * 3;
            iconHeight = unitHeight * 3;
            strokeColor = COLOR_SHADOW;
            fillColor = COLOR_WHITE;
            strokeWidth = 1f;
            previewDrawable = new GradientDrawable();
            previewDrawable.setColor(fillColor);
            previewDrawable.setShape(GradientDrawable.RECTANGLE);
            previewDrawable.setStroke((int) (3 * ButtonMasterUtils.dpToPx(strokeWidth)), strokeColor);
            previewDrawable.setSize(iconWidth, iconHeight);
            previewDrawable.setCornerRadius(ButtonMasterUtils.dpToPx(10));
            binding.previewImage.setImageDrawable(previewDrawable);
            binding.strokeSlider.setVisibility(View.VISIBLE);
            binding.strokeSlider.setValueTo(26.5F);
            binding.strokeSlider.setValue(10 * strokeWidth);
            binding.strokeSlider.addOnChangeListener(sliderChangeListener);
            binding.colorLayout.setVisibility(View.VISIBLE);
            showFirstSlot(COLOR_WHITE);
            showSecondSlot(COLOR_SHADOW);
            ViewGroup.LayoutParams params = binding.previewLayout.getLayoutParams();
            params.width = iconWidth * 5;
            params.height = (int) (iconHeight * 1.5);
            binding.previewLayout.setLayoutParams(params);
        }

        // Runs for every type, so previewImage always matches iconWidth and iconHeight; for an
        // unknown type both are 0.
        ViewGroup.LayoutParams params = binding.previewImage.getLayoutParams();
        params.width = iconWidth;
        params.height = iconHeight;
        binding.previewImage.setLayoutParams(params);
    }

    /**
     * Builds an oval swatch of the given color outlined in borderColor. Each call makes a new
     * drawable, so the two swatches never share one.
     */
    public final GradientDrawable createSwatchDrawable(@ColorInt int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        drawable.setStroke(
                getResources().getDimensionPixelSize(R.dimen.default_divider_height),
                borderColor);
        drawable.setCornerRadius(
                getResources().getDimensionPixelSize(R.dimen.default_corner));
        return drawable;
    }

    /**
     * Records the color, shows the left swatch and attaches firstClickListener; showSecondSlot
     * below does the same with secondColor, rightImage and secondClickListener.
     */
    public final void showFirstSlot(@ColorInt int defaultColor) {
        firstColor = defaultColor;
        binding.leftImage.setVisibility(View.VISIBLE);
        Drawable drawable = createSwatchDrawable(firstColor);
        binding.leftImage.setImageDrawable(drawable);
        binding.leftImage.setOnClickListener(firstClickListener);
    }

    public final void showSecondSlot(@ColorInt int defaultColor) {
        secondColor = defaultColor;
        binding.rightImage.setVisibility(View.VISIBLE);
        Drawable drawable = createSwatchDrawable(secondColor);
        binding.rightImage.setImageDrawable(drawable);
        binding.rightImage.setOnClickListener(secondClickListener);
    }

    /**
     * Both are built with index 1, unlike the index-0 pair on the cancel and OK buttons. As field
     * initializers they exist before onCreate calls showFirstSlot and showSecondSlot.
     */
    public final CircleIconClickListener firstClickListener = new CircleIconClickListener(this, 1);
    public final IconSaveClickListener secondClickListener = new IconSaveClickListener(this, 1);

    /**
     * The index becomes the dialog id and part of the fragment tag, which keeps the 0 and 1
     * pickers apart and matches the cases onColorChanged switches on. commitAllowingStateLoss lets
     * the dialog be added even after state is saved, where commit would throw.
     */
    public final void showColorPicker(int index, @ColorInt int currentColor) {
        ColorPickerDialog.Builder builder = ColorPickerDialog.newBuilder();
        builder.setDialogType(ColorPickerDialog.TYPE_PRESETS);
        builder.setDialogId(index);
        builder.setSelectedButtonText(android.R.string.ok);
        builder.setColorShape(1);
        builder.setPresets(ColorPickerDialog.MATERIAL_COLORS);
        builder.setAllowPresets(true);
        // The alpha slider allows translucent picks such as the default shadow stroke.
        builder.setShowAlphaSlider(true);
        builder.setAllowCustom(true);
        builder.setPresetsButtonText(R.string.cancel);
        builder.setCustomButtonText(R.string.hex);
        builder.setShowColorShades(true);
        builder.setColor(currentColor);
        ColorPickerDialog dialog = builder.create();
        String tag = "ColorPickerDialog " + index;
        getSupportFragmentManager()
                .beginTransaction()
                .add(dialog, tag)
                .commitAllowingStateLoss();
    }

    @Override
    public final void onColorChanged(int index, int color) {
        // Results that arrive after the activity is destroyed are dropped before they touch the
        // binding.
        if (destroyed) {
            return;
        }
        switch (index) {
            case 0:
                // Index 0 is the left swatch: the stroke for the oval, the fill for the bars.
                firstColor = color;
                binding.leftImage.setImageDrawable(createSwatchDrawable(color));
                if (iconType == 101) {
                    strokeColor = firstColor;
                    previewDrawable.setStroke((int) (1.3F * ButtonMasterUtils.dpToPx(strokeWidth)), strokeColor);
                } else if (iconType == 104 || iconType == 103) {
                    fillColor = firstColor;
                    previewDrawable.setColor(fillColor);
                }
                break;

            case 1:
                // Index 1 is the right swatch: the fill for the oval, the stroke for the bars,
                // scaled by 3 as in the slider listener.
                secondColor = color;
                binding.rightImage.setImageDrawable(createSwatchDrawable(color));
                if (iconType == 101) {
                    fillColor = secondColor;
                    previewDrawable.setColor(fillColor);
                } else if (iconType == 104 || iconType == 103) {
                    strokeColor = secondColor;
                    previewDrawable.setStroke((int) (3 * ButtonMasterUtils.dpToPx(strokeWidth)), strokeColor);
                }
                break;
        }

    }

    /**
     * Clearing a selection changes nothing, and the last chosen colors stay.
     */
    @Override
    public final void onSelectionCleared() {
    }

    @Override
    public final String getScreenName() {
        // Any type other than 101, not only the two bars, reports CreateBarIcon.
        return iconType == 101 ? "CreateCircleIcon" : "CreateBarIcon";
    }
}
