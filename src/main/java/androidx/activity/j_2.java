package androidx.activity;

/**
 * One of the app's merged runnables (R8 placed it in this package): kind picks the case, target is
 * what it acts on.
 */
public final class j_2 implements Runnable {
    public final int kind;
    public final Object target;

    public j_2(int kind, Object target) {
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
                if (screen.optionsAdapter != null) {
                    screen.optionsAdapter.notifyDataSetChanged();
                }
                break;
            }
            default:
        }
    }
}
