/*
 * Detects device shakes with a seismic ShakeDetector and keeps a Callback with idle and shake
 * hooks. startListening replaces any running detector with a new one that reports to eventTask,
 * maps a sensitivity choice to a threshold and starts it at the fastest sensor rate. stopListening
 * stops the detector and drops the callback and references. The listening flag ties the two calls
 * together: stopListening does nothing beyond clearing the callback unless startListening ran
 * first.
 */
package app.backup;

import app.notice.ButtonMasterUtils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.PowerManager;

import com.squareup.seismic.ShakeDetector;

public final class ProximitySensor {
    /**
     * Null after stopListening and until the next startListening.
     */
    public Callback callback;
    public boolean listening;
    public long lastEventTime;
    public ShakeDetector sensorFilter;
    public PowerManager powerManager;
    /**
     * One listener for the object's whole life, so every detector created here reports to the same
     * instance.
     */
    public final task.ActionListener eventTask = new task.ActionListener(9, this);
    public final Context context = ButtonMasterUtils.appContext;

    public interface Callback {
        void onIdle();

        void onShake();
    }

    /**
     * Sensitivity 0 gives threshold 17, 1 gives 14, anything else 10. The callback is stored
     * after stopListening runs, since stopListening clears it.
     */
    public final void startListening(Callback callback, int sensitivity) {
        // A restart stops the old detector first so that two are never registered at once.
        if (listening) {
            stopListening();
        }
        this.callback = callback;
        this.powerManager = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
        // Reset to 0 on every start.
        this.lastEventTime = 0L;
        SensorManager sensorManager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        ShakeDetector sensorFilter = new ShakeDetector(this.eventTask);
        this.sensorFilter = sensorFilter;
        if (sensitivity == 0) {
            sensorFilter.setSensitivity(17);
        } else if (sensitivity == 1) {
            sensorFilter.setSensitivity(14);
        } else {
            sensorFilter.setSensitivity(10);
        }
        // If the device has no accelerometer nothing is registered, yet listening still becomes
        // true.
        sensorFilter.start(sensorManager, SensorManager.SENSOR_DELAY_FASTEST);
        this.listening = true;
    }

    public final void stopListening() {
        // Cleared even when not listening, so stopping an idle instance still drops the callback.
        this.callback = null;
        if (!listening) {
            return;
        }
        ShakeDetector sensorFilter = this.sensorFilter;
        if (sensorFilter != null) {
            // Unregisters the sensor and empties the detector's sample queue.
            sensorFilter.stop();
            this.sensorFilter = null;
        }
        this.powerManager = null;
        this.listening = false;
    }
}
