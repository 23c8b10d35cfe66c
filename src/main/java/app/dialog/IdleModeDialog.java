/*
 * Shows a settings dialog for a floating button's idle state, where one slider picks a delay in
 * whole seconds and another picks an opacity percentage, while an image previews the icon at that
 * opacity and size. The static show method packs the values into fragment arguments, and onCreate
 * reads them back, binds the views, wires both sliders and sizes the preview. In edit mode,
 * onDestroy hands the final alpha and time to the IdleSettingsListener once. The listener is held
 * only in a field, not in the arguments.
 */
package app.dialog;

import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import callbacks.CallbackDispatcher;

import binding.IdleModeBinding;
import com.bumptech.glide.Glide;
import com.google.android.material.slider.Slider;
import com.obvania.base.icon.ButtonIcon;
import com.obvania.buttonmaster.R;

import app.backup.ButtonIconCache;
import androidx.core.content.ContextCompat;
import app.ui.events.ScaleSliderListener;
import app.logging.ViewUtils;
import app.notice.ButtonMasterUtils;

import java.io.File;
import java.util.Locale;

public class IdleModeDialog extends AlertDialogFragment {
    public static final int MODE_NONE;
    public IdleModeBinding views;

    public IdleSettingsListener listener;

    public ButtonIcon iconInfo;

    public boolean editMode;

    /**
     * Opacity as a percentage, displayed with a trailing % sign and applied as a fraction of the
     * icon's own alpha; 25 is the fallback when the argument is absent.
     */
    public int alpha = 25;
    /**
     * Delay in milliseconds; the text and the slider work in whole seconds, so the default 5000
     * appears as 5.
     */
    public long timeMillis = 5000L;

    /**
     * Both slider listeners are created in the constructor and given this dialog, with a different
     * int for each slider (0 for time, 1 for alpha).
     */
    public final IconSizeSliderListener timeSliderListener;

    public final ScaleSliderListener alphaSliderListener;

    static {
        MODE_NONE = 0;
    }

    public IdleModeDialog() {
        timeSliderListener = new IconSizeSliderListener(0, this);
        alphaSliderListener = new ScaleSliderListener(1, this);
    }

    /**
     * Returns quietly on a null manager. The arguments always carry editMode false. The listener
     * is assigned after show(), which only queues the fragment transaction, so the listener is in
     * place by the time onCreate runs.
     */
    public static void show(FragmentManager fm, long time, int alpha, IdleSettingsListener listener, ButtonIcon iconInfo) {
        if(fm == null) return;
        IdleModeDialog dialog = new IdleModeDialog();
        Bundle args = new Bundle();
        args.putLong("time", time);
        args.putInt("alpha", alpha);
        args.putParcelable("iconInfo", iconInfo);
        args.putBoolean("editMode", false);
        dialog.setArguments(args);
        dialog.show(fm, "idle mode settings dlg");
        dialog.listener = listener;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All view setup sits inside this check.
        Bundle bundle = getArguments();
        if(bundle != null) {
            alpha = bundle.getInt("alpha", 25);
            timeMillis = bundle.getLong("time", 5000L);
            iconInfo = bundle.getParcelable("iconInfo");
            editMode = bundle.getBoolean("editMode");
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Inflated without a parent because the view is handed to the base class as customView
            // rather than attached here.
            View root = inflater.inflate(R.layout.idle_mode_dlg, null, false);

            // Required views are looked up in order; the first missing one is reported
            IdleModeBinding binding = null;
            int missingId = R.id.idle_alpha_slider;
            Slider alphaSlider = (Slider) ViewUtils.findChildViewById(root, R.id.idle_alpha_slider);
            if(alphaSlider != null) {
                missingId = R.id.idle_alpha_title;
                TextView alphaTitle = (TextView) ViewUtils.findChildViewById(root, R.id.idle_alpha_title);
                if(alphaTitle != null) {
                    missingId = R.id.idle_alpha_value;
                    TextView alphaValue = (TextView) ViewUtils.findChildViewById(root, R.id.idle_alpha_value);
                    if(alphaValue != null) {
                        missingId = R.id.idle_time_slider;
                        Slider timeSlider = (Slider) ViewUtils.findChildViewById(root, R.id.idle_time_slider);
                        if(timeSlider != null) {
                            missingId = R.id.idle_time_title;
                            TextView timeTitle = (TextView) ViewUtils.findChildViewById(root, R.id.idle_time_title);
                            if(timeTitle != null) {
                                missingId = R.id.idle_time_value;
                                TextView timeValue = (TextView) ViewUtils.findChildViewById(root, R.id.idle_time_value);
                                if(timeValue != null) {
                                    missingId = R.id.idle_icon_preview;
                                    ImageView iconPreview = (ImageView) ViewUtils.findChildViewById(root, R.id.idle_icon_preview);
                                    if(iconPreview != null) {
                                        // The root is cast to ScrollView, so the layout's top
                                        // element must be one, or a ClassCastException is thrown.
                                        binding = new IdleModeBinding((ScrollView) root, alphaSlider, alphaTitle, alphaValue,
                                                timeSlider, timeTitle, timeValue, iconPreview);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The message uses the ID stored in missingId just before the failed lookup; for
            // example, a missing time slider reports idle_time_slider.
            if(binding == null) {
                throw new NullPointerException("Missing required view with ID: "
                        .concat(root.getResources().getResourceName(missingId)));
            }
            views = binding;
            customView = (ScrollView) root;
            titleRes = R.string.menu_idle_settings;
            // Edit mode gets an apply button. Otherwise the positive slot shows the platform
            // cancel text, and a "do not load" negative button is added below.
            if(editMode) {
                positiveListener = new DurationConfirmListener(this);
                positiveTextRes = R.string.btn_apply;
            }
            else {
                positiveListener = new DurationLabelFormatter(this);
                positiveTextRes = android.R.string.cancel;
            }
            if(!editMode) {
                setNegativeButton(R.string.btn_do_not_load, new DurationConfirmListener(this), true);
            }

            // Integer division truncates, so 5500 ms shows as 5 seconds; the same count selects
            // the plural form of the text.
            int timeSecond = (int) (timeMillis / 1000L);
            String text = getResources().getQuantityString(R.plurals.seconds, timeSecond, timeSecond);
            views.timeValue.setText(text);
            // Produces text such as "25%"; the doubled percent sign is the literal character.
            views.alphaValue.setText(String.format(Locale.getDefault(), "%s%%", alpha));
            views.timeSlider.setValue((int) (timeMillis / 1000L));
            views.timeSlider.addOnChangeListener(timeSliderListener);
            views.timeSlider.setLabelFormatter(new DurationLabelFormatter(this));

            views.alphaSlider.setValue(alpha);
            views.alphaSlider.addOnChangeListener(alphaSliderListener);
            views.alphaSlider.setLabelFormatter(new CallbackDispatcher(14));

            // The preview needs the activity for drawables, Glide and the icon file path, so it is
            // left untouched when the fragment has no activity.
            FragmentActivity activity = getActivity();
            if(activity != null) {
                ButtonIcon iconInfo = this.iconInfo;
                if(iconInfo.sourceType == 2) {
                    AnimationDrawable ad = (AnimationDrawable) ContextCompat.getDrawable(activity, R.drawable.shortcut_ring);
                    ad.start();
                    ButtonIconCache.getInstance().refresh();
                    String animationName = this.iconInfo.serverPath;
                    throw null;
                }
                else if(iconInfo.sourceType != 102 &&
                        iconInfo.sourceType != 3 &&
                        iconInfo.sourceType != 4) {
                    // Any source type other than 2, 3, 4 or 102 uses the drawable resource in
                    // iconResId.
                    views.iconPreview.setImageResource(iconInfo.iconResId);
                }
                else {
                    // Types 102, 3 and 4 load a file whose path is built from the icon key;
                    // dontAnimate skips Glide's transition when the image arrives.
                    String path = ButtonMasterUtils.customIconPath(activity, iconInfo.key);
                    Glide.with(activity).load(new File(path)).dontAnimate().into(views.iconPreview);
                }
                // Scales the icon's own alpha by the percentage: 25 percent of 255 gives 63.75,
                // truncated to 63.
                views.iconPreview.setImageAlpha((int) (alpha / 100f * this.iconInfo.alpha));

                Resources res = getResources();
                // Every preview size is computed relative to this dimension, in pixels.
                int maxVisualButtonSize = res.getDimensionPixelSize(R.dimen.floating_button_max_size);
                int iconWidth;
                int iconHeight = maxVisualButtonSize;
                int paddingVertical = 0;
                // A side that fits is widened to the maximum size and centered by padding; a larger side is kept
                if(this.iconInfo.sourceType == 3) {
                    float maxSize = maxVisualButtonSize;
                    // Type 3 fixes the width at scale percent of the maximum and derives the
                    // height from the drawable's aspect ratio. With a 100 px maximum, scale 80 and
                    // a 200x100 drawable, the width is 80 and the height is 40. That gives padding
                    // of 10 on each side horizontally and 30 vertically inside a 100x100 view.
                    iconWidth = (int) (this.iconInfo.scale * maxSize / 100f);
                    Drawable d = ContextCompat.getDrawable(activity, this.iconInfo.iconResId);
                    int scaledHeight;
                    if(d == null) {
                        // Without a drawable, the aspect ratio is taken as square.
                        scaledHeight = (int) (maxSize * this.iconInfo.scale / 100f);
                    }
                    else {
                        scaledHeight = (int) ((float) iconWidth * d.getIntrinsicHeight() / d.getIntrinsicWidth());
                    }
                    int paddingHorizontal;
                    if(iconWidth > maxVisualButtonSize) {
                        paddingHorizontal = 0;
                    }
                    else {
                        paddingHorizontal = (maxVisualButtonSize - iconWidth) / 2;
                        iconWidth = maxVisualButtonSize;
                    }
                    if(scaledHeight > maxVisualButtonSize) {
                        iconHeight = scaledHeight;
                    }
                    else {
                        paddingVertical = (maxVisualButtonSize - scaledHeight) / 2;
                    }
                    // Equal padding on opposite sides centers the scaled icon inside the enlarged
                    // view.
                    views.iconPreview.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
                }
                else if(this.iconInfo.sourceType == 4) {
                    float maxSize = maxVisualButtonSize;
                    // Type 4 mirrors type 3 with the axes swapped. For example, scale 120 of 100
                    // px gives a height of 120, kept without padding, and a 1:2 drawable then
                    // gives a width of 60, padded by 20 per side to 100.
                    int scaledHeight = (int) (this.iconInfo.scale * maxSize / 100f);
                    Drawable icon = ContextCompat.getDrawable(activity, this.iconInfo.iconResId);
                    if(icon == null) {
                        iconWidth = (int) (maxSize * this.iconInfo.scale / 100f);
                    }
                    else {
                        iconWidth = (int) ((float) scaledHeight * icon.getIntrinsicWidth() / icon.getIntrinsicHeight());
                    }
                    int paddingHorizontal;
                    if(iconWidth > maxVisualButtonSize) {
                        paddingHorizontal = 0;
                    }
                    else {
                        paddingHorizontal = (maxVisualButtonSize - iconWidth) / 2;
                        iconWidth = maxVisualButtonSize;
                    }
                    if(scaledHeight > maxVisualButtonSize) {
                        iconHeight = scaledHeight;
                    }
                    else {
                        paddingVertical = (maxVisualButtonSize - scaledHeight) / 2;
                    }
                    views.iconPreview.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
                }
                else {
                    // Other types use a square of scale percent of the maximum with padding reset
                    // to zero; for example, scale 50 of 100 px gives 50x50.
                    views.iconPreview.setPadding(0, 0, 0, 0);
                    iconWidth = (int) (maxVisualButtonSize * this.iconInfo.scale / 100f);
                    iconHeight = iconWidth;
                }
                // The size is written into the view's existing layout params, so the params type
                // required by its parent is kept.
                ViewGroup.LayoutParams lp = views.iconPreview.getLayoutParams();
                lp.width = iconWidth;
                lp.height = iconHeight;
                views.iconPreview.setLayoutParams(lp);
            }
        }
        else {
            // Without arguments no views are inflated and the dialog is built from the base class
            // state alone, in onCreateDialog.
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Only edit mode reports. The reference to the caller's listener is dropped after the
        // single call.
        if(editMode && listener != null) {
            listener.apply(alpha, timeMillis);
            listener = null;
        }
    }

    public interface IdleSettingsListener {
        void apply(int alpha, long time);
    }
}
