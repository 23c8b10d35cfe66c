/*
 * Handles taps on the flip-cover switches by kind. The charging switch is toggled and stored here,
 * while wake-up and lock on close go to the activity's enable and disable methods. Enabling either
 * of those also asks for auto-start when it is not on yet.
 */
package base;

import android.view.View;

import com.obvania.buttonmaster.service.ServiceProximitySensor;
import com.obvania.buttonmaster.ui.ActivityFlipCoverSettings;

import app.autostart.AutoStartHelper;
import app.settings.AppSettings;

/**
 * The flip-cover screen's switches: 0 run while charging, 1 wake up when opened, 2 lock when
 * closed. Turning a feature on starts the proximity service when it is not running yet.
 */
public final class FlipCoverSwitchListener implements View.OnClickListener {
    public final ActivityFlipCoverSettings activity;
    public final int kind;

    public FlipCoverSwitchListener(ActivityFlipCoverSettings activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0: {
                // The new state is the inverse of what the switch showed before the tap.
                boolean enabled = !activity.binding.runInChargingRow.switchButton.isChecked();
                activity.binding.runInChargingRow.switchButton.setChecked(enabled);
                AppSettings.getInstance().store.putBoolean("RunningInCharging", enabled);
                // Changing the charging flag only reloads a service that is already running; it
                // does not start one.
                if (ServiceProximitySensor.isRunning()) {
                    ServiceProximitySensor.reload(activity);
                }
                return;
            }
            case 1:
                // The checked state before the tap chooses between disabling and enabling.
                if (activity.binding.flipCoverWakeUpRow.switchButton.isChecked()) {
                    activity.disableWakeUp();
                } else {
                    activity.enableWakeUp();
                    startService();
                }
                return;
            // Any kind other than 0 or 1 is handled as the lock-on-close switch.
            default:
                if (activity.binding.flipCoverCloseRow.switchButton.isChecked()) {
                    activity.disableFlipCoverClose();
                } else {
                    activity.enableFlipCoverClose();
                    startService();
                }
        }
    }

    /**
     * Starts nothing directly; it calls requestAutoStart only when isAutoStartEnabled returns
     * false.
     */
    public void startService() {
        if (!AutoStartHelper.isAutoStartEnabled()) {
            AutoStartHelper.requestAutoStart(activity);
        }
    }
}
