/*
 * Delegates taps on two screenshot options to the activity: type 0 toggles the centred countdown,
 * and any other type toggles the bypass-warning option.
 */
package app.action;

import android.view.View;

import com.obvania.buttonmaster.ui.ActivityScreenshotSettings;

public final class ScreenshotSettingsClickListener2 implements View.OnClickListener {
    public final int type;
    public final ActivityScreenshotSettings activity;
    public ScreenshotSettingsClickListener2(final ActivityScreenshotSettings activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (type) {
            case 0:
                activity.toggleCountdownInCenter();
                break;
            default:
                activity.toggleBypassWarning();
                break;
        }
    }
}
