/*
 * Runnable for two delayed syncs chosen by kind. Kind 24 scrolls the multiple icons list to the
 * icon just added or edited. Kind 21 sets the flip cover switches from FlipCoverSettings and
 * recomputes row visibility. Other kinds do nothing.
 */
package callbacks;

/**
 * One of the app's merged runnables: kind picks the case, target is
 * what it acts on.
 */
public final class SyncTaskDispatcher implements Runnable {
    public final int kind;
    public final Object target;

    public SyncTaskDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 24: {
                // ActivityMultipleIconsSetting, 200 ms after an icon was added or replaced: the list
                // scrolls to that icon (an added one sits just before the trailing add cell).
                com.obvania.buttonmaster.ui.ActivityMultipleIconsSetting settings =
                        (com.obvania.buttonmaster.ui.ActivityMultipleIconsSetting) target;
                if (settings.recyclerView != null && settings.iconAdapter != null) {
                    // editPosition -1 marks a new icon. With 5 items, the last being the add cell,
                    // the scroll goes to position 3, the added icon; otherwise it goes to the
                    // edited position.
                    settings.recyclerView.smoothScrollToPosition(settings.editPosition == -1
                            ? settings.iconAdapter.getItemCount() - 2 : settings.editPosition);
                }
                break;
            }
            case 21: {
                // Flip cover, 1 s after setup: the switches and rows are synced with the stored state.
                com.obvania.buttonmaster.ui.ActivityFlipCoverSettings screen =
                        (com.obvania.buttonmaster.ui.ActivityFlipCoverSettings) target;
                app.settings.FlipCoverSettings settings = app.settings.FlipCoverSettings.getInstance();
                // Both switches are set from the stored flags first, and the rows are recomputed
                // after them.
                screen.binding.flipCoverCloseRow.switchButton.setChecked(settings.isFlipCoverCloseEnabled());
                screen.binding.flipCoverWakeUpRow.switchButton.setChecked(settings.isFlipCoverWakeUpEnabled());
                screen.updateRowVisibility();
                break;
            }
            default:
        }
    }
}
