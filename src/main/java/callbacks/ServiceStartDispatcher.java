/*
 * Runnable that, for kind 23, asks AutoStartHelper to start what the flip cover screen needs, then
 * recomputes that screen's row visibility. Other kinds do nothing.
 */
package callbacks;

import com.obvania.buttonmaster.ui.ActivityFlipCoverSettings;

import app.autostart.AutoStartHelper;

/**
 * One of the app's merged runnables: kind picks the case, target is
 * what it acts on.
 */
public final class ServiceStartDispatcher implements Runnable {
    public final int kind;
    public final Object target;

    public ServiceStartDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 23: {
                // Flip cover, back from the sensor step: the service starts if a feature needs it.
                ActivityFlipCoverSettings screen = (ActivityFlipCoverSettings) target;
                // The start request comes first, so the rows are recomputed after it.
                AutoStartHelper.requestAutoStart(screen);
                screen.updateRowVisibility();
                return;
            }
            default:
        }
    }
}
