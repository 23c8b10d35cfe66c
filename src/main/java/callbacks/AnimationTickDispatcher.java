/*
 * Runnable that, for kind 16, animates the air gesture screen. Each run steps the tick counter
 * stored on the screen, redraws the subtitle and image of each enabled gesture for that step, and
 * posts itself again one second later. The loop stops by itself once both gestures are off.
 */
package callbacks;

/**
 * One of the app's merged runnables: kind picks the case, target is
 * what it acts on.
 */
public final class AnimationTickDispatcher implements Runnable {
    public final int kind;
    public final Object target;

    public AnimationTickDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 16: {
                // Air gesture, every second while a gesture is on: its steps advance one frame.
                com.obvania.buttonmaster.ui.ActivityAirGestureSettings screen =
                        (com.obvania.buttonmaster.ui.ActivityAirGestureSettings) target;
                // The counter wraps after 5, so steps run 0 to 5 and index both image arrays; for
                // example, tick 5 becomes 0.
                screen.tick = (screen.tick + 1) % 6;
                boolean screenOff = app.settings.AppSettings.getInstance().isAirGestureEnabled();
                boolean screenOn = app.settings.AppSettings.getInstance().isAirGestureLockEnabled();
                if (screenOff) {
                    screen.updateScreenOffSubtitle(screen.tick);
                    screen.binding.screenOffImage.setImageResource(
                            com.obvania.buttonmaster.ui.ActivityAirGestureSettings.CARD_BACKGROUNDS_DARK[screen.tick]);
                }
                if (screenOn) {
                    screen.updateScreenOnSubtitle(screen.tick);
                    screen.binding.screenOnImage.setImageResource(
                            com.obvania.buttonmaster.ui.ActivityAirGestureSettings.CARD_BACKGROUNDS[screen.tick]);
                }
                if (screenOff || screenOn) {
                    // Reposts this same runnable, so the loop goes on until neither setting is on
                    // at a tick.
                    screen.handler.postDelayed(this, 1000L);
                }
                break;
            }
            default:
        }
    }
}
