/*
 * A ShakeDetector.Listener whose target is a ProximitySensor. It reads and writes the sensor's
 * lastEventTime to debounce shakes, and checks the sensor's powerManager to choose which callback
 * method to call.
 */
package task;

import android.os.SystemClock;

import com.squareup.seismic.ShakeDetector;

import app.backup.ProximitySensor;

/**
 * Shake listener of ProximitySensor (kind 9): a shake heard within a second of the last one is
 * dropped; otherwise the callback hears onShake, or onIdle while the screen is off.
 */
public final class ActionListener implements ShakeDetector.Listener {
    public final int kind;
    public final Object target;

    public ActionListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void hearShake() {
        ProximitySensor sensor = (ProximitySensor) target;
        ProximitySensor.Callback callback = sensor.callback;
        long now = SystemClock.elapsedRealtime();
        // With no callback, the shake is dropped without updating lastEventTime. Example: shakes
        // at 0 ms and 800 ms drop the second, but one at 1000 ms passes, because 1000 - 0 is not
        // below 1000.
        if (callback == null || now - sensor.lastEventTime < 1000L) {
            return;
        }
        sensor.lastEventTime = now;
        // A null powerManager counts as interactive, so the shake goes to onShake.
        if (sensor.powerManager != null && !sensor.powerManager.isInteractive()) {
            callback.onIdle();
        } else {
            callback.onShake();
        }
    }
}
