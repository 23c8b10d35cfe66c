/*
 * Handles activity results. Only kind 17 acts, and target must then be the air gesture screen.
 */
package results;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.obvania.buttonmaster.ui.ActivityAirGestureSettings;

/**
 * One of the app's merged result callbacks: kind picks the case, target is what it acts on.
 */
public final class ActivityResultHandler implements ActivityResultCallback<ActivityResult> {
    public final int kind;
    public final Object target;

    public ActivityResultHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        switch (kind) {
            case 17: {
                // Air gesture, back from the lock screen options (which can switch the gestures off).
                ActivityAirGestureSettings screen = (ActivityAirGestureSettings) target;
                // The result code and data are not read: after every return the screen-on,
                // screen-off and global rows are redrawn, in that order.
                screen.refreshScreenOnViews();
                screen.refreshScreenOffViews();
                screen.updateGlobalRows();
                return;
            }
            default:
        }
    }
}
