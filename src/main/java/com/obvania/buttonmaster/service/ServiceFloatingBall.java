/*
 * The service keeps three kinds of overlay window: the ball, a one-pixel-wide mask whose layout
 * passes report system bar changes, and a stack of native quick menus held in the parallel lists
 * menus and menuWindows. Touches on the ball feed a small state machine in onTouch that, together
 * with delayed handler messages, decides between tap, double tap, long press, swipe and drag. All
 * timed work runs as messages on one main-looper handler, so each kind can be cancelled by its
 * what code. Several independent flags decide visibility, and shouldShow combines them each time
 * refreshVisibility runs.
 */
package com.obvania.buttonmaster.service;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.obvania.base.icon.ButtonIcon;
import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.item.ButtonItem;
import com.obvania.buttonmaster.ui.ActivityFloatingBallPosChangeConfirm;
import com.obvania.buttonmaster.ui.widget.DrawerFrameLayout;
import com.obvania.buttonmaster.ui.widget.MenuCustomRelativeLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Set;

import app.settings.ButtonActionSettings;
import app.backup.QuickMenu;
import config.ConfigManager;
import app.buttons.holder.GestureState;
import app.notice.ButtonMasterUtils;
import app.service.listeners.BackgroundService;
import app.service.listeners.CancelAwareAnimatorListener;
import app.service.listeners.FloatingBallAnimatorListener;
import app.service.listeners.FloatingBallLayoutListener;
import app.service.listeners.FloatingBallMoveListener;
import app.service.listeners.FloatingBallPaddingListener;
import app.service.listeners.FloatingBallPositionListener;
import app.service.listeners.FloatingBallReceiverTask;
import app.settings.AppSettings;
import app.settings.FloatingBtnSettings;
import compat.ActionListener;

/**
 * The floating ball: an overlay window with the ball icon that can be dragged, snaps to the screen
 * edge, fades when idle and runs the stored button of each of its seven gestures (tap, double tap,
 * long press and the four swipes, launch codes 2000 to 2006). Other parts of the app talk to it
 * through the static senders, which post local broadcasts to its FloatingReceiver.
 */
public class ServiceFloatingBall extends BackgroundService implements Handler.Callback, View.OnTouchListener {

    public static final int LOG_NONE = 0;

    public static final String ACTION_PREFIX = "com.obvania.buttonmaster.ServiceFloatingBall.action.";
    public static final String ACTION_SHOW_HIDE_ICON = ACTION_PREFIX + "SHOW_HIDE_ICON";
    public static final String ACTION_SETTINGS_UPDATE = ACTION_PREFIX + "SETTINGS_UPDATE";
    public static final String ACTION_ICON_SETTINGS_UPDATE = ACTION_PREFIX + "ICON_SETTINGS_UPDATE";
    public static final String ACTION_RESET_DATA = ACTION_PREFIX + "RESET_DATA";
    public static final String ACTION_UPDATE_NOTIFICATION = ACTION_PREFIX + "UPDATE_NOTIFICATION";
    public static final String ACTION_FINISH_CAPTURE = ACTION_PREFIX + "FINISH_CAPTURE";
    public static final String ACTION_FINISH_RECORD = ACTION_PREFIX + "FINISH_RECORD";
    public static final String ACTION_HIDE_BUTTON = ACTION_PREFIX + "HIDE_BUTTON";
    public static final String ACTION_HIDE_BUTTON_IN_APP = ACTION_PREFIX + "HIDE_BUTTON_IN_APP";
    public static final String ACTION_HIDE_BUTTON_TEMP = ACTION_PREFIX + "HIDE_BUTTON_TEMP";
    public static final String ACTION_SHOW_BUTTON = ACTION_PREFIX + "SHOW_BUTTON";
    public static final String ACTION_SHOW_NATIVE_FOLDER = ACTION_PREFIX + "SHOW_NATIVE_FOLDER";
    public static final String ACTION_CLOSE_ALL_MENU = ACTION_PREFIX + "CLOSE_ALL_MENU";
    public static final String ACTION_CURRENT_ALL_MENU = ACTION_PREFIX + "CURRENT_ALL_MENU";
    public static final String ACTION_HIDE_CURRENT_MENU = ACTION_PREFIX + "HIDE_CURRENT_MENU";
    public static final String ACTION_SHOW_CURRENT_MENU = ACTION_PREFIX + "SHOW_CURRENT_MENU";
    public static final String ACTION_CHANGE_BUTTON_POS = ACTION_PREFIX + "CHANGE_BUTTON_POS";
    public static final String ACTION_UPDATE_ORIENTATION = ACTION_PREFIX + "UPDATE_ORIENTATION";
    public static final String ACTION_NOTIFY_SCREEN_RECORD_START = ACTION_PREFIX + "NOTIFY_SCREEN_RECORD_START";
    public static final String ACTION_NOTIFY_SCREEN_RECORD_STOP = ACTION_PREFIX + "NOTIFY_SCREEN_RECORD_STOP";
    public static final String ACTION_START_SCREEN_RECORD_COUNT_DOWN = ACTION_PREFIX + "START_SCREEN_RECORD_COUNT_DOWN";
    public static final String ACTION_START_SCREEN_CAPTURE_COUNT_DOWN = ACTION_PREFIX + "START_SCREEN_CAPTURE_COUNT_DOWN";
    public static final String ACTION_NOTIFY_SERVICE_ENABLED = ACTION_PREFIX + "NOTIFY_SERVICE_ENABLED";
    public static final String ACTION_NOTIFY_SERVICE_DISABLED = ACTION_PREFIX + "NOTIFY_SERVICE_DISABLED";
    /**
     * Intent filters compare actions exactly, so this string must match the sender's character for
     * character, including its prefix from another service.
     */
    public static final String ACTION_FOREGROUND_APP_CHANGED = "com.obvania.buttonmaster.ServiceAppAccessibility.action.FOREGROUND_AP_CHANGED";

    /**
     * Channel of the notification that brings a hidden ball back; created on first use in
     * showCountdownNotification.
     */
    public static final String CHANNEL_SHOW_BUTTON = "channel_show_floating_button";
    /**
     * Separate ids let the hidden-ball notification be cancelled without touching the foreground
     * notification.
     */
    public static final int NOTIFICATION_ID_HIDDEN = 0x0fb0;
    public static final int NOTIFICATION_ID_SERVICE = 0x0fb1;

    /** Gesture order: index i runs with launch code 2000 + i and quick menu id 1000 + i. */
    public static final int GESTURE_TAP = 0;
    public static final int GESTURE_DOUBLE_TAP = 1;
    public static final int GESTURE_LONG_PRESS = 2;
    public static final int GESTURE_SWIPE_UP = 3;
    public static final int GESTURE_SWIPE_DOWN = 4;
    public static final int GESTURE_SWIPE_RIGHT = 5;
    public static final int GESTURE_SWIPE_LEFT = 6;

    /**
     * what codes on handler; each kind is cancelled with removeMessages(what) without affecting
     * the others.
     */
    public static final int MSG_LONG_PRESS = 1;
    public static final int MSG_SINGLE_TAP = 2;
    public static final int MSG_IDLE = 3;
    public static final int MSG_AUTO_MOVE = 4;
    public static final int MSG_CLOCK = 5;
    public static final int MSG_ICON_CHANGE = 6;
    public static final int MSG_SHOW_AFTER_HIDE = 13;

    /** A release within this time after a move is a swipe; a slower one is a drag. */
    public static final long SWIPE_MAX_TIME = 300L;

    /**
     * Set in onCreate and cleared at the start of onDestroy; isRunning and isServiceRunning read
     * it, and volatile lets any thread see the latest value.
     */
    public static volatile ServiceFloatingBall instance;

    public WindowManager windowManager;
    public ViewGroup floatingRoot;
    /**
     * After createBallView this is the same object as floatingParams; moves change its x and y and
     * then call updateViewLayout.
     */
    public WindowManager.LayoutParams layoutParams;
    /** The ball window's own parameters; animations that work on copies restore them. */
    public WindowManager.LayoutParams floatingParams;
    public DrawerFrameLayout drawerLayout;
    public ImageView iconImage;
    public TextView labelView;
    public View fullscreenMask;
    /**
     * Side of the square ball in pixels: the base size times the icon's scale percentage; also the
     * size used for clamping and centring.
     */
    public int iconWidth;
    public int paddingBase;

    public Handler handler;
    public FloatingReceiver receiver;
    /**
     * Window positions and paddings recorded on ACTION_DOWN and on each drag move; replayTrail
     * runs the ball back through them after a swipe.
     */
    public final ArrayList<GestureState> touchTrail = new ArrayList<>();
    /**
     * Cleared on each ACTION_DOWN and handed to the drawer as its path when a swipe replays.
     */
    public final ArrayList<GestureState> touchTrailDown = new ArrayList<>();
    /**
     * True from ACTION_DOWN until release and while animateTo runs; enterIdle does nothing while
     * it is set.
     */
    public boolean pressing;
    /**
     * Hide-to-notification state, loaded from FloatingBtnSettings in loadSettings and cleared by
     * showAfterHide.
     */
    public boolean hidden;
    /**
     * Resting place the ball returns to in position mode 3; updated by placeBall, a free-mode drop
     * and ACTION_CHANGE_BUTTON_POS.
     */
    public int targetX;
    public int targetY;
    public int orientation;

    /**
     * Always the last entry of menus, or null when none is open.
     */
    public QuickMenu currentMenu;
    /**
     * menus and menuWindows grow and shrink together, so index i of each belongs to the same menu;
     * the top menu is the last one.
     */
    public final ArrayList<QuickMenu> menus = new ArrayList<>();
    public final ArrayList<View> menuWindows = new ArrayList<>();

    public ButtonItem ballItem;
    public ButtonIcon ballIcon;
    /**
     * Set by show and hide requests and by screen capture and recording; cleared when a capture or
     * recording ends.
     */
    public boolean iconRequestedHidden;
    /**
     * Result of the per-app rules in onForegroundAppChanged, or set directly by
     * ACTION_HIDE_BUTTON_IN_APP.
     */
    public boolean hiddenInApp;
    public String foregroundPackage;
    /**
     * The app the ball was hidden in through HideInCurrentApp; the first different app to come to
     * the front ends that hide.
     */
    public String hiddenInPackage;
    /**
     * Percent from the last ACTION_BATTERY_CHANGED; -1 keeps the battery label hidden.
     */
    public int batteryLevel = -1;
    /**
     * Position in the rotating icon list; loadIcon wraps it with a modulo, so it may run past the
     * end between reloads.
     */
    public int iconIndex;

    public ValueAnimator animator;
    /**
     * Raw screen coordinates of the finger at ACTION_DOWN; moves are measured from them.
     */
    public float downRawX;
    public float downRawY;
    /**
     * Window position at ACTION_DOWN, to which the finger's offset is added while dragging.
     */
    public int downX;
    public int downY;
    public long downTime;
    public boolean moved;
    public boolean longPressed;
    /**
     * Distance in pixels the finger must travel before a touch counts as moved.
     */
    public int touchSlop;

    // ------------------------------------------------------------------ static senders

    public static boolean isRunning() {
        // Both checks read the same field.
        return instance != null;
    }

    public static boolean isServiceRunning() {
        return instance != null;
    }

    public static void start(Context context) {
        if (context == null) return;
        Intent intent = new Intent(context, ServiceFloatingBall.class);
        // startForegroundService obliges the service to call startForeground soon after, which
        // onCreate does through updateNotification; ContextCompat falls back to startService
        // before Android 8.
        ContextCompat.startForegroundService(context, intent);
    }

    public static void stop(Context context) {
        if (context == null) return;
        context.stopService(new Intent(context, ServiceFloatingBall.class));
    }

    /**
     * Shows the ball again with its saved settings (icon, look, place), starting the service when
     * the ball is on but not running.
     */
    public static void refresh(Context context) {
        // Running: shows the ball and reloads its settings. Not running: starts it only when the
        // floating ball is switched on; otherwise nothing happens.
        if (isRunning()) {
            sendShowHideIcon(context, true);
            send(context, new Intent(ACTION_SETTINGS_UPDATE));
        } else if (AppSettings.getInstance().isFloatingBallEnabled()) {
            start(context);
        }
    }

    /** Undoes a hide made for a capture that did not take place. */
    public static void restore(Context context, boolean show) {
        sendShowHideIcon(context, show);
    }

    public static void setBallVisible(Context context, boolean visible) {
        sendShowHideIcon(context, visible);
    }

    public static void sendShowHideIcon(Context context, boolean show) {
        Intent intent = new Intent(ACTION_SHOW_HIDE_ICON);
        // The receiver reads this with a default of true, so an intent without the extra shows the
        // ball.
        intent.putExtra("show", show);
        send(context, intent);
    }

    public static void sendSettingsUpdate() {
        send(ButtonMasterUtils.appContext, new Intent(ACTION_SETTINGS_UPDATE));
    }

    public static void updateIconSettings() {
        send(ButtonMasterUtils.appContext, new Intent(ACTION_ICON_SETTINGS_UPDATE));
    }

    public static void sendResetData(Context context) {
        send(context, new Intent(ACTION_RESET_DATA));
    }

    public static void sendUpdateNotification(Context context) {
        send(context, new Intent(ACTION_UPDATE_NOTIFICATION));
    }

    public static void sendFinishCapture(Context context) {
        send(context, new Intent(ACTION_FINISH_CAPTURE));
    }

    public static void sendFinishRecord(Context context) {
        send(context, new Intent(ACTION_FINISH_RECORD));
    }

    /** Hides the ball to its notification until the notification is tapped. */
    public static void hideButton(Context context) {
        send(context, new Intent(ACTION_HIDE_BUTTON));
    }

    /** Hides the ball while the current app stays in front (needs the accessibility service). */
    public static void hideButtonByAccessibility(Context context) {
        send(context, new Intent(ACTION_HIDE_BUTTON_IN_APP));
    }

    public static void sendHideButtonTemp(Context context, long seconds) {
        Intent intent = new Intent(ACTION_HIDE_BUTTON_TEMP);
        // Seconds; the receiver uses 5 when the extra is missing.
        intent.putExtra("duration", seconds);
        send(context, intent);
    }

    /** Opens a folder as a native menu of the ball (folder menus are type 17). */
    public static void sendShowNativeFolder(int x, int y, long folderId, String title, long fromMenuId,
                                            int fromMenuPageIndex, int fromMenuPageItemIndex) {
        // The receiver copies fromMenuId into the builder's settingsId and the two index extras
        // into its paddingX and paddingY fields.
        Intent intent = new Intent(ACTION_SHOW_NATIVE_FOLDER);
        intent.putExtra("x", x);
        intent.putExtra("y", y);
        intent.putExtra("id", folderId);
        intent.putExtra("title", title);
        intent.putExtra("fromMenuId", fromMenuId);
        intent.putExtra("fromMenuPageIndex", fromMenuPageIndex);
        intent.putExtra("fromMenuPageItemIndex", fromMenuPageItemIndex);
        send(ButtonMasterUtils.appContext, intent);
    }

    public static void send(Context context, Intent intent) {
        // Falls back to the application context; with neither, the intent is dropped.
        // LocalBroadcastManager only reaches receivers in this process.
        if (context == null) context = ButtonMasterUtils.appContext;
        if (context == null) return;
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Posts the notification that brings a hidden ball back. With start set and a duration, it
     * counts down to the moment the ball comes back by itself; otherwise it is cancelled.
     */
    public static void showCountdownNotification(ServiceFloatingBall ball, long millis, boolean start) {
        if (ball == null) return;
        NotificationManager nm = (NotificationManager) ball.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) return;
        if (!start) {
            nm.cancel(NOTIFICATION_ID_HIDDEN);
            return;
        }
        // Channels exist from Android 8; the null check creates this one only once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && nm.getNotificationChannel(CHANNEL_SHOW_BUTTON) == null) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_SHOW_BUTTON,
                    ball.getString(R.string.channel_show_floating_button), NotificationManager.IMPORTANCE_LOW));
        }
        // Tapping the notification delivers this intent to onStartCommand, which calls
        // showAfterHide.
        Intent show = new Intent(ball, ServiceFloatingBall.class).setAction(ACTION_SHOW_BUTTON);
        PendingIntent pi = PendingIntent.getService(ball, 0, show,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(ball, CHANNEL_SHOW_BUTTON)
                .setSmallIcon(R.drawable.ic_floating_ball_notify)
                .setContentTitle(ball.getString(R.string.floating_ball_hidden))
                .setContentText(ball.getString(R.string.tap_to_show_floating_ball))
                .setContentIntent(pi)
                .setOngoing(true)
                .setOnlyAlertOnce(true);
        // With a duration the notification shows a chronometer aimed at the return time and
        // removes itself when that time is reached. Example: 30000 ms sets when to now plus 30 s
        // and a 30 s timeout. Without a duration it stays until cancelled.
        if (millis > 0) {
            builder.setWhen(System.currentTimeMillis() + millis)
                    .setShowWhen(true)
                    .setUsesChronometer(true)
                    .setTimeoutAfter(millis);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The count-down switch exists from Android 7; before that the chronometer is not
                // set to count down.
                builder.setChronometerCountDown(true);
            }
        }
        Notification notification = builder.build();
        // Reusing NOTIFICATION_ID_HIDDEN replaces any earlier hidden-ball notification, and
        // setOnlyAlertOnce keeps a re-post silent.
        nm.notify(NOTIFICATION_ID_HIDDEN, notification);
    }

    // ------------------------------------------------------------------ lifecycle

    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The ball and its native menus inflate app layouts, which read the app theme's attributes.
        setTheme(R.style.AppTheme);
        instance = this;
        // The main looper keeps timed work and window updates on the UI thread; passing this as
        // callback routes messages to handleMessage.
        handler = new Handler(Looper.getMainLooper(), this);
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Remembered so onConfigurationChanged can tell an orientation change from other
        // configuration changes.
        orientation = getResources().getConfiguration().orientation;
        touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
        // Comes early because a service started with startForegroundService must enter the
        // foreground quickly.
        updateNotification(false);

        receiver = new FloatingReceiver(this);
        IntentFilter filter = new IntentFilter();
        String[] actions = {ACTION_SHOW_HIDE_ICON, ACTION_SETTINGS_UPDATE, ACTION_ICON_SETTINGS_UPDATE, ACTION_RESET_DATA,
                ACTION_UPDATE_NOTIFICATION, ACTION_FINISH_CAPTURE, ACTION_FINISH_RECORD, ACTION_HIDE_BUTTON,
                ACTION_HIDE_BUTTON_IN_APP, ACTION_HIDE_BUTTON_TEMP, ACTION_SHOW_NATIVE_FOLDER, ACTION_CLOSE_ALL_MENU,
                ACTION_CURRENT_ALL_MENU, ACTION_HIDE_CURRENT_MENU, ACTION_SHOW_CURRENT_MENU, ACTION_CHANGE_BUTTON_POS,
                ACTION_UPDATE_ORIENTATION, ACTION_NOTIFY_SCREEN_RECORD_START, ACTION_NOTIFY_SCREEN_RECORD_STOP,
                ACTION_START_SCREEN_RECORD_COUNT_DOWN, ACTION_START_SCREEN_CAPTURE_COUNT_DOWN, ACTION_FOREGROUND_APP_CHANGED};
        for (String action : actions) {
            filter.addAction(action);
        }
        // Local registration covers the app's own actions; the system broadcasts use a separate
        // registration of the same receiver below.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
        IntentFilter systemFilter = new IntentFilter();
        systemFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        systemFilter.addAction(Intent.ACTION_TIME_CHANGED);
        // ACTION_BATTERY_CHANGED is sticky, so the current level arrives as soon as the receiver
        // is registered and the battery label fills in at once.
        ContextCompat.registerReceiver(this, receiver, systemFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // The window is built before loadSettings because loadIcon and placeBall return early
        // while the views are null.
        createBallView();
        loadSettings();
        ServiceAppAccessibility.startWindowStateMonitor();
        send(this, new Intent(ACTION_NOTIFY_SERVICE_ENABLED));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is null when the system restarts a START_STICKY service, hence the check.
        if (intent != null && ACTION_SHOW_BUTTON.equals(intent.getAction())) {
            showAfterHide();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Cleared first so isRunning is false during the rest of teardown.
        instance = null;
        closeAllMenus();
        // Pending animations and messages are stopped before the windows go, so no callback
        // touches a removed view.
        if (animator != null) animator.cancel();
        if (handler != null) handler.removeCallbacksAndMessages(null);
        // Failures are swallowed so teardown goes on to remove the windows.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
            unregisterReceiver(receiver);
        } catch (Exception ignored) {
        }
        removeWindow(floatingRoot);
        removeWindow(fullscreenMask);
        // Nulled so any late call meets the null guards in placeBall, refreshVisibility and the
        // hide methods.
        floatingRoot = null;
        fullscreenMask = null;
        showCountdownNotification(this, 0, false);
        send(this, new Intent(ACTION_NOTIFY_SERVICE_DISABLED));
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only an orientation change matters here. The ball is placed again from its stored
        // fractions, so it keeps its relative spot, and the landscape and portrait hide rules are
        // applied again.
        if (orientation != newConfig.orientation) {
            orientation = newConfig.orientation;
            placeBall();
            refreshVisibility();
        }
    }

    public static int overlayType() {
        // Android 8 and later require TYPE_APPLICATION_OVERLAY for app overlays; TYPE_PHONE is
        // used before that.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
    }

    public final void createBallView() {
        // Without overlay permission nothing is created; floatingRoot stays null and the methods
        // that check it do nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            return;
        }
        floatingRoot = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.floating_ball, null);
        drawerLayout = floatingRoot.findViewById(R.id.fb_drawer);
        iconImage = floatingRoot.findViewById(R.id.fb_icon);
        labelView = floatingRoot.findViewById(R.id.fb_label);
        paddingBase = getResources().getDimensionPixelSize(R.dimen.floating_ball_padding);
        // Not focusable, so keys and the keyboard stay with the app below; not touch modal, so
        // touches outside the ball pass through; no layout limits, so the window may extend past
        // the screen edges.
        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, overlayType(),
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.TRANSLUCENT);
        // x and y are then offsets from the top-left corner.
        layoutParams.gravity = Gravity.TOP | Gravity.START;
        // Both names refer to one object from here on.
        floatingParams = layoutParams;
        floatingRoot.setOnTouchListener(this);
        try {
            windowManager.addView(floatingRoot, layoutParams);
        } catch (RuntimeException e) {
            // addView throws when the window cannot be added, for example once the overlay
            // permission is gone; the service then runs without a ball.
            floatingRoot = null;
            return;
        }

        // A thin window over the screen height; its layout passes tell when the system bars change.
        fullscreenMask = new View(this);
        // Not touchable, so this window never catches touches meant for the apps below.
        WindowManager.LayoutParams maskParams = new WindowManager.LayoutParams(1, WindowManager.LayoutParams.MATCH_PARENT,
                overlayType(), WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        maskParams.gravity = Gravity.TOP | Gravity.START;
        try {
            windowManager.addView(fullscreenMask, maskParams);
            fullscreenMask.getViewTreeObserver().addOnGlobalLayoutListener(new FloatingBallLayoutListener(this));
        } catch (RuntimeException e) {
            fullscreenMask = null;
        }
    }

    public final void removeWindow(View view) {
        if (view == null || windowManager == null) return;
        try {
            // Throws when the view is not attached; ignoring it makes a second removal harmless.
            windowManager.removeViewImmediate(view);
        } catch (RuntimeException ignored) {
        }
    }

    public final void updateViewLayout(View view, WindowManager.LayoutParams params) {
        if (view == null || params == null || windowManager == null) return;
        try {
            // Likewise for updates to a view that is no longer attached.
            windowManager.updateViewLayout(view, params);
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * Keeps the service in the foreground: with the shortcut notification on, that notification
     * (rebuilt when asked), otherwise the plain background notification.
     */
    public final void updateNotification(boolean rebuild) {
        if (AppSettings.getInstance().isNotificationEnabled()) {
            ButtonMasterUtils.updateForegroundNotification(this, true, false, rebuild);
        } else {
            // The foreground notification under its own id, separate from the hidden-ball
            // notification.
            startForeground(NOTIFICATION_ID_SERVICE, createNotification());
        }
    }

    // ------------------------------------------------------------------ settings and icon

    public final void loadSettings() {
        // Read from settings, so a ball hidden to the notification stays hidden after the service
        // restarts, and its notification is posted again without a timer.
        hidden = FloatingBtnSettings.getInstance().isHideToNotification();
        if (hidden) {
            showCountdownNotification(this, 0, true);
        }
        loadIcon();
        placeBall();
        refreshVisibility();
        scheduleIdle();
    }

    public final void loadIcon() {
        if (iconImage == null) return;
        // Both timers are stopped first so a reload never leaves a second one running.
        cancelIconChange();
        cancelClockTimer();
        ballItem = FloatingBtnSettings.getInstance().getButtonItem();
        ButtonIcon icon = ballItem.loadCustomIcon(true);
        ArrayList<ButtonIcon> rotating = rotatingIcons();
        if (!rotating.isEmpty()) {
            // Wraps the index. Example: 3 icons and index 5 pick icon 2.
            iconIndex = iconIndex % rotating.size();
            icon = rotating.get(iconIndex);
            // Each change reloads through handleMessage, which calls loadIcon again and so
            // schedules the next change.
            handler.sendEmptyMessageDelayed(MSG_ICON_CHANGE, iconChangeDuration());
        }
        ballIcon = icon;
        int baseSize = getResources().getDimensionPixelSize(R.dimen.floating_ball_size);
        // scale is a percentage, and 0 or less counts as 100. Example: a 48 px base and scale 150
        // give a 72 px ball.
        float scale = icon != null && icon.scale > 0 ? icon.scale / 100.0f : 1.0f;
        iconWidth = (int) (baseSize * scale);
        ViewGroup.LayoutParams lp = iconImage.getLayoutParams();
        lp.width = iconWidth;
        lp.height = iconWidth;
        iconImage.setLayoutParams(lp);
        iconImage.setPadding(paddingBase, paddingBase, paddingBase, paddingBase);
        // Cleared before the new icon is set so a tint from an earlier item does not remain when
        // its color is off.
        iconImage.clearColorFilter();
        if (icon == null) {
            iconImage.setImageDrawable(ballItem.loadIcon2(true));
        } else if (icon.sourceType == 102 || icon.sourceType == 3 || icon.sourceType == 4) {
            // For these source types the image is read with Glide from the custom icon path for
            // icon.key.
            File file = new File(ButtonMasterUtils.customIconPath(this, icon.key));
            Glide.with(this).load(file).into(iconImage);
        } else if (icon.iconResId != 0) {
            iconImage.setImageResource(icon.iconResId);
        } else {
            iconImage.setImageDrawable(ballItem.loadIcon2(true));
        }
        if (ballItem.isIconColorEnabled()) {
            iconImage.setColorFilter(ballItem.getIconColor());
        }
        // Applies the icon's own opacity and starts the idle countdown.
        setIconVisible(false);
        updateLabel();
        if (icon != null && icon.sourceType == 13) {
            scheduleClock();
        }
    }

    /** The rotating icons: ConfigManager's list without its trailing "add" cell; empty when off. */
    public final ArrayList<ButtonIcon> rotatingIcons() {
        ArrayList<ButtonIcon> icons = ConfigManager.getInstance().getButtonIcons();
        icons.remove(icons.size() - 1);
        return icons;
    }

    public final long iconChangeDuration() {
        // Never below one second; one minute by default. Example: a stored 200 gives 1000.
        return Math.max(1000L, ConfigManager.getInstance().storage.getLong("IconChangeDuration", 60000L));
    }

    /** Battery icons show the charge and clock icons the time in the label over the ball. */
    public final void updateLabel() {
        if (labelView == null) return;
        ButtonIcon icon = ballIcon;
        String text = null;
        // The battery label appears only once a level is known, and only with BatteryPercentage
        // on, which defaults to true.
        if (icon != null && icon.sourceType == 12
                && FloatingBtnSettings.getInstance().store.getBoolean("BatteryPercentage", true) && batteryLevel >= 0) {
            text = batteryLevel + "%";
        } else if (icon != null && icon.sourceType == 13) {
            text = DateFormat.getTimeFormat(this).format(new java.util.Date());
        }
        labelView.setText(text);
        // GONE when there is no text, so the label takes no space.
        labelView.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    public final void scheduleClock() {
        handler.removeMessages(MSG_CLOCK);
        long now = System.currentTimeMillis();
        // Waits until the next whole minute. Example: 42000 ms past the minute gives a delay of
        // 18000 ms; removeMessages above keeps only one pending.
        handler.sendEmptyMessageDelayed(MSG_CLOCK, 60000L - now % 60000L);
    }

    public final void cancelClockTimer() {
        if (handler != null) handler.removeMessages(MSG_CLOCK);
    }

    public final void cancelIconChange() {
        if (handler != null) handler.removeMessages(MSG_ICON_CHANGE);
    }

    public final void cancelAutoMove() {
        if (handler != null) handler.removeMessages(MSG_AUTO_MOVE);
    }

    // ------------------------------------------------------------------ position

    public final int screenWidth() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Display metrics follow the current orientation, so width and height swap on rotation.
        return dm.widthPixels;
    }

    public final int screenHeight() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /** Puts the ball at its stored place: a side of the screen and a fraction of its height. */
    public final void placeBall() {
        if (floatingRoot == null) return;
        float fy = FloatingBtnSettings.getInstance().getIconY();
        // A negative stored value means unset; the ball then sits a third of the way down.
        if (fy < 0) fy = 0.33f;
        // Defaults to 1.0, the right edge.
        float fx = FloatingBtnSettings.getInstance().store.getFloat("IconX3", 1.0f);
        int maxX = Math.max(0, screenWidth() - iconWidth);
        int maxY = Math.max(0, screenHeight() - iconWidth);
        // The fractions scale the room left beside the ball. Example: 1080 px wide with a 120 px
        // ball gives maxX 960, so fx 1.0 puts x at 960; 2000 px high with fy 0.33 gives y =
        // round(0.33 × 1880) = 620.
        layoutParams.x = Math.round(fx * maxX);
        layoutParams.y = Math.round(fy * maxY);
        updateViewLayout(floatingRoot, layoutParams);
        // The new place also becomes the target for position mode 3.
        targetX = layoutParams.x;
        targetY = layoutParams.y;
    }

    public final void saveIconPosition() {
        if (layoutParams == null) return;
        // At least 1, so a ball as wide as the screen does not divide by zero.
        int maxX = Math.max(1, screenWidth() - iconWidth);
        int maxY = Math.max(1, screenHeight() - iconWidth);
        // Stored as clamped fractions, so the place carries over across rotation. Example: x 480
        // with maxX 960 stores 0.5.
        FloatingBtnSettings.getInstance().store.setFloat("IconX3", Math.min(1f, Math.max(0f, layoutParams.x / (float) maxX)));
        FloatingBtnSettings.getInstance().store.setFloat("IconY3", Math.min(1f, Math.max(0f, layoutParams.y / (float) maxY)));
    }

    /** The x of the nearest side: 0 on the left half, the right edge otherwise. */
    public final int edgeX(int x) {
        int maxX = Math.max(0, screenWidth() - iconWidth);
        // Compares the ball's centre with the screen's. Example: 1080 px wide, 120 px ball: x 400
        // has centre 460 < 540 and goes to 0; x 500 has centre 560 and goes to 960.
        return x + iconWidth / 2 < screenWidth() / 2 ? 0 : maxX;
    }

    public final void animateTo(float toX) {
        // Only one animator is kept in the field; starting a move cancels the last.
        if (animator != null) animator.cancel();
        // Keeps enterIdle from fading the ball while it glides; the per-frame move and the end are
        // handled in the listener classes.
        pressing = true;
        animator = ValueAnimator.ofFloat(layoutParams.x, toX);
        animator.setDuration(250);
        animator.addUpdateListener(new FloatingBallPositionListener(this, 0));
        animator.addListener(new FloatingBallAnimatorListener(this));
        animator.start();
    }

    /** Moves back to the saved place of a fixed ball (position mode 3). */
    public final void moveBackToTarget() {
        if (animator != null) animator.cancel();
        // y jumps at once; only x is animated.
        layoutParams.y = targetY;
        animateTo(targetX);
    }

    /** Drag end: what happens next depends on the position mode "Pos". */
    public final void onDragEnd() {
        // Position mode, 0 when unset.
        int mode = FloatingBtnSettings.getInstance().store.getInt("Pos", 0);
        // Delay before the automatic move in modes 0, 2 and 3; 2.2 s by default.
        long countdown = FloatingBtnSettings.getInstance().store.getLong("MoveBackCountdown", 2200L);
        switch (mode) {
            case 1:
                // Snaps to the nearer edge right away; the place is not saved here.
                animateTo(edgeX(layoutParams.x));
                break;
            case 2:
                saveIconPosition();
                // MSG_AUTO_MOVE later snaps the ball to the edge.
                handler.sendEmptyMessageDelayed(MSG_AUTO_MOVE, countdown);
                break;
            case 3:
                // Mode 3 keeps its saved place: the drop is not stored, and unless
                // ACTION_CHANGE_BUTTON_POS saves it and cancels the move in time, the ball goes
                // back to target after the countdown.
                if (FloatingBtnSettings.getInstance().store.getBoolean("UpdatePositionConfirmDlg", true)) {
                    Intent intent = new Intent(this, ActivityFloatingBallPosChangeConfirm.class);
                    // Needed to start an activity from a service context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(intent);
                    } catch (RuntimeException ignored) {
                    }
                }
                handler.sendEmptyMessageDelayed(MSG_AUTO_MOVE, countdown);
                break;
            default:
                // Free mode: the drop becomes both the stored and the target place.
                saveIconPosition();
                targetX = layoutParams.x;
                targetY = layoutParams.y;
                if (FloatingBtnSettings.getInstance().store.getBoolean("AutoMove", false)) {
                    handler.sendEmptyMessageDelayed(MSG_AUTO_MOVE, countdown);
                }
        }
    }

    // ------------------------------------------------------------------ visibility

    /** Pressed or active: full opacity, icon centred; otherwise the icon's own opacity. */
    public final void setIconVisible(boolean active) {
        if (iconImage == null) return;
        int alpha = ballIcon != null ? ballIcon.alpha : 255;
        // Values outside 1 to 255 count as fully opaque, so an unset 0 does not make the ball
        // invisible.
        if (alpha <= 0 || alpha > 255) alpha = 255;
        iconImage.setImageAlpha(active ? 255 : alpha);
        // Undoes the view-level fade of enterIdle; the icon's own opacity is carried by the image
        // alpha instead.
        iconImage.setAlpha(1.0f);
        if (!active) {
            // Releasing the ball restarts the idle countdown.
            scheduleIdle();
        }
    }

    public final void scheduleIdle() {
        if (handler == null) return;
        // Removed first so the countdown restarts from now.
        handler.removeMessages(MSG_IDLE);
        if (FloatingBtnSettings.getInstance().store.getBoolean("IdleEnabled", false)) {
            handler.sendEmptyMessageDelayed(MSG_IDLE, FloatingBtnSettings.getInstance().store.getLong("IdleTime", 5000L));
        }
    }

    /** Fades the ball to the idle opacity and slides the icon toward the screen edge. */
    public final void enterIdle() {
        if (iconImage == null || pressing) return;
        int idleAlpha = FloatingBtnSettings.getInstance().store.getInt("IdleAlpha", 25);
        // IdleAlpha is a percentage clamped to 0 to 100. Example: 25 fades to 0.25 over 300 ms.
        iconImage.animate().alpha(Math.max(0, Math.min(100, idleAlpha)) / 100.0f).setDuration(300).start();
        // edgeX(screenWidth()) always gives the right-edge x, so this slides only a ball resting
        // against either side.
        if (layoutParams.x == 0 || layoutParams.x == edgeX(screenWidth())) {
            // At the left edge the left padding animates to 0, moving the image toward the left
            // side; at the right edge it animates toward twice the base padding, moving the image
            // right.
            float to = layoutParams.x == 0 ? 0 : paddingBase * 2.0f;
            ValueAnimator slide = ValueAnimator.ofFloat(iconImage.getPaddingLeft(), to);
            slide.setDuration(300);
            slide.addUpdateListener(new FloatingBallPaddingListener(this, paddingBase));
            slide.start();
        }
    }

    public final void wakeUp() {
        if (iconImage == null) return;
        // Undoes enterIdle: the pending fade is cancelled and full opacity and the base side
        // paddings come back.
        handler.removeMessages(MSG_IDLE);
        iconImage.animate().cancel();
        iconImage.setAlpha(1.0f);
        iconImage.setPadding(paddingBase, iconImage.getPaddingTop(), paddingBase, iconImage.getPaddingBottom());
    }

    /** The ball shows unless one of the hide rules holds. */
    public final boolean shouldShow() {
        // Any open native menu hides the ball too; it comes back when removeTopMenu empties the
        // stack.
        if (hidden || iconRequestedHidden || hiddenInApp || !menus.isEmpty()) return false;
        FloatingBtnSettings settings = FloatingBtnSettings.getInstance();
        if (settings.isHideToNotification()) return false;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE && settings.store.getBoolean("AutoHideInLandscape", false)) return false;
        if (orientation == Configuration.ORIENTATION_PORTRAIT && settings.store.getBoolean("AutoHideInPortrait", false)) return false;
        return true;
    }

    public final void refreshVisibility() {
        if (floatingRoot == null) return;
        // INVISIBLE rather than GONE keeps the window's size while hidden.
        int visibility = shouldShow() ? View.VISIBLE : View.INVISIBLE;
        // Changed only when different, to avoid needless view updates.
        if (floatingRoot.getVisibility() != visibility) {
            floatingRoot.setVisibility(visibility);
        }
    }

    /** The ball glides to the top of the screen (toward the notification) and disappears. */
    public final void hideIconAnimated() {
        if (floatingRoot == null) return;
        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofInt(0, 1);
        animator.setDuration(300);
        animator.addUpdateListener(new FloatingBallMoveListener(this, 0));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // onAnimationEnd also runs after a cancel; the local copy and the null check cover
                // a root that has already been cleared.
                ViewGroup root = floatingRoot;
                if (root == null) return;
                // Puts the ball's own parameters back at the end, then lets shouldShow decide
                // whether it stays visible.
                updateViewLayout(root, floatingParams);
                refreshVisibility();
            }
        });
        animator.start();
    }

    /** Ball hidden for a while: it comes back by itself after the given seconds. */
    public final void hideTemporarily(long seconds) {
        if (floatingRoot == null) return;
        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofInt(0, 1);
        animator.setDuration(300);
        animator.addUpdateListener(new FloatingBallMoveListener(this, 1));
        // The listener receives the duration for bringing the ball back.
        animator.addListener(new com.obvania.buttonmaster.service.FloatingBallAnimationListener(this, seconds));
        animator.start();
    }

    public final void showAfterHide() {
        // Drops a pending automatic return so it cannot run a second time.
        handler.removeMessages(MSG_SHOW_AFTER_HIDE);
        hidden = false;
        // Cleared in the setting too, so a restart does not hide the ball again.
        FloatingBtnSettings.getInstance().setHideToNotification(false);
        showCountdownNotification(this, 0, false);
        loadIcon();
        refreshVisibility();
        // The foreground notification is rebuilt as well.
        updateNotification(false);
    }

    public final void onForegroundAppChanged(String packageName) {
        // Empty names and this app's own package leave the state unchanged.
        if (TextUtils.isEmpty(packageName) || packageName.equals(getPackageName())) return;
        foregroundPackage = packageName;
        FloatingBtnSettings settings = FloatingBtnSettings.getInstance();
        boolean hide = false;
        // Show-only-in-listed-apps: a missing list hides the ball in every app.
        if (settings.isAutoShowInApps()) {
            Set<String> list = settings.store.prefs.getStringSet("AutoShowAppWhiteList", null);
            hide = list == null || !list.contains(packageName);
        }
        // Hide-in-listed-apps is checked only when the rule above did not already hide the ball.
        if (!hide && settings.isAutoHideInApps()) {
            Set<String> list = settings.store.prefs.getStringSet("AutoHideAppWhiteList", null);
            hide = list != null && list.contains(packageName);
        }
        if (settings.store.getBoolean("HideInCurrentApp", false)) {
            if (hiddenInPackage == null) {
                // First change after the hide: the package is noted.
                hiddenInPackage = packageName;
            } else if (!hiddenInPackage.equals(packageName)) {
                // Another app came to the front: the hide for the previous app ends.
                hiddenInPackage = null;
                settings.setHideInCurrentApp(false);
                ServiceAppAccessibility.stopWindowStateMonitor();
            }
        }
        // Read again, so after the reset above this no longer forces a hide.
        if (settings.store.getBoolean("HideInCurrentApp", false)) {
            hide = true;
        }
        hiddenInApp = hide;
        // Open menus close as well when the ball is hidden.
        if (hide) closeAllMenus();
        refreshVisibility();
    }

    // ------------------------------------------------------------------ touch and gestures

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // Stops a ball still gliding under the finger.
                if (animator != null) animator.cancel();
                pressing = true;
                moved = false;
                longPressed = false;
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downX = layoutParams.x;
                downY = layoutParams.y;
                downTime = SystemClock.uptimeMillis();
                touchTrail.clear();
                touchTrailDown.clear();
                recordTrail();
                // A touch stops a pending return or snap from running during the gesture.
                cancelAutoMove();
                wakeUp();
                setIconVisible(true);
                // The stored long-press delay, falling back to the system timeout.
                long timeout = FloatingBtnSettings.getInstance().store.getLong("LongPressTimeout", ViewConfiguration.getLongPressTimeout());
                handler.sendEmptyMessageDelayed(MSG_LONG_PRESS, timeout);
                // Returning true claims the gesture, so its later events come here.
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                // Once the finger passes the touch slop the touch counts as moved, and the long
                // press can no longer fire.
                if (!moved && Math.hypot(dx, dy) > touchSlop) {
                    moved = true;
                    handler.removeMessages(MSG_LONG_PRESS);
                }
                // After a long press the finger no longer drags the ball.
                if (moved && !longPressed) {
                    // Clamped so the whole ball stays on screen. Example: 1080 px wide, 120 px
                    // ball, downX 900 and dx 200 give min(960, 1100) = 960.
                    layoutParams.x = Math.max(0, Math.min(screenWidth() - iconWidth, downX + (int) dx));
                    layoutParams.y = Math.max(0, Math.min(screenHeight() - iconWidth, downY + (int) dy));
                    updateViewLayout(floatingRoot, layoutParams);
                    recordTrail();
                }
                return true;
            }
            case MotionEvent.ACTION_UP: {
                handler.removeMessages(MSG_LONG_PRESS);
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                // The long press already ran from handleMessage; release only ends the press.
                if (longPressed) {
                    pressing = false;
                    setIconVisible(false);
                } else if (moved) {
                    long elapsed = SystemClock.uptimeMillis() - downTime;
                    // Fast and far is a swipe: under 300 ms and beyond half the ball's width, such
                    // as more than 60 px for a 120 px ball. Anything else that moved is a drag.
                    if (elapsed < SWIPE_MAX_TIME && Math.hypot(dx, dy) > iconWidth / 2.0) {
                        performGesture(swipeGesture(dx, dy));
                        // pressing stays true here; replayTrail clears it itself only for an empty
                        // trail.
                        replayTrail();
                    } else {
                        pressing = false;
                        setIconVisible(false);
                        onDragEnd();
                    }
                } else {
                    pressing = false;
                    setIconVisible(false);
                    onTap();
                }
                return true;
            }
            case MotionEvent.ACTION_CANCEL: {
                handler.removeMessages(MSG_LONG_PRESS);
                pressing = false;
                setIconVisible(false);
                // A cancelled drag still ends like a normal drop; a cancelled press runs no
                // gesture.
                if (moved) onDragEnd();
                return true;
            }
            default:
                return false;
        }
    }

    public static int swipeGesture(float dx, float dy) {
        // The larger axis wins, and an equal pair counts as vertical; screen y grows downward, so
        // a negative dy is up. Example: dx 50 and dy -120 give swipe up.
        if (Math.abs(dx) > Math.abs(dy)) {
            return dx > 0 ? GESTURE_SWIPE_RIGHT : GESTURE_SWIPE_LEFT;
        }
        return dy < 0 ? GESTURE_SWIPE_UP : GESTURE_SWIPE_DOWN;
    }

    /** A tap waits for a possible second tap only when the double-tap button is set. */
    public final void onTap() {
        // A pending single tap means this is the second tap within the double-tap timeout.
        if (handler.hasMessages(MSG_SINGLE_TAP)) {
            handler.removeMessages(MSG_SINGLE_TAP);
            performGesture(GESTURE_DOUBLE_TAP);
            return;
        }
        // With no double-tap button, taps run at once instead of waiting out the timeout.
        if (gestureItem(GESTURE_DOUBLE_TAP).isEmpty()) {
            performGesture(GESTURE_TAP);
        } else {
            handler.sendEmptyMessageDelayed(MSG_SINGLE_TAP, ViewConfiguration.getDoubleTapTimeout());
        }
    }

    public final void recordTrail() {
        GestureState state = new GestureState();
        // Saves the window position and the current icon padding for the replay.
        state.startX = layoutParams.x;
        state.startY = layoutParams.y;
        state.left = iconImage.getPaddingLeft();
        state.top = iconImage.getPaddingTop();
        state.right = iconImage.getPaddingRight();
        state.bottom = iconImage.getPaddingBottom();
        state.deltaY = iconWidth / 2.0f;
        state.velocity = iconWidth / 2.0f;
        state.deltaX = 1.0f;
        touchTrail.add(state);
    }

    /** After a swipe the ball runs back along its path to where the finger went down. */
    public final void replayTrail() {
        if (touchTrail.isEmpty()) {
            pressing = false;
            return;
        }
        if (animator != null) animator.cancel();
        // The index runs from the last recorded point back to the first, the position at
        // ACTION_DOWN.
        animator = ValueAnimator.ofInt(touchTrail.size() - 1, 0);
        // 20 ms per point plus 100, at most 400. Example: 10 points take 300 ms; 15 or more take
        // 400.
        animator.setDuration(Math.min(400L, 20L * touchTrail.size() + 100L));
        animator.addUpdateListener(new FloatingBallPositionListener(this, 1));
        animator.addUpdateListener(a -> {
            // Keeps the drawer's path in step with the window as it moves.
            drawerLayout.offsetX = iconWidth / 2 - layoutParams.x;
            drawerLayout.offsetY = iconWidth / 2 - layoutParams.y;
        });
        animator.addListener(new CancelAwareAnimatorListener(this));
        drawerLayout.setPath(touchTrailDown);
        animator.start();
    }

    public final ButtonItem gestureItem(int gesture) {
        // A fresh ButtonActionSettings on each call, so the latest stored buttons are read; every
        // gesture uses slot 1.
        ButtonActionSettings store = new ButtonActionSettings((Context) this);
        switch (gesture) {
            case GESTURE_DOUBLE_TAP:
                return store.getDouble(1);
            case GESTURE_LONG_PRESS:
                return store.getLong(1);
            case GESTURE_SWIPE_UP:
                return store.getSwipeUp(1);
            case GESTURE_SWIPE_DOWN:
                return store.getSwipeDown(1);
            case GESTURE_SWIPE_RIGHT:
                return store.getSwipeRight(1);
            case GESTURE_SWIPE_LEFT:
                return store.getSwipeLeft(1);
            default:
                // Tap and any unknown gesture use the single slot.
                return store.getSingle(1);
        }
    }

    /** Runs the button stored for the gesture; a menu button opens the quick menu at the ball. */
    public final void performGesture(int gesture) {
        ButtonItem item = gestureItem(gesture);
        if (item == null || item.isEmpty()) return;
        // Feedback comes before both the menu path and the action path.
        playFeedback();
        // Example: swipe left, gesture 6, runs with from-type 2006 and menu id 1006.
        int fromType = 2000 + gesture;
        long menuId = 1000L + gesture;
        // A menu button with native menus on opens the quick menu here at the ball instead of
        // going through performAction.
        if (item.getActionType() == 2 && item.getCustomId() == 1
                && AppSettings.getInstance().store.getBoolean("QuickMenuNativeEnabled", false)) {
            showNativeMenu(new QuickMenu.Builder(this, null, fromType, menuId), item.getDisplayName());
            return;
        }
        item.performAction(this, fromType, true, menuId, item.getDisplayName(), -1, -1, null, 0L, 0, 0);
    }

    public final void playFeedback() {
        FloatingBtnSettings settings = FloatingBtnSettings.getInstance();
        if (settings.store.getBoolean("ActionVibrate", false)) {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // A 30 ms buzz at default strength; vibrate(long) is used before Android 8.
                    vibrator.vibrate(VibrationEffect.createOneShot(30, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    vibrator.vibrate(30);
                }
            }
        }
        if (settings.store.getBoolean("ActionPlaySound", false)) {
            AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (audio != null) audio.playSoundEffect(AudioManager.FX_KEY_CLICK);
        }
    }

    // ------------------------------------------------------------------ native menus

    /** Centre of the ball on screen, where menus open from. */
    public final int[] ballCenter() {
        // {-1, -1} when the ball window was never built.
        if (layoutParams == null) return new int[]{-1, -1};
        return new int[]{layoutParams.x + iconWidth / 2, layoutParams.y + iconWidth / 2};
    }

    /**
     * Builds a QuickMenu in its own overlay window (root MenuCustomRelativeLayout) instead of
     * starting ActivityMenu. Folders stack on top of the menu that opened them.
     */
    public final void showNativeMenu(QuickMenu.Builder request, String title) {
        MenuCustomRelativeLayout root = (MenuCustomRelativeLayout) LayoutInflater.from(this).inflate(R.layout.floating_ball_menu, null);
        // Without FLAG_NOT_FOCUSABLE the menu window can take focus and so receive keys for the
        // listener set below.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, overlayType(),
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT);
        try {
            windowManager.addView(root, params);
        } catch (RuntimeException e) {
            // When the window cannot be added nothing goes into the lists, so menus and
            // menuWindows stay the same length.
            return;
        }
        root.setKeyEventLister(new ActionListener(10, this));
        QuickMenu.Builder builder = new QuickMenu.Builder(this, root, request.menuType, request.menuId);
        int[] center = ballCenter();
        // Folder requests carry their own position; other menus open at the ball's centre.
        builder.x = request.menuType == 17 ? request.x : center[0];
        builder.y = request.menuType == 17 ? request.y : center[1];
        builder.width = screenWidth();
        builder.height = screenHeight();
        builder.title = title;
        builder.animate = true;
        // The folder's source menu id and indices travel in these fields.
        builder.settingsId = request.settingsId;
        builder.paddingX = request.paddingX;
        builder.paddingY = request.paddingY;
        QuickMenu menu = new QuickMenu(builder);
        menu.resumed = true;
        // Pushed to both lists in the same order; the new menu becomes current.
        menus.add(menu);
        menuWindows.add(root);
        currentMenu = menu;
        // The open menu hides the ball through shouldShow.
        refreshVisibility();
    }

    public final void closeMenu(QuickMenu menu) {
        // When QuickMenu.closeMenu returns true the window stays; it goes only when removeTopMenu
        // is called later.
        if (menu != null && !menu.closeMenu(false)) {
            removeTopMenu();
        }
    }

    /** Removes the top menu window (its close animation has ended). */
    public final void removeTopMenu() {
        int last = menus.size() - 1;
        if (last < 0) return;
        // The same index is removed from both lists so they stay paired.
        QuickMenu menu = menus.remove(last);
        View window = menuWindows.remove(last);
        menu.destroy();
        removeWindow(window);
        // The menu below, if any, becomes current again.
        currentMenu = menus.isEmpty() ? null : menus.get(menus.size() - 1);
        // The ball reappears once the last menu is gone.
        refreshVisibility();
    }

    public final void closeAllMenus() {
        // Each pass removes one menu, so the loop ends.
        while (!menus.isEmpty()) {
            removeTopMenu();
        }
    }

    // ------------------------------------------------------------------ messages

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_LONG_PRESS:
                // Marks the press as used, so ACTION_MOVE stops dragging and ACTION_UP runs
                // nothing more.
                longPressed = true;
                performGesture(GESTURE_LONG_PRESS);
                return true;
            case MSG_SINGLE_TAP:
                // The double-tap timeout ran out without a second tap.
                performGesture(GESTURE_TAP);
                return true;
            case MSG_IDLE:
                enterIdle();
                return true;
            case MSG_AUTO_MOVE:
                // Mode 3 returns to its saved place; the other modes snap to the nearer edge.
                if (FloatingBtnSettings.getInstance().store.getInt("Pos", 0) == 3) {
                    moveBackToTarget();
                } else if (layoutParams != null) {
                    animateTo(edgeX(layoutParams.x));
                }
                return true;
            case MSG_CLOCK:
                updateLabel();
                // Re-arms for the next minute boundary.
                scheduleClock();
                return true;
            case MSG_ICON_CHANGE: {
                int count = rotatingIcons().size();
                if (count > 0) {
                    boolean random = ConfigManager.getInstance().storage.getBoolean("RandomChange", false);
                    // Random or next index; loadIcon wraps it. Example: 3 icons and index 2 become
                    // 3, which loadIcon turns into 0.
                    iconIndex = random ? (int) (Math.random() * count) : iconIndex + 1;
                }
                loadIcon();
                return true;
            }
            case MSG_SHOW_AFTER_HIDE:
                showAfterHide();
                return true;
            default:
                return false;
        }
    }

    /**
     * Receives the local broadcasts of the static senders, of the quick menu and of the capture
     * services, and the battery and time broadcasts of the system.
     */
    public static final class FloatingReceiver extends BroadcastReceiver {
        /**
         * Strong reference to the service; registered in onCreate and unregistered in onDestroy.
         */
        public final ServiceFloatingBall owner;

        public FloatingReceiver(ServiceFloatingBall owner) {
            this.owner = owner;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent != null ? intent.getAction() : null;
            if (action == null) return;
            ServiceFloatingBall ball = owner;
            switch (action) {
                case ACTION_SHOW_HIDE_ICON:
                    // A missing extra means show.
                    ball.iconRequestedHidden = !intent.getBooleanExtra("show", true);
                    ball.refreshVisibility();
                    break;
                case ACTION_SETTINGS_UPDATE:
                case ACTION_RESET_DATA:
                    ball.loadSettings();
                    // The foreground-app monitor is started again in case the per-app rules
                    // changed.
                    ServiceAppAccessibility.startWindowStateMonitor();
                    break;
                case ACTION_ICON_SETTINGS_UPDATE:
                    // Restarts the rotation from the first icon.
                    ball.iconIndex = 0;
                    ball.loadIcon();
                    break;
                case ACTION_UPDATE_NOTIFICATION:
                    ball.updateNotification(true);
                    break;
                case ACTION_FINISH_CAPTURE:
                case ACTION_FINISH_RECORD:
                case ACTION_NOTIFY_SCREEN_RECORD_STOP:
                    ball.iconRequestedHidden = false;
                    ball.refreshVisibility();
                    break;
                case ACTION_HIDE_BUTTON:
                    ball.hidden = true;
                    // Stored so the hide lasts across a restart; the notification brings the ball
                    // back.
                    FloatingBtnSettings.getInstance().setHideToNotification(true);
                    showCountdownNotification(ball, 0, true);
                    ball.handler.postDelayed(new FloatingBallReceiverTask(this, 0), 300);
                    break;
                case ACTION_HIDE_BUTTON_IN_APP:
                    // Notes the current app so the next different app ends the hide in
                    // onForegroundAppChanged.
                    ball.hiddenInPackage = ball.foregroundPackage;
                    ball.hiddenInApp = true;
                    ball.handler.postDelayed(new FloatingBallReceiverTask(this, 1), 300);
                    break;
                case ACTION_HIDE_BUTTON_TEMP:
                    ball.hideTemporarily(intent.getLongExtra("duration", 5L));
                    break;
                case ACTION_SHOW_NATIVE_FOLDER: {
                    // Menu type 17 with the folder id; the -1 defaults mark missing values.
                    QuickMenu.Builder request = new QuickMenu.Builder(ball, null, 17, intent.getLongExtra("id", 0L));
                    request.x = intent.getIntExtra("x", -1);
                    request.y = intent.getIntExtra("y", -1);
                    request.settingsId = intent.getLongExtra("fromMenuId", -1L);
                    request.paddingX = intent.getIntExtra("fromMenuPageIndex", -1);
                    request.paddingY = intent.getIntExtra("fromMenuPageItemIndex", -1);
                    ball.showNativeMenu(request, intent.getStringExtra("title"));
                    break;
                }
                case ACTION_CLOSE_ALL_MENU:
                    ball.closeAllMenus();
                    break;
                case ACTION_CURRENT_ALL_MENU:
                    ball.removeTopMenu();
                    break;
                case ACTION_HIDE_CURRENT_MENU:
                    if (ball.currentMenu != null) ball.currentMenu.hide();
                    break;
                case ACTION_SHOW_CURRENT_MENU:
                    if (ball.currentMenu != null) ball.currentMenu.show();
                    break;
                case ACTION_CHANGE_BUTTON_POS:
                    ball.cancelAutoMove();
                    ball.saveIconPosition();
                    if (ball.layoutParams != null) {
                        ball.targetX = ball.layoutParams.x;
                        ball.targetY = ball.layoutParams.y;
                    }
                    break;
                case ACTION_UPDATE_ORIENTATION:
                    // Takes the menuOrientation extra, keeping the current value when it is
                    // missing.
                    ball.orientation = intent.getIntExtra("menuOrientation", ball.orientation);
                    ball.placeBall();
                    ball.refreshVisibility();
                    break;
                case ACTION_NOTIFY_SCREEN_RECORD_START:
                case ACTION_START_SCREEN_RECORD_COUNT_DOWN:
                    // Visibility 2 keeps the ball out of the recording.
                    ball.iconRequestedHidden = app.settings.RecordScreenSettings.getInstance().getFloatingBtnVisibility() == 2;
                    ball.refreshVisibility();
                    break;
                case ACTION_START_SCREEN_CAPTURE_COUNT_DOWN:
                    ball.closeAllMenus();
                    // Open menus are closed and the ball hidden for the capture.
                    ball.iconRequestedHidden = true;
                    ball.refreshVisibility();
                    break;
                case ACTION_FOREGROUND_APP_CHANGED:
                    ball.onForegroundAppChanged(intent.getStringExtra("packageName"));
                    break;
                case Intent.ACTION_BATTERY_CHANGED: {
                    int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                    int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                    // Converts to a percentage. Example: level 45 of scale 50 gives 90; a missing
                    // level or a zero scale gives -1, which hides the label.
                    ball.batteryLevel = level < 0 || scale <= 0 ? -1 : level * 100 / scale;
                    ball.updateLabel();
                    break;
                }
                case Intent.ACTION_TIME_CHANGED:
                    // Refreshes the clock label after the system time is changed.
                    ball.updateLabel();
                    break;
                default:
                    break;
            }
        }
    }
}
