/*
 * Runs one of two actions on the screen recorder settings screen, chosen by mode: mode 0 toggles
 * result-in-notification, and any other mode asks the root layout to lay out again.
 */
package app.action;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.obvania.buttonmaster.ui.ActivityScreenRecorderSettings;

public final class ScreenRecorderRunnable implements Runnable {

    public final int mode;
    public final ActivityScreenRecorderSettings screen;

    public ScreenRecorderRunnable(ActivityScreenRecorderSettings screen, int mode) {
        this.mode = mode;
        this.screen = screen;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        ActivityScreenRecorderSettings screen = this.screen;

        switch (mode) {
            case 0:
                screen.toggleResultInNotify();
                break;
            default:
                // requestLayout schedules a new measure and layout pass for the root layout and
                // its children.
                screen.binding.rootLayout.requestLayout();
                break;
        }
    }
}
