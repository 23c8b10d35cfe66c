/*
 * Runnable that, for kind 17, tells the developer options adapter that its data changed, so every
 * row rebinds against the stored flags. Other kinds do nothing.
 */
package callbacks;

/**
 * One of the app's merged runnables: kind picks the case, target is
 * what it acts on.
 */
public final class RowRefreshDispatcher implements Runnable {
    public final int kind;
    public final Object target;

    public RowRefreshDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 17: {
                // Developer options, 1 s after the screen came up: the rows follow the stored flags.
                com.obvania.buttonmaster.ui.ActivityDeveloperMode screen =
                        (com.obvania.buttonmaster.ui.ActivityDeveloperMode) target;
                // The adapter may not be set yet; then this run skips the refresh, and nothing
                // here posts it again.
                if (screen.optionsAdapter != null) {
                    screen.optionsAdapter.notifyDataSetChanged();
                }
                break;
            }
            default:
        }
    }
}
