/*
 * Edits a countdown value stored under the MoveBackCountdown preference, using a slider from 0 to
 * 15 where 0 means always ask. onCreate reads the mode and time from the arguments, binds an
 * included list-item row plus the countdown views, then sets the title and the extra row by mode.
 * The slider listener and MoveBackLabelFormatter each keep a reference to this dialog, and the
 * apply button only dismisses it. onDestroy writes whatever timeMinutes holds, so the value is
 * saved however the dialog is closed.
 */
package app.dialog;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.slider.Slider;
import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.ui.widget.MySwitchButton;

import app.binding.ListItemBinding;
import binding.MoveBackBinding;
import app.ui.events.ScaleSliderListener;
import listeners.ClickHandler;
import app.logging.ViewUtils;
import app.notice.ButtonMasterUtils;
import app.settings.FloatingBtnSettings;

public class MoveBackCountdownDialog extends AlertDialogFragment {
    public static final int MODE_NONE;

    /**
     * Mode 3 shows the extra switch row under the enable-idle title, and mode 2 only changes the
     * title; 3 is the fallback.
     */
    public int mode;
    public MoveBackBinding views;

    /**
     * Slider value, clamped to 0..15 in onCreate; 0 means always ask.
     */
    public int timeMinutes = 0;


    public final ScaleSliderListener sliderListener = new ScaleSliderListener(2, this);

    static {
        MODE_NONE = 0;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments the defaults stay in place, and the views are still built.
        if(bundle != null) {
            mode = bundle.getInt("mode", 3);
            timeMinutes = bundle.getInt("time", 2);
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View root = inflater.inflate(R.layout.move_back_dlg, null, false);

        // Required views are looked up in order; the first missing one is reported
        MoveBackBinding binding = null;
        int missingId = R.id.mode_layout;
        View modeLayout = ViewUtils.findChildViewById(root, R.id.mode_layout);
        if(modeLayout != null) {
            // The mode row is an included layout, so its children are searched within modeLayout.
            // A missing child is reported by its own ID before the outer lookups continue.
            ListItemBinding modeItem = null;
            int missingItemId = R.id.item_label;
            TextView itemLabel = (TextView) ViewUtils.findChildViewById(modeLayout, R.id.item_label);
            if(itemLabel != null) {
                missingItemId = R.id.item_switch;
                MySwitchButton itemSwitch = (MySwitchButton) ViewUtils.findChildViewById(modeLayout, R.id.item_switch);
                if(itemSwitch != null) {
                    missingItemId = R.id.item_button;
                    MaterialButton itemButton = (MaterialButton) ViewUtils.findChildViewById(modeLayout, R.id.item_button);
                    if(itemButton != null) {
                        missingItemId = R.id.item_title;
                        TextView itemTitle = (TextView) ViewUtils.findChildViewById(modeLayout, R.id.item_title);
                        if(itemTitle != null) {
                            missingItemId = R.id.item_icon_layout;
                            RelativeLayout itemIconLayout = (RelativeLayout) ViewUtils.findChildViewById(modeLayout, R.id.item_icon_layout);
                            if(itemIconLayout != null) {
                                missingItemId = R.id.item_icon;
                                ImageView itemIcon = (ImageView) ViewUtils.findChildViewById(modeLayout, R.id.item_icon);
                                if(itemIcon != null) {
                                    missingItemId = R.id.item_arrow;
                                    // The arrow must exist, but it is not passed to the binding.
                                    if((ImageView) ViewUtils.findChildViewById(modeLayout, R.id.item_arrow) != null) {
                                        modeItem = new ListItemBinding((RelativeLayout) modeLayout, itemLabel, itemSwitch,
                                                itemButton, itemTitle, itemIconLayout, itemIcon);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            if(modeItem == null) {
                throw new NullPointerException("Missing required view with ID: "
                        .concat(modeLayout.getResources().getResourceName(missingItemId)));
            }
            missingId = R.id.countdown_layout;
            RelativeLayout countdownLayout = (RelativeLayout) ViewUtils.findChildViewById(root, R.id.countdown_layout);
            if(countdownLayout != null) {
                missingId = R.id.countdown_title;
                TextView countdownTitle = (TextView) ViewUtils.findChildViewById(root, R.id.countdown_title);
                if(countdownTitle != null) {
                    missingId = R.id.countdown_value;
                    TextView countdownValue = (TextView) ViewUtils.findChildViewById(root, R.id.countdown_value);
                    if(countdownValue != null) {
                        missingId = R.id.countdown_slider;
                        Slider countdownSlider = (Slider) ViewUtils.findChildViewById(root, R.id.countdown_slider);
                        if(countdownSlider != null) {
                            binding = new MoveBackBinding((ScrollView) root, modeItem, countdownLayout,
                                    countdownTitle, countdownValue, countdownSlider);
                        }
                    }
                }
            }
        }
        // Reports the outer ID recorded just before the failed lookup, such as countdown_slider.
        if(binding == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(root.getResources().getResourceName(missingId)));
        }
        views = binding;

        // Joins the two strings as "first (second)" through the localized formatter.
        String onText = ButtonMasterUtils.formatLocalized(getContext(), "%1$s (%2$s)",
                getString(R.string.move_to_edge), getString(R.string.status_on));
        views.titleText.setText(onText);
        // Modes other than 2 and 3 set no title here and leave the switch row as the layout
        // declares it.
        if(mode == 3) {
            titleRes = R.string.enable_idle;

            ListItemBinding modeItem = views.modeItem;
            // Only mode 3 makes the row visible. Its switch starts from the
            // UpdatePositionConfirmDlg preference and defaults to checked.
            modeItem.rootLayout.setVisibility(View.VISIBLE);
            modeItem.labelText.setText(R.string.fullscreen_mode_note);
            ((MySwitchButton) modeItem.divider).setChecked(FloatingBtnSettings.getInstance().prefs
                    .getBoolean("UpdatePositionConfirmDlg", true));
            modeItem.rootLayout.setOnClickListener(new ClickHandler(2, this));
        }
        else if(mode == 2) {
            titleRes = R.string.auto_move_to_edge;
        }
        customView = views.rootView;
        // The positive button gets its own formatter instance, whose onPositive only dismisses.
        positiveListener = new MoveBackLabelFormatter(this);
        positiveTextRes = R.string.btn_apply;

        // Values of 0 or below are reset to 0 and shown with the always-ask text, matching the
        // formatter's label for 0.
        if(timeMinutes > 0) {
            Resources resources = getResources();
            int minute = timeMinutes;
            String text = resources.getQuantityString(R.plurals.seconds, minute, minute);
            views.timeLabel.setText(text);
        }
        else {
            timeMinutes = 0;
            views.timeLabel.setText(R.string.btn_always_ask);
        }
        // The range is 0 to 15 in steps of 1. The clamp below keeps a stored value such as 20
        // inside that range, because the Material slider rejects values outside it.
        views.timeSlider.setValueFrom(0);
        views.timeSlider.setValueTo(15);
        views.timeSlider.setStepSize(1);
        if(timeMinutes < 0) {
            timeMinutes = 0;
        }
        else if(timeMinutes > 15) {
            timeMinutes = 15;
        }
        views.timeSlider.setValue(timeMinutes);
        views.timeSlider.addOnChangeListener(sliderListener);
        views.timeSlider.setLabelFormatter(new MoveBackLabelFormatter(this));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        FloatingBtnSettings settings = FloatingBtnSettings.getInstance();
        // Stored as timeMinutes times 1000 in long arithmetic, so 3 becomes 3000. This runs on
        // every destroy, not only after apply.
        long time = timeMinutes * 1000L;
        settings.prefs.putLong("MoveBackCountdown", time);
    }
}
