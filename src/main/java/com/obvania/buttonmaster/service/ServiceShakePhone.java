/*
 * Foreground service that listens for shakes and runs the shake button action chosen in
 * ButtonActionSettings. Callers use the static helpers, which send an enable, reset or
 * update-notification intent. onStartCommand first refreshes the foreground notification, then
 * starts, restarts or stops listening. The static notification fields are shared between the
 * helpers and the service and decide which notification startForeground uses. isShaking records
 * whether startShaking began listening, while a screen on/off receiver pauses and resumes the
 * detector without changing that flag.
 */
package com.obvania.buttonmaster.service;

import app.notice.ButtonMasterUtils;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import app.settings.ButtonActionSettings;

import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.item.ButtonItem;
import com.obvania.buttonmaster.screenrecorder.ServiceRecordScreen;
import com.obvania.buttonmaster.ui.ActivityPerformActionHelper;
import com.obvania.buttonmaster.ui.MainApplication;

import androidx.core.content.ContextCompat;

import app.settings.AppSettings;
import app.settings.LockTouchScreenSettingMgr;
import app.settings.RecordScreenSettings;
import app.settings.ShakePhoneSettings;

import app.backup.ProximitySensor;

import app.service.listeners.BackgroundService;

import app.autostart.AutoStartHelper;

public class ServiceShakePhone extends BackgroundService {

    private static final String ACTION_ENABLE_SERVICE = "com.obvania.buttonmasterServiceShakePhone.action.ENABLE_SERVICE";
    private static final String ACTION_DISABLE_SERVICE = "com.obvania.buttonmasterServiceShakePhone.action.DISABLE_SERVICE";
    private static final String ACTION_UPDATE_NOTIFICATION = "com.obvania.buttonmasterServiceShakePhone.action.UPDATE_NOTIFICATION";
    private static final String ACTION_RESET_SERVICE = "com.obvania.buttonmasterServiceShakePhone.action.RESET_SERVICE";

    /**
     * -1 means no id has been assigned yet; onCreate then takes one from
     * ButtonMasterUtils.getNotificationId.
     */
    public static int notificationId = -1;
    /**
     * Holds the id that was current before the last updateNotification call, so refreshForeground
     * can cancel it when falling back to the default notification.
     */
    public static int previousNotificationId = -1;
    public static Notification notification = null;

    public final ScreenStateReceiver screenStateReceiver = new ScreenStateReceiver();
    public boolean isShaking = false;
    public ProximitySensor shakeDetector;
    public final ShakeCallback shakeCallback = new ShakeCallback();

    /**
     * A running service gets RESET so listening restarts with the current sensitivity; otherwise
     * ENABLE starts it. From Android 8 startForegroundService is used, which obliges the service
     * to call startForeground quickly; refreshForeground does this in both onCreate and
     * onStartCommand.
     */
    public static void startOrResetService(Context context) {
        if (context == null) {
            return;
        }

        if(ButtonMasterUtils.isServiceRunning(context, ServiceShakePhone.class)) {
            Intent intent = new Intent(context, ServiceShakePhone.class);
            intent.setAction(ACTION_RESET_SERVICE);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ContextCompat.startForegroundService(context, intent);
            } else {
                context.startService(intent);
            }
        } else {
            Intent intent = new Intent(context, ServiceShakePhone.class);
            intent.setAction(ACTION_ENABLE_SERVICE);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ContextCompat.startForegroundService(context, intent);
            } else {
                context.startService(intent);
            }
        }
    }

    public static void start(Context context) {
        startOrResetService(context);
    }

    public static void refresh(Context context) {
        startOrResetService(context);
    }

    public static void updateNotification(Context context, int id, Notification n, boolean noUpdate) {
        if (context == null) {
            return;
        }

        // Skips a repeated call that has the same id and the same Notification object (compared by
        // reference); an id of -1 never skips. Example: two calls with id 7 and the same n return
        // early on the second.
        if(id != -1 && notificationId == id && notification == n) {
            return;
        }

        // The old id is saved before it is overwritten so the previous notification can still be
        // cancelled.
        previousNotificationId = notificationId;
        notificationId = id;
        notification = n;
        
        // With noUpdate the values are only recorded; the service uses them on its next
        // refreshForeground.
        if(noUpdate) {
            return;
        }

        if(ButtonMasterUtils.isServiceRunning(context, ServiceShakePhone.class)) {
            Intent intent = new Intent(context, ServiceShakePhone.class);
            intent.setAction(ACTION_UPDATE_NOTIFICATION);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ContextCompat.startForegroundService(context, intent);
            } else {
                context.startService(intent);
            }
        } else if(AppSettings.getInstance().isShakePhoneEnabled()){
            ServiceShakePhone.startOrResetService(context);
        }
    }

    /**
     * Returns false and does nothing when not listening. Otherwise it resets the foreground
     * notification, passing true as the first flag only when notifications are enabled, then stops
     * the detector.
     */
    public boolean stopShaking() {
        if(!isShaking) {
            return false;
        }

        if(AppSettings.getInstance().isNotificationEnabled()) {
            ButtonMasterUtils.updateForegroundNotification(this, true, false, false);
        } else {
            ButtonMasterUtils.updateForegroundNotification(this, false, false, false);
        }
        shakeDetector.stopListening();
        isShaking = false;
        return true;
    }

    public void startShaking() {
        if(isShaking) {
            return;
        }
        final AppSettings appSettings = AppSettings.getInstance();
        if(appSettings.isShakePhoneEnabled()) {
            refreshForeground();
            ProximitySensor shakeDetector = this.shakeDetector;
            // Sensitivity falls back to 1 when it has never been set; the screen-on receiver reads
            // it the same way.
            int sensitivity = ShakePhoneSettings.getInstance().prefs.getInt("Sensitivity", 1);
            shakeDetector.startListening(shakeCallback, sensitivity);
            isShaking = true;
        } else {
            // With shake disabled, the service stops itself instead of listening.
            stopSelf();
        }
    }

    public void refreshForeground() {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        // A notification supplied through updateNotification takes priority. Otherwise the
        // previous id is cancelled once and reset to -1, and a default notification is posted with
        // a string resource id used as its notification id.
        if(notification != null) {
            startForeground(notificationId, notification);
        } else {
            if(previousNotificationId != -1) {
                NotificationManager manager = (NotificationManager) ButtonMasterUtils.appContext.getSystemService(NOTIFICATION_SERVICE);
                if(manager != null) {
                    manager.cancel(previousNotificationId);
                }
                previousNotificationId = -1;
            }
            startForeground(R.string.foreground_service_created_from_target_sdk_26_plus, createNotification());
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned only while the value is -1, so an id kept in the static field survives service
        // restarts within the same process.
        if (notificationId == -1) {
            notificationId = ButtonMasterUtils.getNotificationId();
        }
        shakeDetector = new ProximitySensor();
        refreshForeground();
        
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        this.registerReceiver(screenStateReceiver, screenFilter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        refreshForeground();
        // A null intent arrives when the system restarts this START_STICKY service, so listening
        // resumes.
        if (intent == null) {
            startShaking();
            return START_STICKY;
        }

        final String action = intent.getAction();
        if (ACTION_ENABLE_SERVICE.equals(action)) {
            startShaking();
        } else if (ACTION_DISABLE_SERVICE.equals(action)) {
            stopShaking();
            stopSelf();
        } else if (ACTION_UPDATE_NOTIFICATION.equalsIgnoreCase(action)) {
            // The notification was already refreshed above.
        } else if (ACTION_RESET_SERVICE.equalsIgnoreCase(action)) {
            // Stopping first makes startShaking run again, since it returns early while isShaking
            // is true.
            if(isShaking) {
                stopShaking();
            }
            startShaking();
        }

        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which is ignored here.
            this.unregisterReceiver(screenStateReceiver);
        } catch (IllegalArgumentException ignored) { }
        
        // With notification, floating ball and auto start all off, only the detector is stopped;
        // otherwise stopShaking also resets the foreground notification.
        if (!AppSettings.getInstance().isNotificationEnabled() && !AppSettings.getInstance().isFloatingBallEnabled() && !AutoStartHelper.isEnabled()) {
            if (isShaking) {
                shakeDetector.stopListening();
                isShaking = false;
            }
        } else {
            stopShaking();
        }
        super.onDestroy();
    }

    private class ShakeCallback implements ProximitySensor.Callback {

        @Override
        public void onIdle() {}

        @Override
        public void onShake() {
            final ServiceShakePhone context = ServiceShakePhone.this;

            // Ignore shakes while a fake screen-off activity or the screen recorder is active
            String foregroundActName = MainApplication.getForegroundActName();
            boolean check = "FakeScreenOffClock".equalsIgnoreCase(foregroundActName)
                    || "FakeScreenOffClockL".equalsIgnoreCase(foregroundActName)
                    || "FakeScreenOff".equalsIgnoreCase(foregroundActName)
                    || "FakeScreenOffL".equalsIgnoreCase(foregroundActName)
                    || ButtonMasterUtils.isServiceRunning(ButtonMasterUtils.appContext, ServiceRecordScreen.class);
            // Checked only when the first tests pass: with ShakeStop on, an ongoing recording
            // whose service is in the foreground also suppresses the action.
            if (!check) {
                check = RecordScreenSettings.getInstance().prefs.getBoolean("ShakeStop", false)
                        && ServiceRecordScreen.recording
                        && ButtonMasterUtils.isServiceForeground(ButtonMasterUtils.appContext, ServiceRecordScreen.class);
            }

            if (check) {
                return;
            }

            ButtonActionSettings provider = new ButtonActionSettings(context);
            ButtonItem shakeButton = provider.getShake();

            // Custom id 21 starts ServiceLockTouchScreen. On Android 12 and later, if the
            // notification-panel lock option is on and the accessibility service is off,
            // accessibility setup opens instead.
            if (shakeButton.getCustomId() == 21) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if (LockTouchScreenSettingMgr.getInstance().isLockNotificationPanel() && !ServiceAppAccessibility.isAccessibilityEnabled()) {
                        ButtonMasterUtils.openAccessibilitySetup(context, context.getString(R.string.pref_add_expanded_panel), false);
                        return;
                    }
                }
                ServiceLockTouchScreen.startLockTouchScreen(context);
                return;
            }

            // For ids 8 and 9, the generic action runs only when the screenshot or recording
            // helper returns false; a true return skips it.
            boolean isCmdEnabled = true;
            if (shakeButton.getCustomId() == 8) {
                isCmdEnabled = !ButtonMasterUtils.startScreenshot(context);
            } else if (shakeButton.getCustomId() == 9) {
                // A countdown of, for example, 3 makes useCountdown true; 0 starts recording
                // without a countdown.
                boolean useCountdown = RecordScreenSettings.getInstance().getCountdown() > 0;
                isCmdEnabled = !ButtonMasterUtils.startScreenRecord(context, useCountdown);
            }

            if(isCmdEnabled) {
                ButtonMasterUtils.canShowOverlayMessage(context);
                ActivityPerformActionHelper.performAction(2011, 1013L, ButtonMasterUtils.appContext, shakeButton, context.getString(R.string.shake_to_touch_button_desc));
            }
        }
    }

    class ScreenStateReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            final String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                // Screen-on restarts the detector only when shake is enabled and it is not already
                // listening; screen-off stops it without clearing isShaking.
                if (AppSettings.getInstance().isShakePhoneEnabled() && !shakeDetector.listening) {
                    ProximitySensor shakeDetector = ServiceShakePhone.this.shakeDetector;
                    int sensitivity = ShakePhoneSettings.getInstance().prefs.getInt("Sensitivity", 1);
                    shakeDetector.startListening(shakeCallback, sensitivity);
                }
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                shakeDetector.stopListening();
            }
        }
    }
}
