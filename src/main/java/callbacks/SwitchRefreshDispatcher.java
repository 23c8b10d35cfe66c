/*
 * Runnable that, for kind 17, casts target to the quick settings screen and has it reread its
 * toggle states. Other kinds do nothing, and a target of another type makes the cast throw.
 */
package callbacks;

/**
 * One of the app's merged runnables: kind picks the case, target is
 * what it acts on.
 */
public final class SwitchRefreshDispatcher implements Runnable {
    public final int kind;
    public final Object target;

    public SwitchRefreshDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 17:
                // ActivityQuickSettings: the toggles are read again a second after the start.
                ((com.obvania.buttonmaster.ui.ActivityQuickSettings) target).updateSwitchStates();
                return;
            default:
        }
    }
}
