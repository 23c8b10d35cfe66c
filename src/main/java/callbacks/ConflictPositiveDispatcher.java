/*
 * Positive dialog listener that, for kind 20, settles the clash between flip cover and air
 * gestures on the flip cover side. target must be an ActivityFlipCoverSettings or the cast throws,
 * and other kinds do nothing.
 */
package callbacks;

import com.obvania.buttonmaster.ui.ActivityFlipCoverSettings;

import app.dialog.AlertDialogFragment;

import base.FlipCoverConflictListener;

/**
 * One of the app's merged dialog callbacks: kind picks the case,
 * target is what it acts on.
 */
public final class ConflictPositiveDispatcher implements AlertDialogFragment.PositiveListener {
    public final int kind;
    public final Object target;

    public ConflictPositiveDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onPositive() {
        switch (kind) {
            case 20:
                // Flip cover conflict "Yes": the air gestures go off, then waking on open goes on.
                FlipCoverConflictListener.turnOffAirGestures();
                ((ActivityFlipCoverSettings) target).enableWakeUp();
                return;
            default:
        }
    }
}
