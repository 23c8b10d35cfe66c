/*
 * Formats the idle-duration slider's label as a seconds count, and doubles as a positive-button
 * callback that closes the dialog.
 */
package app.dialog;

import com.google.android.material.slider.LabelFormatter;
import com.obvania.buttonmaster.R;

public final class DurationLabelFormatter implements AlertDialogFragment.PositiveListener, LabelFormatter {

    public final IdleModeDialog dialog;

    public DurationLabelFormatter(IdleModeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final String getFormattedValue(final float value) {
        // Formatting also stores the duration on the dialog: 3.7 truncates to 3 and becomes 3000
        // ms, which reads back as 3 seconds.
        dialog.timeMillis = (long) value * 1000L;
        int seconds = (int) (dialog.timeMillis / 1000L);
        return dialog.getResources().getQuantityString(R.plurals.autoClickerCountdownSeconds, seconds, seconds);
    }

    @Override
    public final void onPositive() {
        dialog.dismiss();
    }
}
