/*
 * Runnable for the floating ball's receiver that hides the ball's icon with an animation. Mode 0
 * only hides. Any other mode first turns on the hide-in-current-app setting and starts the
 * accessibility window-state monitor, then hides.
 */
package app.service.listeners;

import com.obvania.buttonmaster.service.ServiceAppAccessibility;
import com.obvania.buttonmaster.service.ServiceFloatingBall;
import com.obvania.buttonmaster.service.ServiceFloatingBall.FloatingReceiver;

import app.settings.FloatingBtnSettings;

public final class FloatingBallReceiverTask implements Runnable {
    public final FloatingReceiver receiver;
    public final int mode;

    public FloatingBallReceiverTask(FloatingReceiver receiver, int mode) {
        this.mode = mode;
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                FloatingReceiver receiver = this.receiver;
                int i = ServiceFloatingBall.LOG_NONE;
                receiver.owner.hideIconAnimated();
                break;
            }
            default: {
                FloatingReceiver receiver = this.receiver;
                // Mode is fixed at construction, so a given instance always takes the same branch.
                FloatingBtnSettings.getInstance().setHideInCurrentApp(true);
                ServiceAppAccessibility.startWindowStateMonitor();
                int i = ServiceFloatingBall.LOG_NONE;
                receiver.owner.hideIconAnimated();
            }
        }
    }
}
