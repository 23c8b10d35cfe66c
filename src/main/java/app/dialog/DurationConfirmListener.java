/*
 * Handles the idle-mode dialog's buttons: positive only closes it, while negative hands the
 * dialog's alpha and millisecond duration to its settings listener, if set, and then closes it.
 */
package app.dialog;

public final class DurationConfirmListener implements AlertDialogFragment.PositiveListener, AlertDialogFragment.NegativeListener {

    public final IdleModeDialog host;

    public DurationConfirmListener(IdleModeDialog host) {
        this.host = host;
    }

    @Override
    public final void onPositive() {
        host.dismiss();
    }

    @Override
    public final void onNegative() {
        IdleModeDialog.IdleSettingsListener listener = host.listener;
        if (listener != null)
            listener.apply(host.alpha, host.timeMillis);
        host.dismiss();
    }
}
