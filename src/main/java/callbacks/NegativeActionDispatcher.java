/*
 * Negative dialog listener that keeps its kind but does nothing with it, so choosing No just lets
 * the dialog close.
 */
package callbacks;

import app.dialog.AlertDialogFragment;

/**
 * One of the app's merged dialog callbacks: kind picks the case.
 */
public final class NegativeActionDispatcher implements AlertDialogFragment.NegativeListener {
    public final int kind;

    public NegativeActionDispatcher(int kind) {
        this.kind = kind;
    }

    /** The "No" of the air-gesture conflict dialogs: the dialog only closes. */
    @Override
    public void onNegative() {
    }
}
