/*
 * Short-lived foreground service that carries out one action per start intent: locking the screen,
 * opening the store listing, pinning a home-screen shortcut, or restoring the screen-off timeout.
 * Each branch of onStartCommand first cancels any pending stop, posts the foreground notification
 * on API 26+, does its work, and then schedules stopSelf through StopHandler on the main looper,
 * either at once or after a delay. The lock branch can vibrate and play a sound on a worker
 * HandlerThread through SoundHandler before the lock itself is posted as a delayed
 * ScreenLockRunnable. It also registers screenReceiver so that a screen on or off event ends the
 * service early. onDestroy releases the player, both handlers' messages and the worker thread.
 */
package com.obvania.buttonmaster.service;

import app.notice.AudioPlayer;
import app.notice.ButtonMasterUtils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;

import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.item.ButtonItem;
import com.obvania.buttonmaster.ui.ActivityFakeScreenOff;
import com.obvania.buttonmaster.ui.ActivityPerformActionHelper;

import app.permission.PermissionHelper;

import app.logging.ViewUtils;

import app.settings.AppFeatureSettings;
import app.settings.AppSettings;
import app.settings.LockScreenSettings;

import java.lang.ref.WeakReference;

import app.service.listeners.BackgroundService;
import app.service.listeners.ScreenLockRunnable;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.os.VibrationEffect;

/**
 * The service registers itself as the AudioPlayer's callback each time a lock sound is started in
 * onStartCommand.
 */
public class ServiceForegroundAction extends BackgroundService implements AudioPlayer.PlayerCallback {
    public static final int LOG_NONE = 0;

    /**
     * A new player is created for each lock request that has sound enabled; onDestroy releases its
     * MediaPlayer and clears the field.
     */
    public AudioPlayer soundPlayer;
    /**
     * Created lazily on the first sound request, then reused for the lifetime of the service, and
     * quit in onDestroy.
     */
    public HandlerThread workerThread = null;

    /**
     * The {@link Handler} to handle the audio playing on the worker thread
     */
    public SoundHandler soundHandler = null;

    /**
     * The {@link BroadcastReceiver} to listen to Android screen state changes for LockScreen feature
     */
    public final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent == null) {
                return;
            }

            final String action = intent.getAction();

            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                // Both screen on and screen off request an immediate stop. The hasMessages check
                // also sees a delayed stop queued by scheduleStop, so if a 3000 ms stop is already
                // pending, the screen event does not bring it forward.
                if (!stopHandler.hasMessages(0)) stopHandler.sendEmptyMessage(0);
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                if (!stopHandler.hasMessages(0)) stopHandler.sendEmptyMessage(0);
            }
        }
    };

    /**
     * The {@link Handler} to handle {@link ServiceForegroundAction}
     */
    public final StopHandler stopHandler = new StopHandler(this);

    public static final class StopHandler extends Handler {

        /**
         * The {@link ServiceForegroundAction} instance
         */
        public final WeakReference<ServiceForegroundAction> serviceRef;

        /**
         * Constructor of `StopHandler`.
         * @param referent The service
         */
        public StopHandler(final ServiceForegroundAction referent) {
            // Bound to the main looper, so stopSelf always runs on the main thread, whichever
            // thread posts the message.
            super(Looper.getMainLooper());
            // A weak reference means a delayed stop still in the queue does not keep a destroyed
            // service reachable.
            serviceRef = new WeakReference<>(referent);
        }

        @Override
        public void handleMessage(final Message message) {
            switch (message.what) {
                case 0:
                    final Service service = serviceRef.get();

                    // The service may already have been collected by the time a delayed message
                    // fires; in that case the message is ignored.
                    if (service == null) {
                        return;
                    }

                    service.stopSelf();
                    break;
            }
        }

    }

    /**
     * The {@link Handler} to handle audio playing on the worker thread
     */
    public static final class SoundHandler extends Handler {

        /**
         * The instance of {@link ServiceForegroundAction}
         */
        public final WeakReference<ServiceForegroundAction> serviceRef;

        /**
         * Constructor of `SoundHandler`.
         * @param referent The service
         * @param looper the {@link Looper} associated with this handler
         */
        public SoundHandler(final ServiceForegroundAction referent, final Looper looper) {
            super(looper);
            serviceRef = new WeakReference<>(referent);
        }

        @Override
        public void handleMessage(final Message message) {
            final ServiceForegroundAction service = serviceRef.get();

            // Nothing plays once the service is gone or after onDestroy has cleared soundPlayer.
            if (message == null || service == null) return;

            final AudioPlayer player = service.soundPlayer;

            if (player == null) return;

            switch (message.what) {
                case 0:
                    // The sound URI defaults to the system default notification sound. A stored
                    // volume of -1, which is also the default, means the current notification
                    // stream volume is used.
                    final LockScreenSettings lock = LockScreenSettings.getInstance();
                    final String defaultUri = Settings.System.DEFAULT_NOTIFICATION_URI.toString();
                    final String soundUri = lock.prefs.getString("SoundEffectUri", defaultUri);
                    final int volume = LockScreenSettings.getInstance().prefs.getInt("SoundEffectVolume", -1);

                    // An empty stored URI plays nothing and schedules the usual 3000 ms delayed
                    // stop.
                    if (TextUtils.isEmpty(soundUri)) {
                        service.scheduleStop(true);
                        return;
                    }

                    int volume2 = volume;

                    // For example, with SoundEffectVolume unset, the volume becomes whatever
                    // getStreamVolume(STREAM_NOTIFICATION) reports, say 5. If the AudioManager is
                    // null, -1 is passed on to play unchanged.
                    if (volume2 == -1) {
                        final AudioManager manager = (AudioManager) service.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

                        if (manager != null) {
                            volume2 = manager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
                        }
                    }

                    // 1. Stop current played notification sound (if any)
                    // 2. Play notification sound
                    player.stop();

                    if (!TextUtils.isEmpty(soundUri)) {
                        player.play(Uri.parse(soundUri), volume2);
                    }

                    break;
                // Message 1 only stops the current sound without starting another.
                case 1:
                    // Stop current played notification sound (if any)
                    player.stop();
                    break;
            }
        }

    }

    /**
     * Start this service to add shortcut.
     *
     * @param shortcutName - The shortcut name
     * @param shortcutIcon - The shortcut icon
     * @param buttonItem   - The {@link ButtonItem}
     */
    public static void startShortcutService(final String shortcutName, final Icon shortcutIcon, final ButtonItem buttonItem) {
        // Relies on ButtonMasterUtils.appContext already being set, because the intent's component
        // is built from it.
        final Context context = ButtonMasterUtils.appContext;
        final Context appContext = context;

        final Intent intent = new Intent(appContext, ServiceForegroundAction.class);
        intent.putExtra("shortcutName", shortcutName);
        // The keys shortcutName, shortcutIcon and buttonItem must match those read with
        // getStringExtra and getParcelableExtra in the CREATE_HOME_SHORTCUT_O branch.
        intent.putExtra("shortcutIcon", shortcutIcon);
        intent.putExtra("buttonItem", buttonItem);
        intent.setAction("com.obvania.buttonmaster.action.CREATE_HOME_SHORTCUT_O");

        // From API 26, a service started this way must call startForeground soon after; onCreate
        // and the action branch do this through showForegroundNotification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ContextCompat.startForegroundService(appContext, intent);
        } else {
            appContext.startService(intent);
        }
    }

    /**
     * [FEATURE=LockScreen] Start this service to lock screen.
     * @param context - The {@link Context}
     */
    public static void lockScreen(final Context context) {
        if (context == null) {
            return;
        }

        // Debounce shared through ViewUtils.lastLockTime. A second call 500 ms after the first
        // returns without starting the service; one 800 ms later goes through.
        if ((System.currentTimeMillis() - ViewUtils.lastLockTime) <= 750L) {
            return;
        }

        ViewUtils.lastLockTime = System.currentTimeMillis();

        Intent intent = new Intent(context, ServiceForegroundAction.class).setAction(
                "com.obvania.buttonmaster.action.LOCK_SCREEN");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ContextCompat.startForegroundService(context, intent);
        } else {
            context.startService(intent);
        }
    }

    @Override
    public IBinder onBind(final Intent intent) {
        // Binding is not supported: throw null raises a NullPointerException on any bind attempt.
        throw null;
    }

    public final void scheduleStop(final boolean shouldDelay) {
        // Clearing first leaves at most one stop message queued, so the latest call decides the
        // timing: no delay, or 3000 ms.
        stopHandler.removeMessages(0);

        if (!shouldDelay) {
            stopHandler.sendEmptyMessage(0);
        } else {
            stopHandler.sendEmptyMessageDelayed(0, 3000L);
        }
    }

    public final void showForegroundNotification() {
        // Check channel api 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);

            if (notificationManager != null) {
                final String channelId = "channel_background_service";

                // The channel is created only when it does not exist yet, so repeated calls reuse
                // it.
                if (notificationManager.getNotificationChannel(channelId) == null) {
                    notificationManager.createNotificationChannel(ButtonMasterUtils.createChannel(channelId));
                }
            }
        }

        // Create the notification
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "channel_background_service");
        builder.setContentTitle(ButtonMasterUtils.getAppName());
        builder.setContentText(getString(R.string.button_master_running));
        builder.setSmallIcon(R.drawable.ic_stat_background_service);
        builder.setShowWhen(false);
        builder.setOngoing(true);
        builder.setOnlyAlertOnce(true);
        // Turn vibration off
        builder.setVibrate(null);
        builder.setSilent(true);
        builder.setCategory(Notification.CATEGORY_SERVICE);
        final Notification notification = builder.build();
        PermissionHelper.setMiNotificationIcon(this, notification);

        // Get notification manager
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Clear other notification
        final int previousId = ButtonMasterUtils.auxIdCounter.get();

        // Keeps incrementAndGet from overflowing to a negative id. A counter at 2147483647 is
        // reset to 2147403647, so the next id is 2147403648, while previousId still holds the old
        // value and that notification is cancelled.
        if (ButtonMasterUtils.auxIdCounter.get() >= Integer.MAX_VALUE) {
            ButtonMasterUtils.auxIdCounter.set(2147403647);
        }

        final int idForegroundService = ButtonMasterUtils.auxIdCounter.incrementAndGet();
        startForeground(idForegroundService, notification);
        notificationManager.cancel(previousId);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Posting the foreground notification as soon as the service is created meets the
        // startForegroundService deadline even before onStartCommand runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            showForegroundNotification();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                // The receiver is only registered by the lock branch, so destroying the service
                // without a lock request ends up in this catch.
                unregisterReceiver(screenReceiver);
            } catch (IllegalArgumentException ignored) {
                // The receiver is not registered
            }
        }

        // Release the media player
        if (soundPlayer != null) {
            // The MediaPlayer is released and marked unprepared, so the player is not treated as
            // ready afterwards.
            final MediaPlayer mediaPlayer = soundPlayer.mediaPlayer;

            if (mediaPlayer != null) {
                mediaPlayer.release();
                soundPlayer.isPrepared = false;
            }

            soundPlayer = null;
        }

        // Remove messages and callbacks intent
        stopHandler.removeCallbacksAndMessages(null);

        if (soundHandler != null) {
            soundHandler.removeCallbacksAndMessages(null);

            soundHandler = null;
        }

        // Release the worker thread
        if (workerThread != null) {
            // Quitting ends the worker looper; the sound messages were already cleared just above.
            workerThread.quit();
            workerThread = null;
        }
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (intent == null) {
            // Even with nothing to do, a service started with startForegroundService must call
            // startForeground, so the notification is posted before stopSelf.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                showForegroundNotification();
            }

            stopSelf();

            return START_NOT_STICKY;
        }

        final String action = intent.getAction();

        if ("com.obvania.buttonmaster.action.LOCK_SCREEN".equalsIgnoreCase(action)) {
            // Cancels a stop left over from an earlier request, so it cannot end the service in
            // the middle of this lock sequence.
            stopHandler.removeMessages(0);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                showForegroundNotification();
            }

            final boolean vibrate = LockScreenSettings.getInstance().prefs.getBoolean("VibrateEnabled", true);
            final boolean enableSound = LockScreenSettings.getInstance().prefs.getBoolean("SoundEffectEnabled", false);
            // With vibration off, or no vibrator, the pattern stays all zeros, so any delay
            // computed from it is 0.
            long[] vibrationPattern = new long[4];

            if (vibrate) {
                final Vibrator vibrator = (Vibrator) getApplicationContext().getSystemService(VIBRATOR_SERVICE);

                if (vibrator != null) {
                    // The pattern comes from the stored VibrateDuration, which defaults to 1. The
                    // sum of its entries 1 to 3 is later used as a lock delay: for a pattern {0,
                    // 100, 50, 100} that is 250 ms.
                    vibrationPattern = ButtonMasterUtils.vibrationPattern(LockScreenSettings.getInstance().prefs.getInt("VibrateDuration", 1));

                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // A repeat index of -1 plays the waveform once.
                            vibrator.vibrate(VibrationEffect.createWaveform(vibrationPattern, -1));
                        } else {
                            vibrator.vibrate(vibrationPattern, -1);
                        }
                    } catch (final Exception ignored) {
                        // Vibration failures are ignored
                    }
                }
            }

            if (enableSound) {
                // The worker thread and its handler are created together, so soundHandler is set
                // whenever workerThread is set.
                if (workerThread == null) {
                    workerThread = new HandlerThread(getClass().getSimpleName().concat("-NoneUIHandlerThread"));
                    workerThread.start();
                    soundHandler = new SoundHandler(this, workerThread.getLooper());
                }

                soundPlayer = new AudioPlayer(this);
                soundPlayer.callback = this;

                // The sound is started asynchronously on the worker thread, and the lock is
                // scheduled below without waiting for it.
                soundHandler.sendEmptyMessage(0);

                // With fingerprint support enabled, ActivityFakeScreenOff is launched instead of
                // posting a delayed lock.
                if (LockScreenSettings.getInstance().isFingerprintSupportEnabled()) {
                    ButtonMasterUtils.canShowOverlayMessage(this);
                    ActivityFakeScreenOff.launch(this);
                } else if (!vibrate) {
                    // The wait is the sound duration minus 500 ms, capped at 4000. A 6000 ms sound
                    // gives 4000; an unset value of -1 gives -501, which Handler treats as no
                    // delay.
                    int wait = LockScreenSettings.getInstance().prefs.getInt("SoundEffectDuration", -1) - 500;

                    if (wait > 4000) wait = 4000;

                    // new Handler() binds to the calling thread's looper, here the main thread
                    // that runs onStartCommand.
                    new Handler().postDelayed(new ScreenLockRunnable(this, 0), wait);
                } else {
                    long vibrationDuration = vibrationPattern[1] + vibrationPattern[2] + vibrationPattern[3];
                    int wait = LockScreenSettings.getInstance().prefs.getInt("SoundEffectDuration", -1) - 500;

                    if (wait > 4000) wait = 4000;
                    // The lock waits for the longer of the vibration and the capped sound wait. A
                    // 250 ms vibration with a 2000 ms sound gives a 1500 ms delay.
                    if (wait > vibrationDuration) vibrationDuration = wait;

                    new Handler().postDelayed(new ScreenLockRunnable(this, 1), vibrationDuration);
                }
            } else {
                if (LockScreenSettings.getInstance().isFingerprintSupportEnabled()) {
                    ButtonMasterUtils.canShowOverlayMessage(this);
                    ActivityFakeScreenOff.launch(this);
                    // Returns early, so this path neither uses the stop timing below nor registers
                    // screenReceiver.
                    scheduleStop(false);

                    return START_NOT_STICKY;
                } else if (!vibrate) {
                    // The device-admin lock is used when AdminLockEnabled is on. lockNow throws
                    // SecurityException without active admin rights, and that is swallowed here.
                    if (LockScreenSettings.getInstance().prefs.getBoolean("AdminLockEnabled", false)) {
                        try {
                            // Prepare the instances
                            final DevicePolicyManager policyManager = (DevicePolicyManager) getApplicationContext().getSystemService(DEVICE_POLICY_SERVICE);
                            // Lock screen
                            if (policyManager != null) {
                                policyManager.lockNow();
                            }
                        } catch (final SecurityException ignored) {
                            // Device admin access is missing
                        }
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        // On API 28+ without admin lock, the lock goes through the accessibility
                        // service. If that service is off, a dialog asking to enable it is shown
                        // and the screen is not locked.
                        if (ServiceAppAccessibility.isAccessibilityEnabled()) {
                            ServiceAppAccessibility.sendLockAction(this);
                        } else {
                            final String accessibilityDescription = getString(R.string.accessibility_service_description);
                            ActivityPerformActionHelper.startAccessibilityEnableDialog(this, accessibilityDescription);
                        }
                    } else {
                        try {
                            // Prepare the instances
                            final DevicePolicyManager policyManager = (DevicePolicyManager) getApplicationContext().getSystemService(DEVICE_POLICY_SERVICE);
                            // Lock screen
                            if (policyManager != null) {
                                policyManager.lockNow();
                            }
                        } catch (final SecurityException ignored) {
                            // Device admin access is missing
                        }
                    }
                } else {
                    // With vibration but no sound, the lock is delayed until the summed vibration
                    // pattern has run.
                    long wait = vibrationPattern[1] + vibrationPattern[2] + vibrationPattern[3];

                    new Handler().postDelayed(new ScreenLockRunnable(this, 1), wait);
                }
            }

            // Sets how long the service stays alive after a sound lock. A duration of 4000 or more
            // stops after 4000 ms, 3500 stops after 3500 ms, and anything under 3000, including
            // the unset -1, stops after 3000 ms.
            if (enableSound) {
                final int soundDuration = LockScreenSettings.getInstance().prefs.getInt("SoundEffectDuration", -1);

                if (soundDuration >= 4000) {
                    stopHandler.removeMessages(0);
                    stopHandler.sendEmptyMessageDelayed(0, 4000L);
                } else if (soundDuration >= 3000) {
                    stopHandler.removeMessages(0);
                    stopHandler.sendEmptyMessageDelayed(0, soundDuration);
                } else {
                    scheduleStop(true);
                }
            } else {
                scheduleStop(true);
            }

            try {
                final IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_SCREEN_ON);
                filter.addAction(Intent.ACTION_SCREEN_OFF);

                // Registered on every lock request; a screen state change then triggers the early
                // stop in screenReceiver. Any failure to register is only logged.
                registerReceiver(screenReceiver, filter);
            } catch (final Exception e) {
                ViewUtils.logError("ServiceForegroundAction", e.getMessage());
            }
        } else if ("com.obvania.buttonmaster.action.LAUNCH_PLAY_STORE".equalsIgnoreCase(action)) {
            stopHandler.removeMessages(0);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                showForegroundNotification();
            }

            // Tries the store app first, then any app that handles the market URI, and finally
            // opens the web listing through ButtonMasterUtils.openUrl.
            final Context playStoreContext = ButtonMasterUtils.appContext;

            if (!TextUtils.isEmpty("com.obvania.buttonmaster")) {
                final Intent marketIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.obvania.buttonmaster"));
                marketIntent.setPackage("com.android.vending");
                marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                try {
                    playStoreContext.startActivity(marketIntent);
                } catch (final ActivityNotFoundException e) {
                    ViewUtils.logError("l", e.getMessage());

                    try {
                        // Retry without restricting the store app
                        final Intent fallbackIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.obvania.buttonmaster"));
                        fallbackIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        playStoreContext.startActivity(fallbackIntent);
                    } catch (final ActivityNotFoundException e1) {
                        ViewUtils.logError("l", e1.getMessage());
                        ButtonMasterUtils.openUrl("https://play.google.com/store/apps/details?id=com.obvania.buttonmaster");
                    }
                }
            }

            // This action needs no cleanup time, so the stop is immediate.
            scheduleStop(false);
        } else if ("com.obvania.buttonmaster.action.CREATE_HOME_SHORTCUT_O".equalsIgnoreCase(action)) {
            stopHandler.removeMessages(0);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                showForegroundNotification();
            }

            final String shortcutName = intent.getStringExtra("shortcutName");
            final Icon icon = intent.getParcelableExtra("shortcutIcon");
            final ButtonItem buttonItem = intent.getParcelableExtra("buttonItem");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Prepare the instances
                final ShortcutInfo.Builder builder = new ShortcutInfo.Builder(this, "buttonmaster" + (System.currentTimeMillis() / 1000));
                final ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
                // Create the shortcut information
                builder.setIcon(icon);
                builder.setShortLabel(shortcutName);
                long key = AppFeatureSettings.getInstance().nextQuickMenuKey();
                // The shortcut's launch intent carries a fresh quick menu key from
                // AppFeatureSettings together with the ButtonItem and name taken from the start
                // intent.
                builder.setIntent(ActivityPerformActionHelper.createActionIntent(2008, key, this, buttonItem, shortcutName));
                // Create the shortcut
                final ShortcutInfo shortcutInfo = builder.build();
                final Intent shortcutResultIntent = shortcutManager.createShortcutResultIntent(shortcutInfo);

                // A null result intent shows the error toast and no pin is requested.
                if (shortcutResultIntent == null) {
                    ButtonMasterUtils.showLongToast(this, getString(R.string.shortcut_result_intent_error));
                } else {
                    // The result intent is wrapped in a broadcast PendingIntent that serves as the
                    // pin callback. The success toast shows only when requestPinShortcut returns
                    // true, meaning the request was accepted.
                    if (shortcutManager.requestPinShortcut(shortcutInfo, PendingIntent.getBroadcast(this, 0, shortcutResultIntent, PendingIntent.FLAG_IMMUTABLE).getIntentSender())) {
                        ButtonMasterUtils.showLongToast(this, getString(R.string.shortcut_add_success));
                    }
                }
            }

            // Below API 26 this branch only stops the service.
            scheduleStop(false);
        } else if ("com.obvania.buttonmaster.action.TURN_OFF_KEEP_SCREEN_ON".equalsIgnoreCase(action)) {
            // Unlike the other branches, this one does not post the foreground notification
            // itself; on API 26+ onCreate has already posted it when the service was created.
            stopHandler.removeMessages(0);
            final Context applicationContext = ButtonMasterUtils.appContext;
            Context context = applicationContext;

            // Writing system settings needs the WRITE_SETTINGS grant. Without it, the user is sent
            // to request it and the timeout is left unchanged.
            if (!PermissionHelper.checkWriteSettingsPermission(context)) {
                ButtonMasterUtils.requestWriteSettings(context);
            } else {
                try {
                    final int defaultTimeout = AppFeatureSettings.getInstance().prefs.getInt("SystemDefaultScreenOffTimeout", -1);
                    // Restore the screen off timeout
                    if (defaultTimeout != -1) {
                        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, defaultTimeout);
                    } else {
                        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 15000);
                    }
                    // Get notification manager
                    final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                    // The notification id used here is the string resource id
                    // alert_turn_off_keep_screen_on, so cancelling works only if that notification
                    // was posted under the same id.
                    manager.cancel(R.string.alert_turn_off_keep_screen_on);

                    ButtonMasterUtils.showShortToast(context, context.getString(R.string.cleared_message, context.getString(R.string.alert_keep_screen_on)));
                    // Update data and foreground notification (if need)
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.obvania.buttonmaster.MenuBuilder.action.MENU_UI_UPDATED"));

                    if (AppSettings.getInstance().isFloatingBallEnabled()) {
                        ButtonMasterUtils.updateForegroundNotification(ButtonMasterUtils.appContext, true, false, true);
                    }
                } catch (final Exception e) {
                    ViewUtils.logError("ServiceForegroundAction", e.getMessage());
                }
            }

            scheduleStop(false);
        }

        // The service is not recreated with a null intent after being killed. An unrecognized
        // action falls through to here without scheduling a stop of its own.
        return START_NOT_STICKY;
    }

}
