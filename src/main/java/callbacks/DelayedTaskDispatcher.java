/*
 * Runnable that, for kind 20, opens the app chooser on the air gesture screen held in target,
 * passing false. It does this only if ServiceAppAccessibility reports that it is running;
 * otherwise, and for other kinds, run does nothing. target must be an ActivityAirGestureSettings
 * or the cast throws.
 */
package callbacks;

import com.obvania.buttonmaster.service.ServiceAppAccessibility;
import com.obvania.buttonmaster.ui.ActivityAirGestureSettings;

/**
 * One of the app's merged runnables: kind picks the case, target is what it acts on.
 */
public final class DelayedTaskDispatcher implements Runnable {
    public final int kind;
    public final Object target;

    public DelayedTaskDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 20:
                // Air gesture, 500 ms after coming back from the accessibility settings: the app
                // chooser opens once the service runs.
                if (ServiceAppAccessibility.isRunning()) {
                    ((ActivityAirGestureSettings) target).showAppChooser(false);
                }
                return;
            default:
        }
    }
}
