/*
 * Runs a foreground service that carries out button actions: locking the screen with optional
 * vibration and sound, playing an unlock sound, pinning home-screen shortcuts, restoring the
 * screen-off timeout and counting down before a screenshot. The static entry points either send a
 * local broadcast to the running instance or start the service with the same action string, so
 * actionReceiver and onStartCommand dispatch the same actions. Sound playback runs on a lazily
 * created background thread through NoneUiHandler. MainHandler on the main looper runs the idle
 * check, which stops the service once neither the lock setting nor a screenshot countdown needs
 * it. Most actions end by scheduling that check, and several cancel a pending one first so the
 * service is not stopped mid-action.
 */
package com.obvania.buttonmaster.service;

import core.NotificationBuilder;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.PixelFormat;
import android.graphics.drawable.Icon;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callbacks.SwitchRefreshDispatcher;
import androidx.work.impl.background.systemjob.b_2;

import com.obvania.buttonmaster.help.MyWorkMgr;
import com.obvania.buttonmaster.item.ButtonItem;
import com.obvania.buttonmaster.ui.ActivityFakeScreenOff;
import com.obvania.buttonmaster.ui.ActivityPerformActionHelper;

import logging.LogUtils;

import util.SoundPlayer;
import util.UiUtils;

import broadcast.LocalBroadcaster;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

import binding.CountdownOverlayBinding;

import base.ShortcutBuilderCompat;
import base.ShortcutLabelCompat;
import base.ForegroundServiceBase;

import checks.DeviceChecks;

import settings.AppSettings;
import settings.GeneralSettings;
import settings.LockSettings;
import settings.ScreenshotSettings;

import shortcut.ShortcutApiCheck;
import shortcut.ShortcutIconCompat;

/**
 * 按钮操作后台服务
 */
public class ServiceBackground extends ForegroundServiceBase implements SoundPlayer.Callback {
    /**
     * sNotificationId is assigned the first time onCreate runs in the process and is the id
     * updateNotification uses when sNotification is set. sOldNotificationId, when not -1, is
     * cancelled the next time the built notification is posted, then reset to -1.
     */
    public static int sNotificationId = -1, sOldNotificationId = -1;
    /**
     * When non-null, updateNotification posts this notification instead of building one.
     */
    public static Notification sNotification;
    /**
     * Set while a screenshot countdown runs. startScreenshotCountdown sets it and clearCountdown
     * clears it, and isNeeded reads it so the service stays alive for the whole countdown.
     */
    public static final AtomicBoolean sScreenshotActive = new AtomicBoolean(false);
    /**
     * Wall-clock time of the last accepted lockScreen call, used to drop calls that arrive within
     * 750 ms of it.
     */
    public static long sLastLockTime = 0;
    /**
     * True between startListening and stopListening; both check it, so repeated calls do nothing.
     */
    public boolean listening = false;
    /**
     * Created by the first sendNoneUiMessage call and quit in onDestroy.
     */
    public HandlerThread noneUiThread = null;
    public NoneUiHandler noneUiHandler = null;
    public MainHandler mainHandler = null;
    /**
     * Created by startListening when locking is enabled, or on demand by startLock. stopListening
     * releases its media player and drops the reference.
     */
    public SoundPlayer soundPlayer;
    public WindowManager windowManager;
    public NotificationManager notificationManager;
    /**
     * Layout for the centered countdown overlay. On Android O and newer, the type is switched to
     * TYPE_APPLICATION_OVERLAY when the overlay is first added, because TYPE_PHONE is not accepted
     * for app overlays there. FLAG_NOT_FOCUSABLE keeps input going to the window below.
     */
    public final WindowManager.LayoutParams overlayParams = new WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.TYPE_PHONE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSPARENT);
    public CountdownOverlayBinding overlayBinding;
    public RelativeLayout overlayView;
    /**
     * Read from ScreenshotSettings at each countdown start. It chooses between the on-screen
     * overlay and a notification for showing the remaining seconds.
     */
    public boolean countdownInCenter;
    /**
     * Last whole second shown by CountdownTicker. Ticks come every 500 ms, so this keeps each
     * second from being drawn or announced twice; it is reset to -1 before each countdown.
     */
    public int lastSecond = -1;
    public CountdownTicker countdownTimer;
    /**
     * Set by startLock and consumed by performLock with getAndSet, so the lock happens at most
     * once per startLock even if performLock is reached more than once.
     */
    public final AtomicBoolean lockPending = new AtomicBoolean(false);
    /**
     * Time at which the lock should happen: the startLock time plus the vibration length, which is
     * capped at 4000 ms.
     */
    public long lockTime;
    /**
     * Posted by startLock with the remaining delay when no sound effect is used; performLock
     * removes it.
     */
    public final callbacks.AnimationTickDispatcher lockRunnable = new callbacks.AnimationTickDispatcher(15, this);
    /**
     * Posted by startLock after the sound-effect delay. finishSoundEffect posts it at once when no
     * sound length is known.
     */
    public final SwitchRefreshDispatcher soundDoneRunnable = new SwitchRefreshDispatcher(14, this);
    /**
     * Handles local broadcasts from the static entry points while the service already runs. It
     * covers the same actions as onStartCommand, except ENABLE_SERVICE and
     * TURN_OFF_KEEP_SCREEN_ON.
     */
    public final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            String action = intent.getAction();
            if ("com.obvania.buttonmaster.ServiceBackground.action.RESET_SERVICE".equalsIgnoreCase(action)) {
                // RESET rebuilds the receivers and the sound player from the current lock setting
                // by stopping and restarting listening.
                if (listening) {
                    stopListening();
                }
                startListening();
            } else if ("com.obvania.buttonmaster.ServiceBackground.action.UPDATE_NOTIFICATION".equalsIgnoreCase(action)) {
                updateNotification(false);
            } else if ("com.obvania.buttonmaster.ServiceBackground.action.DISABLE_SERVICE".equalsIgnoreCase(action)) {
                stopListening();
                stopServiceCompat(true);
            } else if ("com.obvania.buttonmaster.ServiceBackground.action.LOCK_SCREEN".equalsIgnoreCase(action)) {
                startLock();
            } else if ("com.obvania.buttonmaster.ServiceBackground.action.CREATE_HOME_BUTTON_O".equalsIgnoreCase(action)) {
                String shortcutName = intent.getStringExtra("shortcutName");
                Icon shortcutIcon = intent.getParcelableExtra("shortcutIcon");
                ButtonItem buttonItem = intent.getParcelableExtra("buttonItem");
                // Pinning needs API 26. On older systems the request is dropped and only the idle
                // check runs.
                if (Build.VERSION.SDK_INT >= 26)
                    createShortcut(shortcutName, shortcutIcon, buttonItem);
                else scheduleIdleCheck();
            } else if ("com.obvania.buttonmaster.ServiceBackground.TAKE_SCREENSHOT".equalsIgnoreCase(action)) {
                startScreenshotCountdown();
            }
        }
    };
    /**
     * Registered by startListening, because screen on/off broadcasts reach only receivers
     * registered at runtime.
     */
    public final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            String action = intent.getAction();
            // USER_PRESENT is in the filter only when locking is enabled; it queues the unlock
            // sound on the background thread.
            if (Intent.ACTION_USER_PRESENT.equals(action)) {
                sendNoneUiMessage(101);
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                // Screen changes only re-run the idle check, so the service can stop once it is no
                // longer needed.
                scheduleIdleCheck();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                scheduleIdleCheck();
            }
        }
    };

    @Override
    public final int getForegroundServiceType() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) ?
                ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE : -1;
    }

    /**
     * If the service is running, the shortcut request goes out as a local broadcast. Otherwise the
     * service is started with the same intent, and onStartCommand reads the extras.
     */
    public static void createHomeButton(Context context, String shortcutName, Icon shortcutIcon, ButtonItem buttonItem) {
        if (context == null) return;
        Intent it = new Intent(context, ServiceBackground.class);
        it.putExtra("shortcutName", shortcutName);
        it.putExtra("shortcutIcon", shortcutIcon);
        it.putExtra("buttonItem", buttonItem);
        it.setAction("com.obvania.buttonmaster.ServiceBackground.action.CREATE_HOME_BUTTON_O");
        if (UiUtils.isServiceRunning(context, ServiceBackground.class)) {
            LocalBroadcaster.getInstance(UiUtils.appContext).sendBroadcast(it);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                b_2.q(context, it);
            else context.startService(it);
        }
    }

    /**
     * Stores the lock setting, then starts, resets or stops the service to match. Disabling sends
     * DISABLE_SERVICE only when the service is running and no screenshot countdown still needs it.
     */
    public static void setLockEnabled(boolean b) {
        Context ctx = UiUtils.appContext;
        if (ctx == null) return;
        if (b) {
            LockSettings.getInstance().setEnabled(true);
            // isNeeded is true here because the setting was just enabled, so enable runs.
            if (isNeeded()) enable(ctx);
        } else {
            LockSettings.getInstance().setEnabled(false);
            if (!isNeeded()) {
                if (UiUtils.isServiceRunning(ctx, ServiceBackground.class)) {
                    android.support.v4.media.c_2.r("com.obvania.buttonmaster.ServiceBackground.action.DISABLE_SERVICE",
                            LocalBroadcaster.getInstance(UiUtils.appContext));
                }
            }
        }
    }

    /**
     * The service is wanted while the lock feature is on or a screenshot countdown is active;
     * MainHandler stops it when this turns false.
     */
    public static boolean isNeeded() {
        return LockSettings.getInstance().isEnabled() || sScreenshotActive.get();
    }

    /**
     * 锁屏操作
     *
     * @param ctx Context
     */
    public static void lockScreen(Context ctx) {
        // Debounce: if the last accepted call was at t=1000 ms, a call at t=1600 ms (600 ≤ 750) is
        // ignored. A call at t=1800 ms goes through and becomes the new reference.
        if (ctx == null) return;
        long currentTime = System.currentTimeMillis();
        if ((currentTime - sLastLockTime) <= 750) return;
        sLastLockTime = System.currentTimeMillis();
        // A running instance gets a local broadcast. Otherwise the service is started with
        // LOCK_SCREEN as the intent action.
        if (UiUtils.isServiceRunning(ctx, ServiceBackground.class)) {
            android.support.v4.media.c_2.r("com.obvania.buttonmaster.ServiceBackground.action.LOCK_SCREEN",
                    LocalBroadcaster.getInstance(UiUtils.appContext));
        } else {
            Intent it = android.support.v4.media.a_2.d(ctx, ServiceBackground.class,
                    "com.obvania.buttonmaster.ServiceBackground.action.LOCK_SCREEN");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                b_2.q(ctx, it);
            else ctx.startService(it);
        }
    }

    /**
     * 开启按钮操作后台服务
     */
    public static void enable(Context ctx) {
        // A running service is told to RESET, which rebuilds listening from the current settings.
        // Otherwise it is started with ENABLE_SERVICE, which onStartCommand turns into
        // startListening.
        if (ctx == null) return;
        if (UiUtils.isServiceRunning(ctx, ServiceBackground.class)) {
            android.support.v4.media.c_2.r("com.obvania.buttonmaster.ServiceBackground.action.RESET_SERVICE",
                    LocalBroadcaster.getInstance(UiUtils.appContext));
        } else {
            Intent it = android.support.v4.media.a_2.d(ctx, ServiceBackground.class,
                    "com.obvania.buttonmaster.ServiceBackground.action.ENABLE_SERVICE");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                b_2.q(ctx, it);
            else ctx.startService(it);
        }
    }

    /**
     * 截屏
     */
    public static void takeScreenshot(Context ctx) {
        // Dispatches like lockScreen but without the debounce. If a countdown is already running,
        // startScreenshotCountdown ignores the request.
        if (ctx == null) return;
        if (UiUtils.isServiceRunning(ctx, ServiceBackground.class)) {
            android.support.v4.media.c_2.r("com.obvania.buttonmaster.ServiceBackground.TAKE_SCREENSHOT",
                    LocalBroadcaster.getInstance(UiUtils.appContext));
        } else {
            Intent it = android.support.v4.media.a_2.d(ctx, ServiceBackground.class,
                    "com.obvania.buttonmaster.ServiceBackground.TAKE_SCREENSHOT");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                b_2.q(ctx, it);
            else ctx.startService(it);
        }
    }

    /**
     * 关闭服务
     *
     * @return true若服务已经开启，false若服务未开启无需处理
     */
    public final boolean stopListening() {
        // Returns false without side effects when not listening, so callers can call it
        // unconditionally.
        if (!listening) return false;
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which is ignored.
            unregisterReceiver(screenReceiver);
        } catch (IllegalArgumentException ignore) {
        }
        if (soundPlayer != null) {
            try {
                /* 清理临时变量，同时与SoundPlayer分离。注意防止内存泄漏 */
                soundPlayer.callback = null;
                // Releases the player's MediaPlayer and marks it not playing before the reference
                // is dropped.
                if (soundPlayer.mediaPlayer != null) {
                    soundPlayer.mediaPlayer.release();
                    soundPlayer.playing = false;
                }
            } catch (Exception ignore) {
            }
            soundPlayer = null;
        }
        listening = false;
        return true;
    }

    /**
     * 锁屏Screen Off
     */
    public final void startLock() {
        // Cancels a pending idle check so the service is not stopped while the lock is in
        // progress.
        if (mainHandler != null) mainHandler.removeMessages(10001);
        lockPending.set(true);
        // From Android P on, locking needs fake screen-off, the device-admin lock or the
        // accessibility service. With none of them, a message is shown, lockPending is cleared and
        // the idle check may stop the service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (!LockSettings.getInstance().isFakeScreenOffEnabled() &&
                    !LockSettings.getInstance().prefs.getBoolean("AdminLockEnabled", false) &&
                    !ServiceAppAccessibility.isEnabled()) {
                ActivityPerformActionHelper.showMessage(this,
                        getString(2132017491));
                scheduleIdleCheck();
                lockPending.set(false);
                return;
            }
        }
        // When unset, VibrateEnabled defaults to true and SoundEffectEnabled to false.
        boolean isVibrate = LockSettings.getInstance().prefs.getBoolean("VibrateEnabled", true);
        boolean isSoundEffectEnabled = LockSettings.getInstance().prefs.getBoolean("SoundEffectEnabled", false);
        long vibrateTotalTime;
        long[] pattern = new long[4];
        if (isVibrate) {
            lockTime = System.currentTimeMillis();
            Vibrator vibrate = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrate != null) {
                // VibrateDuration, default 1, selects the pattern through
                // UiUtils.getVibratePattern.
                int duration = LockSettings.getInstance().prefs.getInt("VibrateDuration", 1);
                pattern = UiUtils.getVibratePattern(duration);
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        vibrate.vibrate(com.google.android.gms.ads.internal.util.a_2.i(pattern));
                    } else {
                        // Older systems get the raw pattern with repeat index -1, so it plays
                        // once. Errors from either call are ignored.
                        vibrate.vibrate(pattern, -1);
                    }
                } catch (Exception ignore) {
                }
            }
            // The vibration length is the sum of pattern entries 1 to 3, capped at 4000 ms. For
            // example, {0, 500, 200, 500} gives 1200, so lockTime becomes now + 1200. If there is
            // no Vibrator, the zero-filled pattern gives 0.
            vibrateTotalTime = pattern[1] + pattern[2] + pattern[3];
            if (vibrateTotalTime > 4000L) {
                vibrateTotalTime = 4000L;
            }
            lockTime += vibrateTotalTime;
        } else {
            lockTime = System.currentTimeMillis();
            vibrateTotalTime = 0L;
        }
        /* sound effect */
        if (isSoundEffectEnabled) {
            // SoundEffectDuration is the length saved by the last successful play, or -1. The wait
            // is the longer of it and the vibration, capped at 4000 ms. Duration 2500 with
            // vibration 1200 gives 2500; duration -1 with vibration 1200 gives 1200.
            long duration = LockSettings.getInstance().prefs.getInt("SoundEffectDuration", -1);
            long delay = 0;
            if (duration > vibrateTotalTime) delay = duration;
            else delay = vibrateTotalTime;
            if (delay > 4000L) delay = 4000L;
            if (soundPlayer == null) {
                soundPlayer = new SoundPlayer(this);
            }
            soundPlayer.callback = this;
            // At most one soundDoneRunnable is pending. When the duration is unknown (≤ 0) none is
            // posted here, and finishSoundEffect posts it if the sound cannot be played.
            mainHandler.removeCallbacks(soundDoneRunnable);
            if (duration > 0) {
                mainHandler.postDelayed(soundDoneRunnable, delay);
            }
            // Playback runs on the background thread as message 100.
            sendNoneUiMessage(100);
        } else {
            // Without a sound effect, the player is detached from this service's callback.
            if (soundPlayer != null) {
                soundPlayer.callback = null;
            }

            long delay = 0;
            // The remaining wait is lockTime minus now, capped at 4000 ms; 1200 ms ahead gives a
            // 1200 ms delay. With no vibration the wait is zero or negative and the lock happens
            // at once; otherwise lockRunnable is posted.
            long elapsed = lockTime - System.currentTimeMillis();
            if (elapsed > 4000L) delay = 4000L;
            else delay = elapsed;

            if (delay <= 0) {
                performLock();
            } else {
                mainHandler.postDelayed(lockRunnable, delay);
            }
        }
    }

    /**
     * 开关启用时最后一步锁屏
     */
    public final void performLock() {
        // A false flag means this lock was already done or cancelled, so only the sound is stopped
        // and the idle check scheduled.
        if (!lockPending.getAndSet(false)) {
            if (soundPlayer != null) {
                soundPlayer.stop();
                soundPlayer.callback = null;
            }
            scheduleIdleCheck();
            return;
        }
        // Removes a still-pending lockRunnable.
        mainHandler.removeCallbacks(lockRunnable);
        // Fake screen-off shows a full-screen activity instead of locking the device.
        if (LockSettings.getInstance().isFakeScreenOffEnabled()) {
            UiUtils.prepareScreenOff(this);
            Intent it = new Intent(this, ActivityFakeScreenOff.class);
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            /* 若无障碍服务可用，则通过无障碍启动熄屏界面 */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                    GeneralSettings.getInstance().prefs.getBoolean("BtnSlowResponseEnabled", true) &&
                    ServiceAppAccessibility.isConnected()) {
                // Besides a connected accessibility service, this path needs Android Q and
                // BtnSlowResponseEnabled, which defaults to true. Otherwise the activity is
                // started directly with ActivityFakeScreenOff.REQUEST_CODE.
                ServiceAppAccessibility.startActivityFromService(this, it);
            } else {
                UiUtils.startActivityCompat(this, it, ActivityFakeScreenOff.REQUEST_CODE);
                if ((Object) this instanceof Activity) {
                    ((Activity) (Object) this).overridePendingTransition(0, android.R.anim.fade_out);
                }
            }
        } else {
            // On P and newer without the device-admin lock, the lock is handed to the
            // accessibility service by starting it with a dedicated action. MyWorkMgr work is
            // scheduled, the sound is stopped, and the method returns early.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                if (!LockSettings.getInstance().prefs.getBoolean("AdminLockEnabled", false)) {
                    // 启动无障碍服务
                    Intent intent = new Intent(this, ServiceAppAccessibility.class);
                    intent.setAction("com.obvania.buttonmasterls");
                    startService(intent);
                    MyWorkMgr.scheduleWork();
                    SoundPlayer OnMsg = this.soundPlayer;
                    if (OnMsg != null) {
                        OnMsg.stop();
                        OnMsg.callback = null;
                    }
                    scheduleIdleCheck();
                    return;
                }
            }
            // lockNow requires the app to be an active device admin. Without that, the
            // SecurityException is ignored and the screen stays on.
            try {
                DevicePolicyManager dpm = (DevicePolicyManager) getApplicationContext().getSystemService(Context.DEVICE_POLICY_SERVICE);
                if (dpm != null) {
                    dpm.lockNow();
                }
            } catch (SecurityException ignore) {
            }
        }
        // The fake screen-off and device-admin paths finish here: the sound is stopped, the
        // callback is detached, and the idle check decides whether the service keeps running.
        SoundPlayer OnMsg = this.soundPlayer;
        if (OnMsg != null) {
            OnMsg.stop();
            OnMsg.callback = null;
        }
        scheduleIdleCheck();
    }

    /**
     * 启动服务
     */
    public final void startListening() {
        // The sound player and the USER_PRESENT filter are set up only when locking is enabled, so
        // a RESET is needed after that setting changes.
        if (listening) return;
        if (LockSettings.getInstance().isEnabled()) {
            this.soundPlayer = new SoundPlayer(this);
        }
        /* 注册各类Listener */
        IntentFilter filter = new IntentFilter();
        if (LockSettings.getInstance().isEnabled()) {
            filter.addAction(Intent.ACTION_USER_PRESENT);
        }
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        try {
            registerReceiver(screenReceiver, filter);
        } catch (IllegalArgumentException ignore) {
        }

        listening = true;
    }

    /**
     * Tears down the countdown: its notification, the overlay window and the timer. It then clears
     * sScreenshotActive so isNeeded can turn false and a new countdown can start. Each step checks
     * for null, so with no countdown running only the flag changes.
     */
    public final void clearCountdown() {
        if (notificationManager != null) notificationManager.cancel(2132017746);
        if (windowManager != null) {
            try {
                if (overlayView != null && overlayView.getParent() != null) {
                    windowManager.removeView(overlayView);
                }
            } catch (Exception ignore) {
            }
            overlayView = null;
            windowManager = null;
        }
        if (countdownTimer != null) {
            countdownTimer.cancel();
            // Nulling the timer makes the next countdown build a new one from the current duration
            // setting.
            countdownTimer = null;
        }
        sScreenshotActive.set(false);
    }

    /**
     * 缺少音效文件或播放异常时结束音效
     */
    public final void finishSoundEffect() {
        // Called when the lock sound cannot be played. If no positive duration is stored,
        // startLock posted no soundDoneRunnable, so it is posted now to end the wait. With a
        // stored duration, the runnable startLock already posted is left to fire.
        long duration = LockSettings.getInstance().prefs.getInt("SoundEffectDuration", -1);
        if (duration <= 0) {
            mainHandler.removeCallbacks(soundDoneRunnable);
            mainHandler.post(soundDoneRunnable);
        }
    }

    /**
     * 创建主屏Home操作按钮快捷方式
     */
    public final void createShortcut(String shortcutName, Icon shortcutIcon, ButtonItem buttonItem) {
        // Cancels a pending idle check so the service is not stopped while the pin request is
        // built.
        if (mainHandler != null) mainHandler.removeMessages(10001);
        ShortcutApiCheck.check();
        // The shortcut id is "buttonmaster" plus the time in whole seconds; 12345678 ms gives
        // buttonmaster12345.
        ShortcutInfo.Builder b = ShortcutBuilderCompat.newBuilder(this, "buttonmaster" +
                (System.currentTimeMillis() / 1000));
        ShortcutManager shortcutManager = this.getSystemService(ShortcutManager.class);
        ShortcutIconCompat.setIcon(b, shortcutIcon);
        ShortcutLabelCompat.setShortLabel(b, shortcutName);
        // The shortcut opens the intent built by ActivityPerformActionHelper.buildActionIntent
        // from the button item, the name and the launch options.
        Intent mainActivity = ActivityPerformActionHelper.buildActionIntent(
                2008,
                AppSettings.getInstance().getLaunchOptions(), this, buttonItem, shortcutName);
        ShortcutBuilderCompat.setIntent(b, mainActivity);
        ShortcutInfo info = b.build();
        // If createShortcutResultIntent returns null, a failure toast is shown. Otherwise its
        // intent is wrapped as an immutable broadcast PendingIntent, which the system sends once
        // the shortcut is pinned.
        Intent pinnedShortcutCallbackIntent = shortcutManager.createShortcutResultIntent(info);
        if (pinnedShortcutCallbackIntent == null) {
            UiUtils.showToast(this, getString(2132017545));
        } else {
            PendingIntent successCallback = PendingIntent.getBroadcast(this, 0,
                    pinnedShortcutCallbackIntent,
                    PendingIntent.FLAG_IMMUTABLE);
            // A true result means the launcher accepted the request; the user can still decline
            // the pin.
            boolean ret = shortcutManager.requestPinShortcut(info, successCallback.getIntentSender());
            if (ret) {
                UiUtils.showToast(this, getString(2132017529));
            }
        }
        scheduleIdleCheck();
    }

    public final void startScreenshotCountdown() {
        // Ignores the request while a countdown already runs.
        if (sScreenshotActive.getAndSet(true)) return;
        countdownInCenter = ScreenshotSettings.getInstance().prefs.getBoolean("CountdownInCenter", true);
        if (GeneralSettings.getInstance().isFloatingBallEnabled()) {
            // Hides the floating ball before the countdown so it is not captured.
            ServiceFloatingBall.hideForScreenshot(this);
        }
        if (countdownTimer == null) {
            // The extra 1000 ms starts the count one second above the setting. With 5000 ms, the
            // timer runs 6000 ms and the whole-second readings count down toward 0 before
            // onFinish.
            countdownTimer = new CountdownTicker(this, ScreenshotSettings.getInstance().getCountdownMillis() + 1000);
        }
        // Resetting lastSecond makes the first tick draw. Cancelling before start makes a reused
        // timer restart from its full length.
        lastSecond = -1;
        countdownTimer.cancel();
        countdownTimer.start();
    }

    /**
     * 发送NONE UI响应
     */
    public final void sendNoneUiMessage(int cat) {
        // setup a tmp thread to process audio sound
        if (noneUiThread == null) {
            // Creates the background thread on first use; the handler is bound to that thread's
            // looper.
            noneUiThread = new HandlerThread(getClass().getSimpleName() +
                    "-NoneUIHandlerThread");
            noneUiThread.start();
            noneUiHandler = new NoneUiHandler(this, noneUiThread.getLooper());
        }
        // Removing queued messages of the same kind first leaves at most one pending per kind, so
        // repeated triggers collapse into one playback.
        noneUiHandler.removeMessages(cat);
        noneUiHandler.sendEmptyMessage(cat);
    }

    /**
     * 任务完成后检查是否需要关闭服务
     */
    public final void scheduleIdleCheck() {
        // Removing first keeps a single idle check queued. Even with zero delay, MainHandler runs
        // it later from the main looper's queue rather than inside this call.
        mainHandler.removeMessages(10001);
        mainHandler.sendEmptyMessageDelayed(10001, 0);
    }

    /**
     * 倒计时提示
     */
    public final void announceCountdown(String text) {
        // Nothing is spoken for empty text, or when the overlay shows the count.
        if (TextUtils.isEmpty(text) || countdownInCenter) return;
        UiUtils.announce(text);
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // Allocated once and kept in the static field across service restarts within the process.
        if (sNotificationId == -1) {
            sNotificationId = UiUtils.nextNotificationId();
        }
        // mainHandler must exist before anything calls scheduleIdleCheck or startLock, which use
        // it without a null check.
        mainHandler = new MainHandler(this);
        // Goes foreground before registering for actions.
        updateNotification(true);
        // Receivers
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obvania.buttonmaster.ServiceBackground.action.RESET_SERVICE");
        filter.addAction("com.obvania.buttonmaster.ServiceBackground.action.UPDATE_NOTIFICATION");
        filter.addAction("com.obvania.buttonmaster.ServiceBackground.action.DISABLE_SERVICE");
        filter.addAction("com.obvania.buttonmaster.ServiceBackground.action.LOCK_SCREEN");
        filter.addAction("com.obvania.buttonmaster.ServiceBackground.action.CREATE_HOME_BUTTON_O");
        filter.addAction("com.obvania.buttonmaster.ServiceBackground.TAKE_SCREENSHOT");
        try {
            // actionReceiver listens on the app's local broadcaster, the channel the static entry
            // points use when the service already runs.
            LocalBroadcaster.getInstance(this).registerReceiver(actionReceiver, filter);
        } catch (IllegalArgumentException ignore) {
        }
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // Start-only service; binding returns no interface.
        return null;
    }

    @Override
    public final void onDestroy() {
        // Stops inputs first (local actions, queued handler work and the background thread), then
        // releases the sound player and any countdown UI.
        try {
            LocalBroadcaster.getInstance(this).unregisterReceiver(actionReceiver);
        } catch (IllegalArgumentException ignore) {
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        if (noneUiHandler != null) {
            noneUiHandler.removeCallbacksAndMessages(null);
            noneUiHandler = null;
        }
        if (noneUiThread != null) {
            noneUiThread.quit();
            noneUiThread = null;
        }
        stopListening();
        clearCountdown();
        super.onDestroy();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // The notification is refreshed on every start, so the service is in the foreground before
        // any action runs.
        updateNotification(true);
        // A null intent is a sticky restart by the system, so listening resumes.
        if (intent == null) {
            startListening();
            return START_STICKY;
        }
        String action = intent.getAction();
        if ("com.obvania.buttonmaster.ServiceBackground.action.ENABLE_SERVICE".equals(action))
            startListening();
        else if ("com.obvania.buttonmaster.ServiceBackground.action.DISABLE_SERVICE".equals(action)) {
            stopListening();
            stopServiceCompat(true);
        } else if ("com.obvania.buttonmaster.ServiceBackground.action.UPDATE_NOTIFICATION".equalsIgnoreCase(action)) {
            // 通知已在开头更新
        } else if ("com.obvania.buttonmaster.ServiceBackground.action.RESET_SERVICE".equalsIgnoreCase(action)) {
            if (listening) stopListening();
            startListening();
        } else if ("com.obvania.buttonmaster.ServiceBackground.action.LOCK_SCREEN".equalsIgnoreCase(action)) {
            startLock();
        } else if ("com.obvania.buttonmaster.ServiceBackground.action.CREATE_HOME_BUTTON_O".equalsIgnoreCase(action)) {
            String shortcutName = intent.getStringExtra("shortcutName");
            Icon shortcutIcon = intent.getParcelableExtra("shortcutIcon");
            ButtonItem buttonItem = intent.getParcelableExtra("buttonItem");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                createShortcut(shortcutName, shortcutIcon, buttonItem);
            else scheduleIdleCheck();
        } else if ("com.obvania.buttonmaster.ServiceBackground.action.TURN_OFF_KEEP_SCREEN_ON".equalsIgnoreCase(action)) {
            // Cancels a pending idle check while the settings change runs.
            if (mainHandler != null) mainHandler.removeMessages(10001);
            // failed WRITE SETTINGS
            if (!DeviceChecks.canWriteSettings(this)) {
                UiUtils.requestWriteSettings(this);
            } else {
                try {
                    // Restores the timeout saved in SystemDefaultScreenOffTimeout, or 15000 ms
                    // when none was saved.
                    int origin = AppSettings.getInstance().prefs.getInt("SystemDefaultScreenOffTimeout", -1);
                    // Set the system default retained 15 S if cannot get origin value
                    if (origin != -1) {
                        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, origin);
                    } else {
                        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 15000);
                    }
                    /* 通知关闭 */
                    Context mContext = this;
                    NotificationManager nm = (NotificationManager) mContext.getApplicationContext()
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                    // After restoring, it cancels a notification, shows a toast, tells the menu UI
                    // to refresh and refreshes the floating ball if it is enabled.
                    nm.cancel(2132017381);
                    UiUtils.showLongToast(this, getString(2132017435,
                            getString(2132017481)));
                    LocalBroadcaster.getInstance(this).sendBroadcast(
                            new Intent("com.obvania.buttonmaster.MenuBuilder.action.MENU_UI_UPDATED"));
                    if (GeneralSettings.getInstance().isFloatingBallEnabled()) {
                        UiUtils.refreshFloatingBall(UiUtils.appContext, true, false, true);
                    }
                } catch (Exception e) {
                    // Any failure in these steps is logged, and the idle check still runs.
                    LogUtils.error("ServiceBackground", e.getMessage());
                }
            }
            // do NOT stopSelf()
            scheduleIdleCheck();
        } else if ("com.obvania.buttonmaster.ServiceBackground.TAKE_SCREENSHOT".equalsIgnoreCase(action)) {
            startScreenshotCountdown();
        }
        // START_STICKY asks the system to recreate the service after it is killed, which arrives
        // as the null-intent case above.
        return START_STICKY;
    }

    /**
     * 更新前台服务通知
     */
    public final void updateNotification(boolean isInit) {
        // Below O nothing is posted. If sNotification is set, it is used with sNotificationId.
        // Otherwise any id left in sOldNotificationId is cancelled once, and the notification from
        // buildNotification is posted under a fixed id.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        Notification notification = sNotification;
        if (notification != null) {
            startForegroundCompat(sNotificationId, notification);
        } else {
            if (ServiceBackground.sOldNotificationId != -1) {
                NotificationManager nm = (NotificationManager) UiUtils.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
                if (nm != null) {
                    nm.cancel(ServiceBackground.sOldNotificationId);
                }
                ServiceBackground.sOldNotificationId = -1;
            }
            startForegroundCompat(2132017661, buildNotification());
        }
    }

    /**
     * Plays sounds on noneUiThread's looper, off the main thread. It holds the service weakly, so
     * queued messages do not keep a destroyed service alive and are dropped once it is gone.
     */
    public static final class NoneUiHandler extends Handler {
        private final WeakReference<ServiceBackground> serviceRef;

        public NoneUiHandler(ServiceBackground service, Looper looper) {
            super(looper);
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public final void handleMessage(Message msg) {
            ServiceBackground svc = serviceRef.get();
            if (msg == null || svc == null) return;
            switch (msg.what) {
                // 播放锁屏音效
                case 100: {
                    try {
                        // Message 100 plays the lock sound. SoundEffectUri defaults to the system
                        // notification sound, and a volume of -1 means the current notification
                        // stream volume. An empty URI, a missing player or an exception all hand
                        // off to finishSoundEffect so the pending lock is released.
                        SoundPlayer OnMsg = svc.soundPlayer;
                        if (OnMsg != null) {
                            LockSettings settings = LockSettings.getInstance();
                            String sound = settings.prefs.getString("SoundEffectUri",
                                    Settings.System.DEFAULT_NOTIFICATION_URI.toString());
                            int vol = LockSettings.getInstance().prefs.getInt("SoundEffectVolume", -1);
                            if (TextUtils.isEmpty(sound)) {
                                svc.finishSoundEffect();
                            } else {
                                if (vol == -1) {
                                    // unset volume, get current notification stream volume
                                    AudioManager audioManager = (AudioManager)
                                            svc.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                                    if (audioManager != null) {
                                        vol = audioManager.getStreamVolume
                                                (AudioManager.STREAM_NOTIFICATION);
                                    }
                                }
                                OnMsg.stop();
                                OnMsg.play(Uri.parse(sound), vol);
                                // A positive played length is saved as SoundEffectDuration, so
                                // later startLock calls wait that long before locking.
                                int soundLen = OnMsg.duration;
                                /* 有效时间设置 */
                                if (soundLen > 0) {
                                    LockSettings.getInstance().prefs.putInt(soundLen, "SoundEffectDuration");
                                }
                            }
                        } else {
                            svc.finishSoundEffect();
                        }
                    } catch (Exception e) {
                        LogUtils.error("ServiceBackground", "NONE_UI_MSG_PLAY_LOCK_SOUND Exception " + e.getMessage());
                        svc.finishSoundEffect();
                    }
                }
                break;
                // 播放解锁音效
                case 101: {
                    // Message 101 plays the unlock sound, with its own URI and volume keys and the
                    // same defaults. The callback is cleared so this playback reports to none.
                    // Nothing plays without a player, which startListening creates only when
                    // locking is enabled.
                    SoundPlayer OnMsg = svc.soundPlayer;
                    if (OnMsg != null) {
                        try {
                            LockSettings settings = LockSettings.getInstance();
                            String sound = settings.prefs.getString("UnLockSoundEffectUri",
                                    Settings.System.DEFAULT_NOTIFICATION_URI.toString());
                            int vol = LockSettings.getInstance().prefs.getInt("UnLockSoundEffectVolume", -1);
                            if (!TextUtils.isEmpty(sound)) {
                                if (vol == -1) {
                                    // unset volume, get current notification stream volume
                                    AudioManager audioManager = (AudioManager)
                                            svc.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                                    if (audioManager != null) {
                                        vol = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
                                    }
                                }
                                OnMsg.stop();
                                OnMsg.callback = null;
                                OnMsg.play(Uri.parse(sound), vol);
                            }
                        } catch (Exception e) {
                            LogUtils.error("ServiceBackground", "NONE_UI_MSG_PLAY_UNLOCK_SOUND " + e.getMessage());
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Runs on the main looper and holds the service weakly. Message 10001 is the idle check: when
     * isNeeded is false, it stops listening and stops the service.
     */
    public static final class MainHandler extends Handler {
        private final WeakReference<ServiceBackground> serviceRef;

        public MainHandler(ServiceBackground service) {
            super(Looper.getMainLooper());
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 10001: {
                    ServiceBackground svc = serviceRef.get();
                    if (svc == null) return;
                    if (!ServiceBackground.isNeeded()) {
                        svc.stopListening();
                        svc.stopServiceCompat(true);
                    }
                }
                break;
            }
        }
    }

    /**
     * Drives the screenshot countdown with a 500 ms tick and holds the service weakly.
     */
    public static final class CountdownTicker extends CountDownTimer {
        private final WeakReference<ServiceBackground> serviceRef;

        // 0.5 seconds tick interval
        public CountdownTicker(ServiceBackground service, long millisInFuture) {
            super(millisInFuture, 500);
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public final void onFinish() {
            // Hides the overlay before asking the accessibility service for the screenshot (P and
            // newer only), so the count is off screen when the capture is requested. It then
            // clears the countdown and lets the service stop if nothing else needs it.
            ServiceBackground svc = serviceRef.get();
            if (svc == null) return;
            if (svc.overlayView != null) {
                svc.overlayView.setVisibility(View.GONE);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                ServiceAppAccessibility.takeScreenshot(svc);
            svc.clearCountdown();
            svc.scheduleIdleCheck();
        }

        @Override
        public final void onTick(long millisUntilFinished) {
            ServiceBackground svc = serviceRef.get();
            if (svc == null) return;
            // Whole seconds left, truncated: 4999 ms gives 4. Work is done only when this value
            // changes.
            final int seconds = (int) (millisUntilFinished / 1000);
            if (svc.lastSecond != seconds) {
                svc.lastSecond = seconds;
                if (svc.countdownInCenter) {
                    // In center mode, the first tick creates the overlay and adds it to the
                    // window. Later ticks show it for seconds above 0 and hide it at 0.
                    if (svc.overlayView == null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            svc.overlayParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                        }
                        svc.overlayBinding = CountdownOverlayBinding.inflate(LayoutInflater.from(svc));
                        svc.overlayView = svc.overlayBinding.getRoot();
                        svc.windowManager = (WindowManager) svc.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                        if (svc.windowManager != null) {
                            svc.windowManager.addView(svc.overlayView, svc.overlayParams);
                        }
                    } else if (seconds > 0) {
                        svc.overlayView.setVisibility(View.VISIBLE);
                    } else {
                        svc.overlayView.setVisibility(View.GONE);
                    }
                    ((TextView) svc.overlayBinding.countdownText).setText(String.valueOf(seconds));
                    UiUtils.animateText((TextView) svc.overlayBinding.countdownText);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        if (svc.notificationManager == null) {
                            svc.notificationManager = (NotificationManager) svc.getApplicationContext().getSystemService(
                                    Context.NOTIFICATION_SERVICE);
                        }
                        NotificationManager nm = svc.notificationManager;
                        if (nm != null) {
                            // The loading channel is created when a_2.r(nm) returns null.
                            if (androidx.work.impl.background.systemjob.a_2.r(nm) == null) {
                                svc.notificationManager.createNotificationChannel(
                                        UiUtils.createNotificationChannel("channel_loading"));
                            }
                        }
                    }
                    // A fresh notification is built each second.
                    NotificationBuilder mBuilder = new NotificationBuilder(svc, "channel_loading");
                    mBuilder.setContentTitle(svc.getString(2132017746));
                    mBuilder.setContentText(String.valueOf(seconds));
                    if (svc.countdownInCenter) {
                        mBuilder.notification.icon = 2131231206;
                    } else {
                        // Each second from 4 down to 1 gets its own icon; 5 or more share one
                        // icon, and 0 gets another. When announcements are enabled, 5 to 1 are
                        // also spoken.
                        if (seconds >= 5) {
                            mBuilder.notification.icon = 2131231203;
                            if (DeviceChecks.isCountdownAnnounceEnabled(svc)) {
                                svc.announceCountdown("5");
                            }
                        } else if (seconds == 4) {
                            mBuilder.notification.icon = 2131231202;
                            if (DeviceChecks.isCountdownAnnounceEnabled(svc)) {
                                svc.announceCountdown("4");
                            }
                        } else if (seconds == 3) {
                            mBuilder.notification.icon = 2131231201;
                            if (DeviceChecks.isCountdownAnnounceEnabled(svc)) {
                                svc.announceCountdown("3");
                            }
                        } else if (seconds == 2) {
                            mBuilder.notification.icon = 2131231200;
                            if (DeviceChecks.isCountdownAnnounceEnabled(svc)) {
                                svc.announceCountdown("2");
                            }
                        } else if (seconds == 1) {
                            mBuilder.notification.icon = 2131231199;
                            if (DeviceChecks.isCountdownAnnounceEnabled(svc)) {
                                svc.announceCountdown("1");
                            }
                        } else {
                            mBuilder.notification.icon = 2131231208;
                        }
                    }
                    // Shown without a timestamp, as an ongoing, silent, alert-once service
                    // notification.
                    mBuilder.showWhen = false;
                    mBuilder.setFlag(Notification.FLAG_ONGOING_EVENT, true);
                    mBuilder.setOnlyAlertOnce(true);
                    mBuilder.silent = true;
                    mBuilder.category = "service";
                    Notification notification = mBuilder.build();
                    if (svc.notificationManager == null) {
                        svc.notificationManager = (NotificationManager) svc.getApplicationContext().getSystemService(
                                Context.NOTIFICATION_SERVICE);
                    }
                    // The same id is reused on every tick, so the notification updates in place.
                    // clearCountdown cancels it.
                    svc.notificationManager.notify(2132017746, notification);
                }
            }
        }
    }
}
