/*
 * Runnable that redraws a screen after a delay, with kind choosing the screen: 17 for the
 * accessibility button screen, 19 for the flip cover screen and 18 for the air gesture screen.
 * Each case casts target to its screen, so kind and target must match or the cast throws. Any
 * other kind does nothing.
 */
package callbacks;

/**
 * One of the app's merged runnables: kind picks the case, target is
 * what it acts on.
 */
public final class RedrawTaskDispatcher implements Runnable {
    public final int kind;
    public final Object target;

    public RedrawTaskDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 17:
                // ActivityAccBtnSettings: a redraw one second after the enter animation.
                ((com.obvania.buttonmaster.ui.ActivityAccBtnSettings) target).refreshViews();
                ((com.obvania.buttonmaster.ui.ActivityAccBtnSettings) target).updateButtonVisibility();
                return;
            case 19: {
                // Flip cover, 500 ms after coming back from the accessibility settings: the app
                // chooser opens once the service is on.
                com.obvania.buttonmaster.ui.ActivityFlipCoverSettings screen =
                        (com.obvania.buttonmaster.ui.ActivityFlipCoverSettings) target;
                // The chooser opens only when the service is enabled; otherwise the run ends
                // without showing anything.
                if (com.obvania.buttonmaster.service.ServiceAppAccessibility.isEnabled()) {
                    screen.showStopInAppsDialog(true);
                }
                break;
            }
            case 18: {
                // Air gesture, 1 s after setup: both panels follow the stored settings again.
                com.obvania.buttonmaster.ui.ActivityAirGestureSettings screen =
                        (com.obvania.buttonmaster.ui.ActivityAirGestureSettings) target;
                // The screen-on panel is refreshed before the screen-off panel, then the rows
                // shared by both gestures.
                screen.refreshScreenOnViews();
                screen.refreshScreenOffViews();
                screen.updateGlobalRows();
                break;
            }
            default:
        }
    }
}
