/*
 * Handles the dialog's confirm button by writing false to both air-gesture flags and then enabling
 * lock on close through the owning activity.
 */
package base;

import com.obvania.buttonmaster.ui.ActivityFlipCoverSettings;

import app.dialog.AlertDialogFragment;
import app.settings.AppSettings;

/**
 * "Yes" of the flip-cover conflict dialog: the air gestures go off, then locking on close goes on.
 */
public final class FlipCoverConflictListener implements AlertDialogFragment.PositiveListener {
    public final ActivityFlipCoverSettings activity;

    public FlipCoverConflictListener(ActivityFlipCoverSettings activity) {
        this.activity = activity;
    }

    @Override
    public void onPositive() {
        // The air-gesture flags are cleared first, so enableFlipCoverClose runs with both already
        // stored as off.
        turnOffAirGestures();
        activity.enableFlipCoverClose();
    }

    /**
     * Static because it needs no activity; it writes false to the lock flag and to the main
     * air-gesture flag.
     */
    public static void turnOffAirGestures() {
        AppSettings.getInstance().store.putBoolean("AirGestureLockEnabled", false);
        AppSettings.getInstance().store.putBoolean("AirGestureEnabled", false);
    }
}
