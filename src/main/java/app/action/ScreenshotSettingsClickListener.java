/*
 * Handles clicks on the screenshot settings screen, chosen by mode: mode 0 toggles the result page
 * and any other mode toggles the result notification. These are the same two actions that
 * ScreenshotSettingsRunnable runs for its mode 1 and default.
 */
package app.action;

import android.view.View;

import com.obvania.buttonmaster.ui.ActivityScreenshotSettings;

public final class ScreenshotSettingsClickListener implements View.OnClickListener {

    public final ActivityScreenshotSettings screen;

    public ScreenshotSettingsClickListener(ActivityScreenshotSettings screen, int mode) {
        this.mode = mode;
        this.screen = screen;
    }

    public final int mode;

    @Override
    public final void onClick(View v) {
        int mode = this.mode;
        ActivityScreenshotSettings screen = this.screen;

        switch (mode) {
            case 0: {
                screen.toggleResultPage();
                break;
            }
            default: {
                screen.toggleResultNotification();
                break;
            }
        }
    }
}
