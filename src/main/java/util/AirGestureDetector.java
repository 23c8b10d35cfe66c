/*
 * Turns proximity readings into a five-step state machine. onSensorChanged reduces each reading to
 * near or far. onProximity moves the state on each change, and setState posts the single timeout
 * Runnable on a main-looper Handler. That timeout either resets the gesture or, after the final
 * hold, marks it recognised. Every state change is reported to listener. start resets the state
 * and registers for readings; stop cancels the pending timeout and unregisters.
 */
package util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;

import app.notice.ButtonMasterUtils;

/**
 * Recognises the air gesture on the proximity sensor: cover it, uncover it, cover it again, then
 * uncover it and keep it free. Each step must follow the one before within STEP_TIMEOUT, or the
 * gesture starts over. The states, as the testing screen shows them: 0 waiting, 1 covered,
 * 2 uncovered, 3 covered again, 4 uncovered again, 5 gesture recognised.
 */
public final class AirGestureDetector implements SensorEventListener {
    /**
     * STEP_TIMEOUT limits states 1 to 3. HOLD_TIME is how long the sensor must stay free in state
     * 4. RESULT_TIME is how long state 5 lasts before the state returns to 0.
     */
    public static final long STEP_TIMEOUT = 1000L;
    public static final long HOLD_TIME = 500L;
    public static final long RESULT_TIME = 1500L;

    public interface Listener {
        void onGestureStateChanged(int gestureState);
    }

    public Listener listener;
    public int state;
    public boolean near;
    public SensorManager sensorManager;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One shared Runnable instance, so removeCallbacks in setState cancels exactly the pending
     * timeout.
     */
    public final Runnable timeout = this::onTimeout;

    /** Starts listening to the proximity sensor; false when the device has none. */
    public boolean start() {
        // Uses the shared application context, so ButtonMasterUtils.appContext must be set before
        // start is called.
        sensorManager = (SensorManager) ButtonMasterUtils.appContext.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        if (sensor == null) {
            return false;
        }
        // Resets to state 0 before registering, which clears an old gesture and cancels its timer.
        // near keeps its last value.
        setState(0);
        return sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
    }

    public void stop() {
        handler.removeCallbacks(timeout);
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // A reading counts as near when it is below 5 or below the sensor's maximum range,
        // whichever is smaller. Example: a sensor with range 1 reporting 0 or 1 gives near for 0
        // (0 < 1) and far for 1.
        onProximity(event.values[0] < Math.min(5f, event.sensor.getMaximumRange()));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /** Moves the gesture on by one sensor reading. */
    public void onProximity(boolean nowNear) {
        // A repeated near or far value is ignored, so a steady sensor does not restart the
        // timeout.
        if (nowNear == near) {
            return;
        }
        near = nowNear;
        if (near) {
            // Trace from 0: cover gives 1, uncover gives 2, cover gives 3, uncover gives 4, and
            // staying free for HOLD_TIME gives 5. Covering in any state other than 2 restarts at
            // 1, including state 4, which cancels the hold. Uncovering in states 0, 2, 4 or 5
            // changes nothing.
            setState(state == 2 ? 3 : 1);
        } else if (state == 1 || state == 3) {
            setState(state + 1);
        }
    }

    /** A step came too late and the gesture starts over; after the last free step it is done. */
    public void onTimeout() {
        // In states 1 to 3 a late step lands here and returns to 0. State 5 also returns to 0 once
        // RESULT_TIME has passed.
        setState(state == 4 ? 5 : 0);
    }

    public void setState(int newState) {
        state = newState;
        // The pending timeout is cancelled first, so only the newest state's timer can fire.
        handler.removeCallbacks(timeout);
        if (newState == 4) {
            handler.postDelayed(timeout, HOLD_TIME);
        } else if (newState == 5) {
            handler.postDelayed(timeout, RESULT_TIME);
        } else if (newState != 0) {
            handler.postDelayed(timeout, STEP_TIMEOUT);
        }
        // The listener hears every call, including one that sets the same state again, as start
        // does when the state is already 0.
        if (listener != null) {
            listener.onGestureStateChanged(newState);
        }
    }
}
