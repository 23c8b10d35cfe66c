/*
 * Lets the user pick a long-press delay on a slider and reports it when the dialog goes away.
 * onCreate reads the time argument, shows the current value as seconds, and sets a 0 to 1800
 * slider in steps of 100 whose position 0 stands for 200 ms. TimeLabelFormatter formats the slider
 * labels and closes the dialog from the done button. onDestroy sends delayMillis to delayListener
 * once and then drops the listener.
 */
package app.dialog;


import com.obvania.buttonmaster.R;
import android.os.Bundle;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.google.android.material.slider.Slider;

import app.notice.ButtonMasterUtils;

public class DelayDialogFragment extends AlertDialogFragment {

    public static final int DEFAULT_STATE = 0;

    public TextView valueText;

    public DelayDialogFragment.DelayListener delayListener;
    public long delayMillis = 0L;
    public View contentView;

    public final IconSizeSliderListener sliderListener = new IconSizeSliderListener(
        1,
        this
    );

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Falls back to 200 ms when the key is absent; without arguments delayMillis stays 0.
            delayMillis = bundle.getLong("time", 200L);
        }

        contentView = getActivity().getLayoutInflater().inflate(
            R.layout.dialog_vibrate,
            null
        );

        TextView title = contentView.findViewById(R.id.vibrate_dialog_sound_row);
        title.setText(R.string.long_press_timeout_label);

        valueText = contentView.findViewById(R.id.vibrate_dialog_volume_row);

        titleRes = R.string.fb_long_press_time;
        customView = contentView;

        positiveListener = new TimeLabelFormatter(this);
        positiveTextRes = R.string.done;

        String text;
        String d;

        // When the value equals the system long-press timeout, a second string is added in
        // parentheses after the seconds.
        if (delayMillis == ViewConfiguration.getLongPressTimeout()) {
            d = getString(
                R.string.x_seconds,
                ButtonMasterUtils.formatLocalized(
                    getActivity(),
                    "%.1f",
                    delayMillis / 1000.0f
                )
            );
            text = ButtonMasterUtils.formatLocalized(
                getActivity(),
                "%1$s (%2$s)",
                d,
                getString(R.string.system_default_folder)
            );
        } else {
            text = getString(
                R.string.x_seconds,
                ButtonMasterUtils.formatLocalized(
                    getActivity(),
                    "%.1f",
                    delayMillis / 1000.0f
                )
            );
        }

        valueText.setText(text);

        Slider slider = contentView.findViewById(R.id.vibrate_dialog_duration);
        float from = 0.0f;
        slider.setValueFrom(from);
        float to = 1800.0f;
        slider.setValueTo(to);
        float step = 100.0f;
        slider.setStepSize(step);
        // Slider position 0 stands for 200 ms; clamp to the slider range
        float value = (int) ((delayMillis - 200L) / 100.0f) * step;
        // For example, 500 ms gives 300; 2500 ms gives 2300, which is clamped to 1800; 0 ms gives
        // -200, so the slider stays at 0.
        if (value > to) {
            from = to;
        } else if (!(value < from)) {
            from = value;
        }
        slider.addOnChangeListener(sliderListener);
        slider.setLabelFormatter(new TimeLabelFormatter(this));
        slider.setValue(
            from
        );
    }

    /**
     * Reports whatever delayMillis holds at this point, then clears the listener so it is called
     * at most once.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (delayListener != null) {
            delayListener.onDelayChanged(delayMillis);
            delayListener = null;
        }
    }

    public interface DelayListener {
        void onDelayChanged(long delayMillis);
    }
}
