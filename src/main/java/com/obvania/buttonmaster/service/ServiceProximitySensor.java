package com.obvania.buttonmaster.service;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;

import androidx.core.content.ContextCompat;

import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.item.ButtonItem;
import com.obvania.buttonmaster.ui.ActivityPerformActionHelper;

import app.service.listeners.BackgroundService;
import buttons.GestureButtonLoader;
import app.settings.AppSettings;
import app.settings.FlipCoverSettings;

/**
 * Watches the proximity sensor for the sensor features: flip cover (covered for LockDelay ms locks
 * the screen; with wake-up on, opening it wakes the screen after WakeUpDelay ms) and the two air
 * gestures (a wave over the sensor runs the screen-on button, lock by default, or wakes the screen
 * and runs the screen-off button). It runs while any of them is on.
 */
public class ServiceProximitySensor extends BackgroundService implements SensorEventListener {

    public static final String ACTION_RELOAD = "com.obvania.buttonmaster.ServiceProximitySensor.action.RELOAD";
    /** A near-then-far within this time is a wave. */
    public static final long WAVE_TIME = 1000L;

    public static volatile ServiceProximitySensor instance;

    public SensorManager sensorManager;
    public Sensor proximity;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public boolean near;
    public long nearSince;
    public final Runnable coverLock = this::lockScreen;

    public static boolean isRunning() {
        return instance != null;
    }

    public static boolean isNeeded() {
        AppSettings settings = AppSettings.getInstance();
        return settings.isFlipCoverEnabled() || settings.isAirGestureEnabled() || settings.isAirGestureLockEnabled()
                || FlipCoverSettings.getInstance().isFlipCoverWakeUpEnabled();
    }

    /** Starts the service when a sensor feature is on, stops it when none is. */
    public static void sync(Context context) {
        if (context == null) return;
        Intent intent = new Intent(context, ServiceProximitySensor.class);
        if (isNeeded()) {
            ContextCompat.startForegroundService(context, intent);
        } else if (isRunning()) {
            context.stopService(intent);
        }
    }

    /** Makes a running service read the settings again. */
    public static void reload(Context context) {
        if (context == null) return;
        if (!isNeeded()) {
            sync(context);
            return;
        }
        Intent intent = new Intent(context, ServiceProximitySensor.class).setAction(ACTION_RELOAD);
        ContextCompat.startForegroundService(context, intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        startForeground(ServiceFloatingBall.NOTIFICATION_ID_SERVICE + 1, createNotification());
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        proximity = sensorManager != null ? sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY) : null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!isNeeded() || proximity == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        sensorManager.unregisterListener(this);
        sensorManager.registerListener(this, proximity, SensorManager.SENSOR_DELAY_NORMAL);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        instance = null;
        handler.removeCallbacksAndMessages(null);
        if (sensorManager != null) sensorManager.unregisterListener(this);
        super.onDestroy();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        boolean nowNear = event.values[0] < Math.min(5.0f, event.sensor.getMaximumRange());
        if (nowNear == near) return;
        near = nowNear;
        long now = SystemClock.uptimeMillis();
        AppSettings settings = AppSettings.getInstance();
        if (near) {
            nearSince = now;
            if (settings.isFlipCoverEnabled() && isScreenOn()) {
                handler.postDelayed(coverLock, settings.store.getInt("LockDelay", 500));
            }
            return;
        }
        handler.removeCallbacks(coverLock);
        if (now - nearSince > WAVE_TIME) {
            // The cover was opened.
            if (FlipCoverSettings.getInstance().isFlipCoverWakeUpEnabled() && !isScreenOn()) {
                handler.postDelayed(this::wakeScreen, settings.store.getInt("WakeUpDelay", 500));
            }
            return;
        }
        GestureButtonLoader buttons = new GestureButtonLoader(this, GestureButtonLoader.PLACE);
        if (isScreenOn()) {
            // The screen-on gesture runs its button (lock by default).
            if (settings.isAirGestureLockEnabled()) {
                runButton(buttons.loadScreenOnButton(), GestureButtonLoader.FROM_SCREEN_ON);
            }
        } else if (settings.isAirGestureEnabled()) {
            // The screen-off gesture wakes the screen, then runs its button when one is picked.
            wakeScreen();
            runButton(buttons.loadScreenOffButton(), GestureButtonLoader.FROM_SCREEN_OFF);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public final boolean isScreenOn() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        return pm == null || pm.isInteractive();
    }

    public final void runButton(ButtonItem item, int fromType) {
        if (item == null || item.isEmpty()) return;
        if (item.getActionType() == 2 && item.getCustomId() == 16) {
            lockScreen();
        } else {
            ActivityPerformActionHelper.performAction(fromType, 1014L, this, item, getString(R.string.air_gesture));
        }
    }

    public final void lockScreen() {
        ServiceForegroundAction.lockScreen(this);
    }

    @SuppressWarnings("deprecation")
    public final void wakeScreen() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (pm == null) return;
        PowerManager.WakeLock lock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                "buttonmaster:airgesture");
        lock.acquire(3000L);
    }
}
