/*
 * Negative dialog listener whose callback does nothing for any kind, so choosing No leaves every
 * setting as it was.
 */
package callbacks;

import app.dialog.AlertDialogFragment;

/**
 * One of the app's merged dialog callbacks: kind picks the case.
 */
public final class CoverCloseConflictNoListener implements AlertDialogFragment.NegativeListener {
    public final int kind;

    public CoverCloseConflictNoListener(int kind) {
        this.kind = kind;
    }

    /** The "No" of the flip-cover conflict dialogs: the dialog only closes. */
    @Override
    public void onNegative() {
    }
}
