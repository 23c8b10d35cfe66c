/*
 * Formats the countdown slider's value label, and also serves as a positive-button callback that
 * just closes the dialog.
 */
package app.dialog;

import com.google.android.material.slider.LabelFormatter;
import com.obvania.buttonmaster.R;

public final class CountdownLabelFormatter implements AlertDialogFragment.PositiveListener, LabelFormatter {

    public final NumberPickerDialog dialog;

    public CountdownLabelFormatter(NumberPickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final String getFormattedValue(final float value) {
        // The float is truncated, so 2.9 reads as 2 seconds; zero or less shows the never text
        // instead of a seconds count.
        var intValue = (int) value;
        return (intValue <= NumberPickerDialog.MIN_COUNTDOWN)
                ?
                dialog.getString(R.string.toggleEndlessAutoClickerNever) :
                dialog.getResources().
                        getQuantityString(R.plurals.autoClickerCountdownSeconds, intValue, intValue);
    }

    @Override
    public final void onPositive() {
        dialog.dismiss();
    }
}
