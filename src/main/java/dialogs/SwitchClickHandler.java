/*
 * Turns a click into one action chosen by kind. Only kind 5 acts: it toggles the flip-cover light
 * sensor setting on the screen passed as target, and every other kind returns without doing
 * anything.
 */
package dialogs;

import android.view.View;

import com.obvania.buttonmaster.service.ServiceProximitySensor;
import com.obvania.buttonmaster.ui.ActivityFlipCoverSettings;

import app.settings.AppSettings;

/**
 * One of the app's merged click listeners: kind picks the case, target is what it acts on.
 */
public final class SwitchClickHandler implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public SwitchClickHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 5: {
                // Flip cover: the light sensor switch (a close counts only in the dark).
                ActivityFlipCoverSettings screen = (ActivityFlipCoverSettings) target;
                // The new state is the opposite of what the switch currently shows, so after a
                // click the switch and the stored LightSensor flag hold the same value.
                boolean enabled = !screen.binding.lightSensorRow.switchButton.isChecked();
                screen.binding.lightSensorRow.switchButton.setChecked(enabled);
                AppSettings.getInstance().store.putBoolean("LightSensor", enabled);
                // Only a running service is reloaded; a stopped one is not started by this click.
                if (ServiceProximitySensor.isRunning()) {
                    ServiceProximitySensor.reload(screen);
                }
                return;
            }
            default:
        }
    }
}
