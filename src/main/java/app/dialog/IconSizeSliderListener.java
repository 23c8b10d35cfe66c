/*
 * A shared slider change callback in which kind picks how the untyped target is cast and which of
 * its fields takes the new value: icon alpha, a delay with its text, an idle duration with its
 * text, or a sound volume. Each branch stores the value first, and saving settings or messaging
 * the sound handler happens only for user-driven changes.
 */
package app.dialog;

import android.view.ViewConfiguration;
import android.widget.TextView;

import com.google.android.material.slider.Slider;
import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.ui.ActivityButtonSettings;

import app.notice.ButtonMasterUtils;

public final class IconSizeSliderListener implements Slider.OnChangeListener {

    /**
     * 0 is the idle duration, 1 the delay and 2 the volume; any other value takes the icon-alpha
     * branch.
     */
    public final int kind;
    /**
     * Must be an instance of the class that the kind's branch casts to, or the cast throws
     * ClassCastException.
     */
    public final Object target;

    public IconSizeSliderListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onValueChange(Slider e, float value, boolean fromUser) {
        switch (kind) {
            default -> {
                var fragment = (ActivityButtonSettings) target;
                fragment.iconAlpha   = (int) value;
                if (fromUser) {
                    fragment.saveSettings(false, false);
                }
            }
            case 1 -> {
                var fragment = (DelayDialogFragment) target;
                // steps of 100 ms, offset by 200 ms
                var delay = (int) ((int) (value / 100.f) * 100.0f) + 200L;
                fragment.delayMillis = delay;
                // When the delay equals the system long-press timeout, the default-value text is
                // appended to the label in parentheses.
                if (delay == ViewConfiguration.getLongPressTimeout()) {
                    String label = fragment.getString(R.string.dialog_message_system_time_source_delay, ButtonMasterUtils.formatLocalized(fragment.getActivity(), "%.1f", ((float)fragment.delayMillis) / 1000.0f));
                    label = ButtonMasterUtils.formatLocalized(fragment.getActivity(), "%1$s (%2$s)", label, fragment.getString(R.string.default_value));
                    fragment.valueText.setText(label);
                } else {
                    fragment.valueText.setText(fragment.getString(R.string.dialog_message_system_time_source_delay, ButtonMasterUtils.formatLocalized(fragment.getActivity(), "%.1f", ((float)fragment.delayMillis) / 1000.0f)));
                }
            }
            case 0 -> {
                var dlg = (IdleModeDialog) target;
                dlg.timeMillis = (long) value * 1000L;
                int seconds = (int) (dlg.timeMillis / 1000L);
                final String s = dlg.getResources().getQuantityString(R.plurals.autoClickerCountdownSeconds, seconds, seconds);
                dlg.views.timeValue.setText(s);
            }
            case 2 -> {
                final SoundSettingsFragment fragment = (SoundSettingsFragment) target;
                fragment.volume = (int) value;
                if (fromUser && fragment.handler != null) {
                    fragment.handler.sendEmptyMessage(3);
                }
            }
        }
    }
}
