/*
 * The service watches the proximity sensor in the background. sync and reload start or stop it
 * from the settings through isNeeded. onCreate finds the sensors and listens to both settings
 * stores, and onStartCommand registers the sensor listeners again on every start. Light readings
 * only update lux. Proximity readings go to AirGestureDetector, whose near flag changes drive the
 * delayed coverLock and coverWake runnables on the main handler. The detector also calls
 * onGestureStateChanged when it recognises a gesture. nearSince, lux and the handler queue are the
 * state these paths share.
 */
package com.obvania.buttonmaster.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.Manifest;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;

import androidx.core.content.ContextCompat;

import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.item.ButtonItem;
import com.obvania.buttonmaster.ui.ActivityPerformActionHelper;

import app.autostart.AutoStartHelper;
import app.backup.PermissionRequester;
import app.notice.ButtonMasterUtils;
import app.service.listeners.BackgroundService;
import buttons.GestureButtonLoader;
import app.settings.AppSettings;
import app.settings.FlipCoverSettings;

import java.util.Set;

import util.AirGestureDetector;

/**
 * Watches the proximity sensor for the sensor features. Flip cover: covered for LockDelay ms locks
 * the screen (with the light sensor option, only when it is dark too); with wake-up on, opening a
 * cover that was closed longer than WAVE_TIME wakes the screen after WakeUpDelay ms; both skip
 * while charging (unless RunningInCharging), during a call (unless RunningInCall) and in the
 * StopInAppsList apps. Air gestures: util.AirGestureDetector recognises the gesture; with the
 * screen on it runs the screen-on button (lock by default) unless a call or a listed app stops it,
 * with the screen off it wakes the screen and runs the screen-off button. It runs while any of
 * these features is on.
 */
public class ServiceProximitySensor extends BackgroundService implements SensorEventListener, AirGestureDetector.Listener {

    /**
     * onStartCommand never reads the action: any start command re-registers the sensors, which is
     * what the reload relies on.
     */
    public static final String ACTION_RELOAD = "com.obvania.buttonmaster.ServiceProximitySensor.action.RELOAD";
    /** A cover must stay closed longer than this; a shorter cover is a hand. */
    public static final long WAVE_TIME = 1000L;
    /** Light (lux) above which the cover is taken as open. */
    public static final float DARK_LUX = 10f;
    public static final String[] PHONE_PERMISSIONS = {Manifest.permission.READ_PHONE_STATE};

    /**
     * Set in onCreate and cleared in onDestroy; isRunning uses it to tell whether a stop is
     * needed.
     */
    public static volatile ServiceProximitySensor instance;

    public SensorManager sensorManager;
    public Sensor proximity;
    public Sensor light;
    /** The last light level; -1 until the light sensor reports. */
    public float lux = -1f;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final AirGestureDetector detector = new AirGestureDetector();
    public long nearSince;
    /**
     * Kept as fields so removeCallbacks can cancel exactly the instance that was posted.
     */
    public final Runnable coverLock = this::onCoverClosed;
    public final Runnable coverWake = this::onCoverOpened;
    /** The screens sync only a stopped service: a running one stops itself once no feature needs it. */
    public final SharedPreferences.OnSharedPreferenceChangeListener settingsListener = (prefs, key) -> {
        if (!isNeeded()) stopSelf();
    };

    public static boolean isRunning() {
        return instance != null;
    }

    /**
     * The service is needed when any one of the flip cover, air gesture, air gesture lock or cover
     * wake-up switches is on.
     */
    public static boolean isNeeded() {
        AppSettings settings = AppSettings.getInstance();
        return settings.isFlipCoverEnabled() || settings.isAirGestureEnabled() || settings.isAirGestureLockEnabled()
                || FlipCoverSettings.getInstance().isFlipCoverWakeUpEnabled();
    }

    /** Whether a stop-in-apps option of an active feature needs the foreground app. */
    public static boolean needsForegroundApp() {
        AppSettings settings = AppSettings.getInstance();
        // && binds tighter than ||: this reads (flip cover or wake-up) with stop-in-apps on, or
        // the gesture lock with its own stop-in-apps switch on.
        return (settings.isFlipCoverEnabled() || FlipCoverSettings.getInstance().isFlipCoverWakeUpEnabled())
                && settings.isStopInAppsEnabled()
                || settings.isAirGestureLockEnabled() && settings.store.getBoolean("AirGestureScreenOnStopInAppsEnabled", false);
    }

    /** Starts the service when a sensor feature is on, stops it when none is. */
    public static void sync(Context context) {
        if (context == null) return;
        Intent intent = new Intent(context, ServiceProximitySensor.class);
        if (isNeeded()) {
            // A running service is started again too, which delivers onStartCommand and
            // re-registers its sensors.
            ContextCompat.startForegroundService(context, intent);
        } else if (isRunning()) {
            // stopService is called only when an instance exists.
            context.stopService(intent);
        }
    }

    /** Makes a running service read the settings again. */
    public static void reload(Context context) {
        if (context == null) return;
        if (!isNeeded()) {
            // When no feature is needed, a reload becomes a sync, which stops the service.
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
        // Foreground is entered at once in onCreate and again in every onStartCommand.
        showNotification();
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // Without a sensor manager both sensors stay null, and onStartCommand then stops the
        // service.
        proximity = sensorManager != null ? sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY) : null;
        light = sensorManager != null ? sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT) : null;
        detector.listener = this;
        // Both stores are watched because isNeeded reads from both of them.
        AppSettings.getInstance().store.prefs.registerOnSharedPreferenceChangeListener(settingsListener);
        FlipCoverSettings.getInstance().store.prefs.registerOnSharedPreferenceChangeListener(settingsListener);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!isNeeded() || proximity == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        showNotification();
        // Unregistering first keeps repeated starts from stacking listeners, and drops the light
        // listener when its option has since been turned off.
        sensorManager.unregisterListener(this);
        sensorManager.registerListener(this, proximity, SensorManager.SENSOR_DELAY_NORMAL);
        // Until a light reading arrives, -1 is never above DARK_LUX, so the cover counts as dark.
        lux = -1f;
        if (light != null && AppSettings.getInstance().isFlipCoverEnabled()
                && AppSettings.getInstance().store.getBoolean("LightSensor", true)) {
            sensorManager.registerListener(this, light, SensorManager.SENSOR_DELAY_NORMAL);
        }
        // START_STICKY lets the system restart the service with a null intent; onStartCommand
        // never reads the intent, so that is harmless.
        return START_STICKY;
    }

    /** Carries the notification the services share (AutoStartHelper) when there is one, else its own. */
    void showNotification() {
        if (AutoStartHelper.notification != null) {
            startForeground(AutoStartHelper.notificationId, AutoStartHelper.notification);
        } else {
            // Without a shared notification, the service posts its own one with an id one above
            // ServiceFloatingBall.NOTIFICATION_ID_SERVICE.
            startForeground(ServiceFloatingBall.NOTIFICATION_ID_SERVICE + 1, createNotification());
        }
    }

    @Override
    public void onDestroy() {
        instance = null;
        AppSettings.getInstance().store.prefs.unregisterOnSharedPreferenceChangeListener(settingsListener);
        FlipCoverSettings.getInstance().store.prefs.unregisterOnSharedPreferenceChangeListener(settingsListener);
        // Pending lock or wake runnables are dropped so neither fires after the service is gone.
        handler.removeCallbacksAndMessages(null);
        detector.stop();
        if (sensorManager != null) sensorManager.unregisterListener(this);
        super.onDestroy();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
            lux = event.values[0];
            return;
        }
        // The near flag is compared before and after the reading, so only a change between near
        // and far acts on the cover.
        boolean wasNear = detector.near;
        detector.onSensorChanged(event);
        if (detector.near == wasNear) return;
        AppSettings settings = AppSettings.getInstance();
        if (detector.near) {
            // Covering cancels a pending wake. With LockDelay 500, the lock runs 500 ms after
            // covering unless the cover opens first.
            nearSince = SystemClock.uptimeMillis();
            handler.removeCallbacks(coverWake);
            if (settings.isFlipCoverEnabled() && isScreenOn()) {
                handler.postDelayed(coverLock, settings.store.getInt("LockDelay", 500));
            }
            return;
        }
        // Uncovering cancels a pending lock. A cover closed for 1200 ms exceeds WAVE_TIME and
        // wakes the screen after WakeUpDelay; one closed for 800 ms is taken as a hand.
        handler.removeCallbacks(coverLock);
        if (SystemClock.uptimeMillis() - nearSince > WAVE_TIME
                && FlipCoverSettings.getInstance().isFlipCoverWakeUpEnabled() && !isScreenOn()) {
            handler.postDelayed(coverWake, settings.store.getInt("WakeUpDelay", 500));
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /** The cover stayed closed for the lock delay. */
    public final void onCoverClosed() {
        // With no light sensor, LightSensor off, or no reading yet, the cover counts as dark; a
        // reading of 25 lux counts as open and skips the lock.
        boolean bright = light != null && AppSettings.getInstance().store.getBoolean("LightSensor", true) && lux > DARK_LUX;
        if (!bright && flipCoverRuns()) {
            lockScreen();
        }
    }

    /** The cover stayed open for the wake-up delay. */
    public final void onCoverOpened() {
        if (flipCoverRuns()) {
            wakeScreen();
        }
    }

    /** The flip cover's options: charging, calls, the apps it stops in. */
    public final boolean flipCoverRuns() {
        AppSettings settings = AppSettings.getInstance();
        BatteryManager battery = (BatteryManager) getSystemService(Context.BATTERY_SERVICE);
        // While charging, the flip cover acts only when RunningInCharging is on; it defaults to
        // off.
        if (battery != null && battery.isCharging() && !settings.store.getBoolean("RunningInCharging", false)) {
            return false;
        }
        return runsInCall("RunningInCall") && !inStopApp(settings.isStopInAppsEnabled(), "StopInAppsList");
    }

    /** Runs the gesture that AirGestureDetector recognised (state 5). */
    @Override
    public void onGestureStateChanged(int gestureState) {
        // Every state other than 5 is ignored.
        if (gestureState != 5) return;
        AppSettings settings = AppSettings.getInstance();
        // The loader is built for each gesture, so the buttons are read as they are stored at that
        // moment.
        GestureButtonLoader buttons = new GestureButtonLoader(this, GestureButtonLoader.PLACE);
        if (isScreenOn()) {
            // The screen-on gesture runs its button (lock by default).
            if (settings.isAirGestureLockEnabled() && runsInCall("LockInCallState") && !inStopApp(
                    settings.store.getBoolean("AirGestureScreenOnStopInAppsEnabled", false), "AirGestureScreenOnStopInApps")) {
                runButton(buttons.loadScreenOnButton(), GestureButtonLoader.FROM_SCREEN_ON);
            }
        } else if (settings.isAirGestureEnabled() && runsInCall("ScreenOffInCallState")) {
            // The screen-off gesture wakes the screen, then runs its button when one is picked.
            wakeScreen();
            runButton(buttons.loadScreenOffButton(), GestureButtonLoader.FROM_SCREEN_OFF);
        }
    }

    /** Outside a call always; in a call only when its switch is on, which needs the phone state. */
    public final boolean runsInCall(String key) {
        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Without an AudioManager the phone is treated as not in a call.
        int mode = audio == null ? AudioManager.MODE_NORMAL : audio.getMode();
        if (mode != AudioManager.MODE_IN_CALL && mode != AudioManager.MODE_IN_COMMUNICATION) {
            return true;
        }
        // In a call, the switch (default on) and READ_PHONE_STATE must both hold.
        return AppSettings.getInstance().store.getBoolean(key, true) && !PermissionRequester.hasMissingPermission(PHONE_PERMISSIONS);
    }

    /** Whether the foreground app (as the accessibility service saw it) is in the stored list. */
    public static boolean inStopApp(boolean enabled, String listKey) {
        // A missing list or an unknown foreground package means the app is not in the list.
        Set<String> apps = AppSettings.getInstance().store.preferences.getStringSet(listKey, null);
        return enabled && apps != null && ButtonMasterUtils.foregroundPackage != null
                && apps.contains(ButtonMasterUtils.foregroundPackage);
    }

    public final boolean isScreenOn() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Without a PowerManager the screen counts as on.
        return pm == null || pm.isInteractive();
    }

    public final void runButton(ButtonItem item, int fromType) {
        if (item == null || item.isEmpty()) return;
        // Action type 2 with custom id 16 locks directly rather than going through performAction.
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
        // The lock is acquired with a 3000 ms timeout, so it releases itself and needs no release
        // call or field.
        PowerManager.WakeLock lock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                "buttonmaster:airgesture");
        lock.acquire(3000L);
    }
}
