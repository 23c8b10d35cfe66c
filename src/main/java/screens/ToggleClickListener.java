/*
 * Handles the toggles of the air gesture screen, chosen by kind. Kind 0 opens the lock screen
 * settings through the activity's launcher. Kind 1 flips the screen-off gesture, and any other
 * value flips the screen-on gesture.
 */
package screens;

import android.content.Intent;
import android.view.View;

import com.obvania.buttonmaster.ui.ActivityAirGestureSettings;
import com.obvania.buttonmaster.ui.ActivityLockScreenSettings;

import app.autostart.AutoStartHelper;
import app.settings.AppSettings;

/**
 * The air-gesture screen's toggles: 0 the lock screen options row, 1 the screen-off gesture
 * switch, 2 the screen-on gesture switch. Turning a gesture on starts the proximity service when it
 * is not running yet.
 */
public final class ToggleClickListener implements View.OnClickListener {
    public final ActivityAirGestureSettings activity;
    public final int kind;

    public ToggleClickListener(ActivityAirGestureSettings activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0: {
                // The extra's name depends on whether the air gesture lock is enabled; whichever
                // name is chosen is passed with the value true.
                String extra = AppSettings.getInstance().isAirGestureLockEnabled() ? "launchGestureLock" : "launchGestureWakeUp";
                activity.settingsLauncher.launch(new Intent(activity, ActivityLockScreenSettings.class).putExtra(extra, true));
                return;
            }
            case 1:
                // The switch's state before the tap decides the action: checked means the gesture
                // is being turned off.
                if (activity.binding.screenOffGestureItem.switchButton.isChecked()) {
                    activity.disableScreenOffGesture();
                } else {
                    activity.enableScreenOffGesture();
                    startService();
                }
                return;
            // Every kind other than 0 and 1 lands here, so this branch acts as the screen-on case.
            default:
                if (activity.binding.screenOnGestureItem.switchButton.isChecked()) {
                    activity.disableScreenOnGesture();
                } else {
                    activity.enableScreenOnGesture();
                    startService();
                }
        }
    }

    public void startService() {
        // Only the enabling branches call this. It asks for auto start only when AutoStartHelper
        // reports it off, and does nothing otherwise.
        if (!AutoStartHelper.isAutoStartEnabled()) {
            AutoStartHelper.requestAutoStart(activity);
        }
    }
}
