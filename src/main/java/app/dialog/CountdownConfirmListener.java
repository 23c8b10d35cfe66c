/*
 * Handles the countdown picker's buttons: positive only closes the dialog, while negative first
 * hands the dialog's current countdown to its listener, when one is set, and then closes it.
 */
package app.dialog;

public final class CountdownConfirmListener implements AlertDialogFragment.PositiveListener, AlertDialogFragment.NegativeListener {

    public final NumberPickerDialog dialog;

    public CountdownConfirmListener(NumberPickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onPositive() {
        dialog.dismiss();
    }

    @Override
    public final void onNegative() {
        NumberPickerDialog.CountdownListener listener = dialog.listener;
        if (listener != null)
            listener.onCountdownSet(dialog.countdown);
        dialog.dismiss();
    }
}
