/*
 * Handles taps on the two in-call switches of the air gesture screen. kind picks both the switch
 * and the setting key: ScreenOffInCallState for 0, LockInCallState otherwise.
 */
package screens;

import android.view.View;

import androidx.core.app.ActivityCompat;

import com.obvania.buttonmaster.service.ServiceProximitySensor;
import com.obvania.buttonmaster.ui.ActivityAirGestureSettings;
import com.obvania.buttonmaster.ui.widget.MySwitchButton;

import app.backup.PermissionRequester;
import app.settings.AppSettings;

/**
 * The in-call switches of the air gestures: 0 screen off, 1 screen on. Turning one on asks for the
 * phone state permission first.
 */
public final class InCallClickListener implements View.OnClickListener {
    public final ActivityAirGestureSettings activity;
    public final int kind;

    public InCallClickListener(ActivityAirGestureSettings activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        MySwitchButton switchButton = kind == 0 ? activity.binding.screenOffInCallRow.switchButton
                : activity.binding.screenOnInCallRow.switchButton;
        String key = kind == 0 ? "ScreenOffInCallState" : "LockInCallState";
        // The switch is read before it changes: a checked switch turns off at once, with no
        // permission check.
        if (switchButton.isChecked()) {
            switchButton.setChecked(false);
            AppSettings.getInstance().store.putBoolean(key, false);
        } else if (!PermissionRequester.hasMissingPermission(activity.phonePermissions)) {
            switchButton.setChecked(true);
            AppSettings.getInstance().store.putBoolean(key, true);
        } else {
            // Neither the switch nor the setting changes here. The activity flag marks which
            // switch asked, and the permission request carries request code 1.
            if (kind == 0) {
                activity.waitingScreenOffInCall = true;
            } else {
                activity.waitingLockInCall = true;
            }
            ActivityCompat.requestPermissions(activity, activity.phonePermissions, 1);
        }
        // This runs after every branch, the permission request included, so a running proximity
        // service is reloaded even when nothing was stored.
        if (ServiceProximitySensor.isRunning()) {
            ServiceProximitySensor.reload(activity);
        }
    }
}
