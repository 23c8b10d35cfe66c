/*
 * Runs one of three actions on the screenshot settings screen, chosen by mode. Mode 0 clears the
 * SystemWarning preference and refreshes the adapter. Mode 1 toggles the result page, and any
 * other mode toggles the result notification.
 */
package app.action;

import android.view.View;

import app.settings.ScreenshotSettings;
import com.obvania.buttonmaster.ui.ActivityScreenshotSettings;

public final class ScreenshotSettingsRunnable implements Runnable {

    public final int mode;
    public final ActivityScreenshotSettings screen;

    public ScreenshotSettingsRunnable(ActivityScreenshotSettings screen, int mode) {
        this.mode = mode;
        this.screen = screen;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        ActivityScreenshotSettings screen = this.screen;

        switch (mode) {
            case 0:
                View listView = screen.listView;
                // The warning is cleared only when the list exists and currently holds a
                // BYPASS_WARNING row. notifyDataSetChanged then tells the list to redraw its rows
                // from the adapter's data.
                if (listView != null && listView.findViewWithTag("BYPASS_WARNING") != null) {
                    screen.listView.findViewWithTag("BYPASS_WARNING");
                    ScreenshotSettings.getInstance().prefs.putBoolean("SystemWarning", false);
                    screen.adapter.notifyDataSetChanged();
                }
                break;
            case 1:
                screen.toggleResultPage();
                break;
            default:
                screen.toggleResultNotification();
                break;
        }
    }
}
