package r;

import app.dialog.AlertDialogFragment;

/**
 * One of the app's merged dialog callbacks (R8 placed it in this package): kind picks the case.
 */
public final class p0_2 implements AlertDialogFragment.NegativeListener {
    public final int kind;

    public p0_2(int kind) {
        this.kind = kind;
    }

    /** The "No" of the flip-cover conflict dialogs: the dialog only closes. */
    @Override
    public void onNegative() {
    }
}
