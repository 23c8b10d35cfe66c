/*
 * Implements the dialog's negative callback with an empty body, so for every kind onNegative
 * returns without acting.
 */
package handlers;

import app.dialog.AlertDialogFragment;

/**
 * One of the app's merged dialog callbacks: kind picks the case.
 */
public final class DialogActionHandler implements AlertDialogFragment.NegativeListener {
    public final int kind;

    public DialogActionHandler(int kind) {
        this.kind = kind;
    }

    /** The "No" of the air-gesture conflict dialogs: the dialog only closes. */
    @Override
    public void onNegative() {
    }
}
