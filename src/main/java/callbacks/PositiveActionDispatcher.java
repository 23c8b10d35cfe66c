/*
 * Positive dialog listener that, for kind 18, clears the flip cover setting and its wake-up flag,
 * then enables the screen-off air gesture on the target screen. Other kinds do nothing.
 */
package callbacks;

import com.obvania.buttonmaster.ui.ActivityAirGestureSettings;

import app.dialog.AlertDialogFragment;
import app.settings.AppSettings;
import app.settings.FlipCoverSettings;

/**
 * One of the app's merged dialog callbacks: kind picks the case, target is what it acts on.
 */
public final class PositiveActionDispatcher implements AlertDialogFragment.PositiveListener {
    public final int kind;
    public final Object target;

    public PositiveActionDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onPositive() {
        switch (kind) {
            case 18:
                // Air gesture conflict "Yes": the flip cover goes off, then the screen-off gesture goes on.
                AppSettings.getInstance().store.putBoolean("FlipCoverEnabled", false);
                FlipCoverSettings.getInstance().setFlipCoverWakeUpEnabled(false);
                ((ActivityAirGestureSettings) target).enableScreenOffGesture();
                return;
            default:
        }
    }
}
