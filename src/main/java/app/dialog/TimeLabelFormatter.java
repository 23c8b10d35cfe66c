/*
 * Turns a delay slider's position into a localized seconds label and closes the dialog from the
 * done button.
 */
package app.dialog;


import com.obvania.buttonmaster.R;
import com.google.android.material.slider.LabelFormatter;

import app.notice.ButtonMasterUtils;

public final class TimeLabelFormatter
    implements AlertDialogFragment.PositiveListener, LabelFormatter {

    public final DelayDialogFragment host;

    public TimeLabelFormatter(DelayDialogFragment fragment) {
        this.host = fragment;
    }

    @Override
    public final void onPositive() {
        host.dismiss();
    }

    // Slider values start at 0 for a 200 ms delay
    @Override
    public final String getFormattedValue(float value) {
        // Rounds down to a step of 100 and adds 200: 350 gives 300 + 200 = 500 ms, shown as 0.5
        // seconds.
        long multipliedValue = (int) ((int) (value / 100.0F) * 100.0F) + 200L;
        return host.getString(
            R.string.x_seconds,
            ButtonMasterUtils.formatLocalized(
                host.getActivity(),
                "%.1f",
                multipliedValue / 1000.0F
            )
        );
    }
}
