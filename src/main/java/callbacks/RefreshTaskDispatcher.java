/*
 * Runnable that brings a screen or widget up to date, chosen by kind: 25 for the button settings
 * rows, 29 for an analog clock's hands and 27 for the action picker's summary. target is cast to
 * the type each kind expects, so a mismatched pair throws. Other kinds do nothing.
 */
package callbacks;

/**
 * One of the app's merged runnables: kind picks the case, target is
 * what it acts on.
 */
public final class RefreshTaskDispatcher implements Runnable {
    public final int kind;
    public final Object target;

    public RefreshTaskDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 25:
                // Button settings, 1 s after setup: the rows are synced with the stored state again.
                ((com.obvania.buttonmaster.ui.ActivityButtonSettings) target).refreshState();
                break;
            case 29: {
                // Analog clock tick, on the UI thread: the hands move to the current time.
                com.obvania.buttonmaster.ui.widget.AnalogClockView clock = (com.obvania.buttonmaster.ui.widget.AnalogClockView) target;
                // Each run moves the hands once; this runnable does not post itself again.
                clock.refreshTime();
                break;
            }
            case 27:
                // ActivityPickerAction, 1 s after its content is ready: the rows and the done
                // button are bound again against the current selection and search.
                ((com.obvania.buttonmaster.ui.ActivityPickerAction) target).updateSummary();
                break;
            default:
        }
    }
}
