/*
 * Static helpers shared across the app. Most of them use appContext, so setAppContext must run
 * before they are called. The shortcut notification is built from the four slot items in
 * ButtonActionSettings and handed to a NotificationCallback chosen by what kind of context asked
 * for it. System screens are opened with fallbacks when their intent has no handler. Icon and menu
 * files live under filesDir/buttonmaster.
 */
package app.notice;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.item.ButtonItem;
import com.obvania.buttonmaster.screenrecorder.ActivityRecordScreen;
import com.obvania.buttonmaster.screenshot.ActivityScreenshot;
import com.obvania.buttonmaster.service.IntentReceiverDeviceAdministrator;
import com.obvania.buttonmaster.service.ServiceAppAccessibility;
import com.obvania.buttonmaster.service.ServiceFloatingBall;
import com.obvania.buttonmaster.service.ServiceForegroundAction;
import com.obvania.buttonmaster.service.ServiceShakePhone;
import com.obvania.buttonmaster.ui.ActivityAccessibilitySetup;
import com.obvania.buttonmaster.ui.ActivityDevicePolicySetup;
import com.obvania.buttonmaster.ui.ActivityPerformActionHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import adcore.AdConfig;
import app.settings.ButtonActionSettings;
import app.action.DialogRunnable;
import app.action.ToastOrNotifyTask;
import app.autostart.AutoStartHelper;
import app.dialog.AlertDialogFragment;
import app.logging.ViewUtils;
import app.permission.DisplayUtils;
import app.permission.PermissionHelper;
import app.settings.AppFeatureSettings;
import app.settings.AppSettings;
import app.settings.LockScreenSettings;
import app.settings.ScreenshotSettings;
import compat.ActionListener;

/**
 * App-wide helpers: the shared context, toasts and dialogs, the notification shortcuts, intents to
 * system screens, sizes and bitmaps, and the custom icon files.
 */
public final class ButtonMasterUtils {

    /** The app context; setAppContext keeps it as given, so a locale-wrapped context stays. */
    public static Context appContext;

    /** Main-thread handler; message 1000 is a pending custom toast. */
    public static final Handler toastHandler = new Handler(Looper.getMainLooper());

    /** Set when a button item was edited, so the settings screen reloads on return. */
    public static boolean enabled;

    /** Touch lock layout shown by ServiceLockTouchScreen: 0 none, else 1 to 3; 3 is the unlocked state. */
    public static int touchLockState;

    /** Package of the app in the foreground, as the accessibility service last saw it. */
    public static String foregroundPackage;

    /** Ids of the foreground notifications of ServiceForegroundAction. */
    public static final AtomicInteger auxIdCounter = new AtomicInteger(2147403647);

    /** The shortcut notification keeps this id whoever posts it. */
    public static final int NOTIFICATION_ID = 2000;

    /** The placement name of the banner that the ad stand-in is asked for. */
    public static final String BANNER_PLACEMENT = "banner";

    /**
     * The default branch of createChannel handles this id, so it gets the shortcuts name at
     * IMPORTANCE_LOW.
     */
    public static final String CHANNEL_SHORTCUTS = "channel_notification_shortcuts";

    /**
     * Counts up from 3000, so the first nextNotificationId returns 3001.
     */
    public static final AtomicInteger foregroundIdCounter = new AtomicInteger(3000);
    /**
     * -1 until nextNotificationId runs; previousForegroundId trails it by one call.
     */
    public static int foregroundId = -1;
    public static int previousForegroundId = -1;

    /** Notification slots from left to right: display place, launch code and quick menu id. */
    public static final int[] SLOT_PLACES = {23, 20, 21, 22};
    /**
     * The slot arrays are parallel: index i of each describes the same slot, and all must be at
     * least as long as SLOT_PLACES, which bounds the loop in buildShortcutNotification.
     */
    public static final int[] SLOT_CODES = {2009, 2013, 2014, 2015};
    public static final long[] SLOT_MENU_IDS = {1009L, 1010L, 1011L, 1012L};
    public static final int[] SLOT_VIEWS = {R.id.notification_slot_1, R.id.notification_slot_2,
            R.id.notification_slot_3, R.id.notification_slot_4};
    public static final int[] SLOT_ICONS = {R.id.notification_icon_1, R.id.notification_icon_2,
            R.id.notification_icon_3, R.id.notification_icon_4};
    public static final int[] SLOT_STATES = {R.id.notification_state_1, R.id.notification_state_2,
            R.id.notification_state_3, R.id.notification_state_4};

    /** Receives a built notification and posts it, or hands it to a service. */
    public interface NotificationCallback {
        /**
         * The channel is null below Android 8, where channels do not exist.
         */
        void onNotificationReady(Notification notification, NotificationChannel channel);
    }

    public static void setAppContext(Context context) {
        // Each call replaces the context for every helper that reads appContext.
        appContext = context;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static String getAppName() {
        return appContext.getString(R.string.app_name);
    }

    /** Label of an app or shortcut that can no longer be found. */
    public static String getDefaultLabel() {
        return appContext.getString(R.string.app_not_found);
    }

    public static String formatLocalized(Context context, String format, Object... args) {
        // The first locale in the context's configuration decides digit and separator forms, so
        // numbers follow the app's language rather than the device's default; a null context falls
        // back to the default locale.
        Locale locale = context == null ? Locale.getDefault()
                : context.getResources().getConfiguration().getLocales().get(0);
        return String.format(locale, format, args);
    }

    /** 75000 ms gives "01:15"; an hour or more gives "1:02:03". */
    public static String formatDuration(long ms) {
        // Integer division drops the milliseconds: 59999 ms becomes 59 s and prints as "00:59".
        long seconds = ms / 1000;
        if (seconds >= 3600) {
            // 3723000 ms is 3723 s: 3723 / 3600 = 1 hour, (3723 / 60) % 60 = 2 minutes, 3723 % 60
            // = 3 seconds, so "1:02:03".
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
        }
        // Below an hour the minutes run up to 59, so 3599 s prints "59:59".
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static int getScreenDpi() {
        return appContext.getResources().getDisplayMetrics().densityDpi;
    }

    // ---- toasts, snackbars and dialogs ----

    public static void showLongToast(Context context, String message) {
        showToast(context, message, true);
    }

    public static void showShortToast(Context context, String message) {
        showToast(context, message, false);
    }

    public static void showToast(String message) {
        showToast(appContext, message, false);
    }

    public static void showToast(Context context, String message) {
        showToast(context, message, false);
    }

    /**
     * Xiaomi blocks toasts from the background, so there the message goes to the custom toast
     * activity, posted as message 1000.
     */
    public static void showToast(Context context, String message, boolean longDuration) {
        // A null context falls back to appContext, which then has to be set.
        if (context == null) {
            context = appContext;
        }
        int duration = longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        // Only a non-Activity context goes through the handler on a device flagged by
        // PermissionHelper; an Activity shows a normal toast everywhere.
        if (PermissionHelper.isXiaomiDevice(context) && !(context instanceof Activity)) {
            // A message carrying a callback makes the handler run that Runnable when the message
            // arrives. The what value of 1000 marks it, so pending toasts can be found or removed
            // by that code.
            Message msg = Message.obtain(toastHandler, new ToastOrNotifyTask(context, duration, message, 0));
            msg.what = 1000;
            toastHandler.sendMessage(msg);
            return;
        }
        Toast.makeText(context, message, duration).show();
    }

    public static void showSnackbar(Activity activity, String message) {
        // Without an activity there is no view to anchor a snackbar, so a long toast on appContext
        // is shown instead.
        if (activity == null) {
            showLongToast(appContext, message);
            return;
        }
        // The content view serves as the anchor, so the snackbar appears at the bottom of the
        // activity's own layout.
        Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();
    }

    /** A dialog over any context: in the activity when it can hold one, else the dialog activity. */
    public static void showMessage(Context context, String message, boolean asDialog) {
        if (!asDialog) {
            showLongToast(context, message);
        } else if (context instanceof FragmentActivity) {
            showDialog((FragmentActivity) context, "message", "", message);
        } else {
            // Other contexts cannot hold a dialog fragment, so a DialogRunnable is posted to the
            // main handler.
            toastHandler.post(new DialogRunnable(context, 1, message, 0));
        }
    }

    public static void showDialog(FragmentActivity activity, String tag, String title, String message) {
        // A finishing or null activity is skipped, so no dialog is shown into a fragment manager
        // that is going away.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AlertDialogFragment dialog = new AlertDialogFragment();
        dialog.title = title;
        dialog.message = message;
        // The OK button has an empty action; the dialog only closes.
        dialog.setPositiveButton(android.R.string.ok, () -> { }, false);
        dialog.show(activity.getSupportFragmentManager(), tag);
    }

    public static void showInfoDialog(FragmentActivity activity, String tag, String title, String message) {
        showDialog(activity, tag, title, message);
    }

    // ---- notifications ----

    public static int getNotificationId() {
        return NOTIFICATION_ID;
    }

    /** A new id for a foreground notification; the one before stays readable for cancelling. */
    public static int nextNotificationId() {
        // The current id is saved before advancing. For example, the first call leaves previous at
        // -1 and returns 3001; the second leaves previous at 3001 and returns 3002.
        previousForegroundId = foregroundId;
        foregroundId = foregroundIdCounter.incrementAndGet();
        return foregroundId;
    }

    public static int getForegroundNotificationId() {
        // Returns the id from before the last nextNotificationId call, not the current one.
        return previousForegroundId;
    }

    public static void startForegroundSafely(Service service, int id, Notification notification) {
        try {
            // startForeground can throw, for example when the system refuses a foreground start
            // from the background on newer Android. The error is logged, and the service keeps
            // running without being foreground.
            service.startForeground(id, notification);
        } catch (Exception e) {
            ViewUtils.logError("ButtonMasterUtils", "startForeground " + e.getMessage());
        }
    }

    public static NotificationChannel createChannel(String id) {
        int name;
        // IMPORTANCE_LOW unless an id below overrides it.
        int importance = NotificationManager.IMPORTANCE_LOW;
        switch (id) {
            case "channel_background_service":
                name = R.string.channel_background_service;
                // Only the background service channel is lowered to IMPORTANCE_MIN.
                importance = NotificationManager.IMPORTANCE_MIN;
                break;
            case "channel_loading":
                name = R.string.channel_loading;
                break;
            // Any id not listed, CHANNEL_SHORTCUTS included, takes the shortcuts name.
            default:
                name = R.string.channel_notification_shortcuts;
                break;
        }
        // NotificationChannel exists only from Android 8; the callers shown check the SDK version
        // before calling.
        NotificationChannel channel = new NotificationChannel(id, appContext.getString(name), importance);
        // Every channel made here is silent: no badge, no vibration, no sound and no lights.
        channel.setShowBadge(false);
        channel.enableVibration(false);
        channel.setSound(null, null);
        NotificationCompat.disableLights(channel);
        return channel;
    }

    public static boolean areNotificationsEnabled() {
        // App-wide switch only; a single blocked channel is checked by isChannelBlocked.
        return NotificationManagerCompat.from(appContext).areNotificationsEnabled();
    }

    public static boolean isChannelBlocked(String channelId) {
        NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = manager.getNotificationChannel(channelId);
        // A channel never created returns null and counts as not blocked; only IMPORTANCE_NONE
        // counts as blocked.
        return channel != null && channel.getImportance() == NotificationManager.IMPORTANCE_NONE;
    }

    public static void openChannelSettings(String channelId) {
        Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, appContext.getPackageName());
        intent.putExtra(Settings.EXTRA_CHANNEL_ID, channelId);
        // startSettings falls back to the app's settings page when this screen is missing.
        startSettings(intent);
    }

    public static void openAppNotificationSettings() {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, appContext.getPackageName());
        startSettings(intent);
    }

    /** Do-not-disturb access, which volume changes in silent mode need. */
    public static void openNotificationPolicySettings() {
        startSettings(new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS));
    }

    public static boolean isNotificationShowing(int id) {
        NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // getActiveNotifications lists only this app's notifications, and only the id is compared,
        // so the tag is ignored.
        for (StatusBarNotification notification : manager.getActiveNotifications()) {
            if (notification.getId() == id) {
                return true;
            }
        }
        return false;
    }

    /** Keep screen on is a screen-off timeout of 15 days, as ButtonItem sets it. */
    public static boolean isKeepScreenOnActive() {
        try {
            // Only this exact timeout counts; any other value, or a missing setting, gives false.
            return Settings.System.getInt(appContext.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT) == 1296000000;
        } catch (Settings.SettingNotFoundException e) {
            return false;
        }
    }

    /** The reminder that keep screen on is active; a tap turns it off. */
    public static void showKeepScreenOnNotification() {
        Context context = appContext;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel has to exist before the notification is posted on Android 8 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(createChannel("channel_background_service"));
        }
        Intent intent = new Intent(context, ServiceForegroundAction.class);
        // The action tells ServiceForegroundAction to turn keep screen on off when the
        // notification is tapped.
        intent.setAction("com.obvania.buttonmaster.action.TURN_OFF_KEEP_SCREEN_ON");
        PendingIntent pendingIntent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? NotificationCompat.createServicePendingIntent(context, intent)
                : PendingIntent.getService(context, R.string.alert_turn_off_keep_screen_on, intent,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new androidx.core.app.NotificationCompat.Builder(context, "channel_background_service")
                .setSmallIcon(R.drawable.ic_notification_small)
                .setContentTitle(context.getString(R.string.alert_keep_screen_on))
                .setContentText(context.getString(R.string.alert_turn_off_keep_screen_on))
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .build();
        PermissionHelper.setMiNotificationIcon(context, notification);
        // The same id on every post replaces the earlier reminder instead of stacking a second
        // one.
        manager.notify(R.string.alert_turn_off_keep_screen_on, notification);
    }

    /**
     * The notification shortcuts: the four slot buttons in floating_ball_notification_layout.
     * show=false takes it away once its setting is off (a service falls back to its own notification). A Service context
     * carries it as its foreground notification; otherwise it is posted, unless the running
     * floating ball carries it.
     */
    public static void updateForegroundNotification(Context context, boolean show, boolean dismissible,
                                                    boolean refreshToggles) {
        // Null context or no notification manager: nothing is changed.
        if (context == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        // A service that carried the shortcuts stopping (show=false) leaves them posted while
        // their setting stays on.
        if (!show && !AppSettings.getInstance().isNotificationEnabled()) {
            // Removing the shortcuts also resets the record in AutoStartHelper and
            // ServiceShakePhone to -1 and null with recordOnly false, so running services are
            // reloaded without it.
            manager.cancel(getNotificationId());
            AutoStartHelper.notifyAutoStart(context, -1, null, false);
            ServiceShakePhone.updateNotification(context, -1, null, false);
            // The floating ball is told to update only when another caller did this, so its
            // service does not send the update to itself.
            if (!(context instanceof ServiceFloatingBall) && ServiceFloatingBall.isRunning()) {
                ServiceFloatingBall.sendUpdateNotification(context);
            }
            return;
        }
        NotificationChannel channel = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? createChannel(CHANNEL_SHORTCUTS) : null;
        // Rebuilt on every call, so slot changes show as soon as this runs.
        Notification notification = buildShortcutNotification(context, refreshToggles);
        NotificationCallback callback;
        // The shake service is tested before the general Service case, so it gets its own
        // notifier.
        if (context instanceof ServiceShakePhone) {
            callback = new ShakeServiceNotifier(manager, context, dismissible, false);
        } else if (context instanceof Service) {
            callback = new ServiceStopNotifier(manager, context, dismissible, false);
        } else {
            // While the floating ball is on, its service carries the notification (mode 0).
            callback = new FloatingBallNotifier(manager, context,
                    AppSettings.getInstance().isFloatingBallEnabled() ? 0 : 1);
        }
        callback.onNotificationReady(notification, channel);
    }

    /**
     * Builds the notification from one RemoteViews. Slot i reads the ButtonItem at SLOT_PLACES[i];
     * an empty slot is hidden, and a filled one gets its click intent, description, toggle mark
     * and icon. loadIcons only affects resource icons, which are reloaded through Glide when it is
     * true.
     */
    public static Notification buildShortcutNotification(Context context, boolean loadIcons) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.floating_ball_notification_layout);
        ButtonActionSettings actions = new ButtonActionSettings(context);
        // 24 dp in pixels, for example 66 px at a density of 2.75, used as the target size for
        // Glide loads.
        int iconSize = (int) dpToPx(24f);
        for (int slot = 0; slot < SLOT_PLACES.length; slot++) {
            ButtonItem item = actions.getSingle(SLOT_PLACES[slot]);
            if (item == null || item.isEmpty()) {
                // Hidden with GONE, so the remaining slots close up instead of leaving a gap.
                views.setViewVisibility(SLOT_VIEWS[slot], View.GONE);
                continue;
            }
            views.setViewVisibility(SLOT_VIEWS[slot], View.VISIBLE);
            String title = item.getDisplayName();
            Intent intent = ActivityPerformActionHelper.createActionIntent(SLOT_CODES[slot], SLOT_MENU_IDS[slot], context, item, title);
            // Each slot uses its own SLOT_CODES request code. PendingIntents that differ only in
            // extras would otherwise be treated as one, and FLAG_UPDATE_CURRENT would point all
            // four slots at the last item.
            views.setOnClickPendingIntent(SLOT_VIEWS[slot], PendingIntent.getActivity(context, SLOT_CODES[slot], intent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
            views.setContentDescription(SLOT_VIEWS[slot], title);
            if (ButtonItem.isToggleOn(context, item)) {
                tintRemoteIcon(context, views, SLOT_STATES[slot]);
            } else {
                // INVISIBLE keeps the mark's space, so icons do not shift when a toggle changes
                // state.
                views.setViewVisibility(SLOT_STATES[slot], View.INVISIBLE);
            }
            com.obvania.base.icon.ButtonIcon icon = item.loadCustomIcon(false);
            // No custom icon gives source 0 and takes the last branch.
            int source = icon == null ? 0 : icon.sourceType;
            if (source == 1) {
                // The resource is set at once, so the slot has an icon even before the Glide load
                // finishes.
                views.setImageViewResource(SLOT_ICONS[slot], icon.iconResId);
                if (loadIcons) {
                    Glide.with(context).asBitmap().load(icon.iconResId)
                            .into(new RemoteIconTarget(iconSize, iconSize, SLOT_ICONS[slot], context, views, item));
                }
            } else if (source == 102 || source == 3 || source == 4) {
                // The file is found by the icon's key with customIconPath. Glide loads
                // asynchronously, so the notification built here has no picture for this slot yet;
                // the target receives the bitmap later.
                Glide.with(context).asBitmap().load(new File(customIconPath(context, icon.key)))
                        .into(new BitmapWidgetTarget(iconSize, iconSize, item, context, SLOT_ICONS[slot], views, SLOT_STATES[slot]));
            } else {
                Drawable drawable = item.loadIcon2(false);
                if (drawable != null) {
                    Bitmap bitmap = drawableToBitmap(drawable);
                    // The item's colour is applied with tintBitmap only when icon colouring is on;
                    // otherwise the bitmap is used as it is.
                    views.setImageViewBitmap(SLOT_ICONS[slot], item.isIconColorEnabled() ? tintBitmap(bitmap, item.getIconColor()) : bitmap);
                }
            }
        }
        // Minimum priority, ongoing and without a timestamp, the notification sits low in the
        // shade; public visibility shows its full content on the lock screen.
        return new androidx.core.app.NotificationCompat.Builder(context, CHANNEL_SHORTCUTS)
                .setSmallIcon(R.drawable.ic_notification_small)
                .setCustomContentView(views)
                .setContentTitle(getAppName())
                .setOngoing(true)
                .setShowWhen(false)
                .setOnlyAlertOnce(true)
                .setPriority(androidx.core.app.NotificationCompat.PRIORITY_MIN)
                .setVisibility(androidx.core.app.NotificationCompat.VISIBILITY_PUBLIC)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();
    }

    /** Shows the toggle-on mark of a slot in the toggle colour. */
    public static void tintRemoteIcon(Context context, RemoteViews views, int viewId) {
        // The colour depends on the is_oled_black resource flag.
        int color = context.getResources().getBoolean(R.bool.is_oled_black)
                ? ContextCompat.getColor(context, R.color.ic_toggle_connected_oled)
                : ContextCompat.getColor(context, R.color.ic_toggle_connected);
        views.setViewVisibility(viewId, View.VISIBLE);
        // RemoteViews calls setColorFilter on the state view by name, so that view must be an
        // ImageView or a view with that method.
        views.setInt(viewId, "setColorFilter", color);
    }

    // ---- services and features ----

    /** Starts, reloads or stops the floating ball to match its switch and the overlay permission. */
    public static void refreshFloatingBall(Context context) {
        // Both the switch and the overlay permission are needed; losing either stops a running
        // ball.
        if (AppSettings.getInstance().isFloatingBallEnabled() && PermissionHelper.checkOverlayPermission(context)) {
            ServiceFloatingBall.refresh(context);
        } else {
            ServiceFloatingBall.stop(context);
        }
    }

    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager.RunningServiceInfo info = findService(context, serviceClass);
        return info != null;
    }

    public static boolean isServiceForeground(Context context, Class<?> serviceClass) {
        ActivityManager.RunningServiceInfo info = findService(context, serviceClass);
        // Also false when the service is not running.
        return info != null && info.foreground;
    }

    @SuppressWarnings("deprecation")
    public static ActivityManager.RunningServiceInfo findService(Context context, Class<?> serviceClass) {
        if (context == null) {
            return null;
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return null;
        }
        // Since Android 8, getRunningServices lists only the caller's own services, which is
        // enough here because only this app's classes are looked up. The first entry whose class
        // name matches is returned.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return null;
        }
        for (ActivityManager.RunningServiceInfo info : services) {
            if (serviceClass.getName().equals(info.service.getClassName())) {
                return info;
            }
        }
        return null;
    }

    /** Takes the screenshot the way the screenshot button does. */
    public static boolean startScreenshot(Context context) {
        if (context == null) {
            return false;
        }
        // The countdown flag is true for any countdown setting above 0.
        ActivityScreenshot.launch(context, ScreenshotSettings.getInstance().getCountdown() > 0);
        return true;
    }

    /** Starts recording at once when a projection grant is held; false sends the caller to ask for one. */
    public static boolean startScreenRecord(Context context, boolean countDown) {
        // Without a saved projection grant nothing starts, and false tells the caller to request
        // one.
        if (context == null || ActivityRecordScreen.projectionData == null) {
            return false;
        }
        ActivityRecordScreen.startRecording(context, countDown);
        return true;
    }

    /**
     * Locks the screen, first going home when that option is on. False when a permission is
     * missing and its setup screen was opened instead.
     */
    public static boolean handleLockAction(Context context, boolean fromFloatingBall) {
        LockScreenSettings settings = LockScreenSettings.getInstance();
        // The checks run in order: an admin lock without active admin opens the device policy
        // setup with lockAfterAgree; otherwise, on Android 9 and later, the accessibility service
        // must be on. Only then is the lock carried out.
        boolean adminLock = settings.store.getBoolean("AdminLockEnabled", false);
        if (adminLock && !isDeviceAdminActive()) {
            Intent intent = new Intent(context, ActivityDevicePolicySetup.class);
            intent.putExtra("lockAfterAgree", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return false;
        }
        if (!adminLock && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                && !ServiceAppAccessibility.isAccessibilityEnabled()) {
            openAccessibilitySetup(context, context.getString(R.string.accessibility_service_description), false);
            return false;
        }
        // Return-home is used only when the accessibility service is on; otherwise even with the
        // option set the code falls through to the direct lock.
        if (settings.store.getBoolean("ReturnHomeLockEnabled", false) && ServiceAppAccessibility.isAccessibilityEnabled()) {
            Intent intent = new Intent(context, ServiceAppAccessibility.class);
            intent.setAction("com.obvania.buttonmaster.ServiceAppAccessibility.action.RETURN_HOME_LOCK");
            // Tells the accessibility service whether the request came from the floating ball.
            intent.putExtra("fromFBService", fromFloatingBall);
            context.startService(intent);
            return true;
        }
        ServiceForegroundAction.lockScreen(context);
        return true;
    }

    /** The second step of "return home, then lock": the accessibility service is home now. */
    public static void launchAfterHome(Service service, boolean lock) {
        // With lock false this does nothing.
        if (lock) {
            ServiceForegroundAction.lockScreen(service);
        }
    }

    /**
     * Called before a tile or service brings up UI: closes the notification shade where the app
     * may, and tells whether windows over other apps are allowed.
     */
    @SuppressWarnings("deprecation")
    public static boolean canShowOverlayMessage(Context context) {
        // Apps can no longer send ACTION_CLOSE_SYSTEM_DIALOGS from Android 12 on, so the broadcast
        // goes out only on older versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }
        return PermissionHelper.checkOverlayPermission(context);
    }

    public static boolean isDeviceAdminActive() {
        DevicePolicyManager manager = (DevicePolicyManager) appContext.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Compares against this app's IntentReceiverDeviceAdministrator; a missing manager counts
        // as not active.
        return manager != null && manager.isAdminActive(new ComponentName(appContext, IntentReceiverDeviceAdministrator.class));
    }

    /** The launcher entry that locks the screen. */
    public static void setLauncherIconEnabled(boolean enabled) {
        // The component is named by string, and DONT_KILL_APP keeps the app's process alive while
        // the component state changes.
        appContext.getPackageManager().setComponentEnabledSetting(
                new ComponentName(appContext, "app.ui.RootActivity"),
                enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    // ---- intents ----

    public static void startActivityOrFallback(Context context, Intent intent, int requestCode, android.os.Bundle options) {
        // Only an Activity can receive a result; other contexts need FLAG_ACTIVITY_NEW_TASK and
        // lose the request code.
        if (context instanceof Activity) {
            startActivityForResult((Activity) context, intent, requestCode, options);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent, options);
        }
    }

    public static void startActivityForResult(Activity activity, Intent intent, int requestCode, android.os.Bundle options) {
        activity.startActivityForResult(intent, requestCode, options);
    }

    public static void openAccessibilitySetup(Context context, String featureName, boolean requestDisable) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, ActivityAccessibilitySetup.class);
        intent.putExtra("service_name", getAppName());
        intent.putExtra("service_class_name", ServiceAppAccessibility.class.getName());
        intent.putExtra("feature_name", featureName);
        intent.putExtra("request_disable_service", requestDisable);
        // NEW_TASK lets a service or tile open it; CLEAR_TOP replaces an instance already on top
        // of the task instead of stacking another.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void openStore(String packageName) {
        // The app's own page: ServiceForegroundAction tries the Play Store app, then any store, then the web.
        if (appContext.getPackageName().equals(packageName)) {
            ContextCompat.startForegroundService(appContext, new Intent(appContext, ServiceForegroundAction.class)
                    .setAction("com.obvania.buttonmaster.action.LAUNCH_PLAY_STORE"));
            return;
        }
        try {
            // The market scheme opens any installed store; without one, the catch opens the same
            // page in the browser through openUrl.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            openUrl("https://play.google.com/store/apps/details?id=" + packageName);
        }
    }

    public static void openUrl(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ViewUtils.logError("ButtonMasterUtils", e.getMessage());
        }
    }

    /** While the app is device admin it cannot be removed: the admin goes first, and its receiver asks for the uninstall. */
    public static void requestUninstall(Activity activity) {
        if (activity == null) {
            return;
        }
        // With active admin, this call only removes the admin and returns, so no uninstall dialog
        // is opened here.
        if (isDeviceAdminActive()) {
            DevicePolicyManager manager = (DevicePolicyManager) activity.getSystemService(Context.DEVICE_POLICY_SERVICE);
            manager.removeActiveAdmin(new ComponentName(activity, IntentReceiverDeviceAdministrator.class));
            return;
        }
        // ACTION_DELETE with the package URI opens the system uninstall prompt for this app.
        activity.startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + activity.getPackageName())));
    }

    public static void requestWriteSettings(Context context) {
        // The package URI opens the write-settings switch for this app directly instead of the
        // list of all apps.
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ViewUtils.logError("ButtonMasterUtils", e.getMessage());
        }
    }

    public static void startSettings(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            appContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When the given screen is missing, PermissionHelper.openSettings opens a settings
            // page instead.
            PermissionHelper.openSettings(appContext);
        }
    }

    public static void removeFragmentByTag(FragmentManager manager, String tag) {
        Fragment fragment = manager.findFragmentByTag(tag);
        if (fragment != null) {
            // commitAllowingStateLoss also works after the state is saved; the removal may then be
            // lost if the activity is restored.
            manager.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    public static boolean isChromeInstalled() {
        try {
            // Only checks whether the package is installed; whether it is enabled is not looked
            // at.
            appContext.getPackageManager().getPackageInfo("com.android.chrome", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Callers pass the capture's path, or null to ask whether any editor exists. */
    public static Intent buildEditImageIntent(String path) {
        return buildEditIntent(path == null ? null : Uri.fromFile(new java.io.File(path)), "image/*");
    }

    public static Intent buildEditVideoIntent(String path) {
        return buildEditIntent(path == null ? null : Uri.fromFile(new java.io.File(path)), "video/*");
    }

    /** An ACTION_EDIT intent for the file, or null when no app edits that type. */
    public static Intent buildEditIntent(Uri uri, String type) {
        Intent intent = new Intent(Intent.ACTION_EDIT);
        // With no file, only the type is set, and the resolvability check then tells whether any
        // editor exists.
        if (uri == null) {
            intent.setType(type);
        } else {
            intent.setDataAndType(uri, type);
            // Read and write grants let the editor open the file and save over it.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        return DisplayUtils.isIntentResolvable(appContext, intent) ? intent : null;
    }

    public static boolean ensureImagePicker(Activity activity) {
        // True only when some app answers ACTION_PICK on external images; nothing is installed or
        // opened here.
        return DisplayUtils.isIntentResolvable(activity, new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
    }

    /** No gallery app: offers Google Photos from the store. */
    public static void showInstallPhotoPicker(FragmentActivity activity) {
        AlertDialogFragment dialog = new AlertDialogFragment();
        dialog.message = activity.getString(R.string.install_photo_picker);
        // The install button runs ActionListener with code 22; cancel only closes the dialog.
        dialog.setPositiveButton(R.string.install, new ActionListener(22, activity), true);
        dialog.negativeTextRes = android.R.string.cancel;
        dialog.negativeListener = () -> { };
        dialog.show(activity.getSupportFragmentManager(), "install_photo_picker");
    }

    /** Where uCrop writes the cropped icon. */
    public static Uri createCropTempUri() {
        // One fixed name in the cache directory, so each crop replaces the previous one.
        return Uri.fromFile(new File(appContext.getCacheDir(), "crop_temp.png"));
    }

    // ---- sizes and bitmaps ----

    public static float dpToPx(float dp) {
        // Scales by the display density of appContext: 24 dp at a density of 3.0 gives 72 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, appContext.getResources().getDisplayMetrics());
    }

    public static Bitmap tintBitmap(Bitmap bitmap, int color) {
        // SRC_IN keeps the source's alpha and replaces its colour, so the icon keeps its outline
        // in a single colour; a new bitmap is returned and the input stays unchanged.
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        new Canvas(result).drawBitmap(bitmap, 0, 0, paint);
        return result;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // A BitmapDrawable gives back its own bitmap, not a copy.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without a size, such as a ColorDrawable, report -1; the floor of 1 turns that
        // into a 1 by 1 bitmap instead of a failed createBitmap.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    public static int getStatusBarHeight(boolean landscape) {
        int id = appContext.getResources().getIdentifier(landscape ? "status_bar_height_landscape" : "status_bar_height", "dimen", "android");
        // Falls back to 0 when the system has no such dimension.
        return id > 0 ? appContext.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getNavigationBarHeight() {
        int id = appContext.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? appContext.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getActionBarHeight(Activity activity) {
        TypedValue value = new TypedValue();
        // 0 when the theme defines no action bar size.
        if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            return TypedValue.complexToDimensionPixelSize(value.data, activity.getResources().getDisplayMetrics());
        }
        return 0;
    }

    public static void hideSystemUi(Activity activity) {
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(activity.getWindow(), activity.getWindow().getDecorView());
        controller.hide(WindowInsetsCompat.Type.systemBars());
        // With this behaviour, a swipe shows the bars for a while and they hide again without
        // code.
        controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }

    public static void fadeInView(View view, long duration, Animation.AnimationListener listener) {
        if (view == null) {
            return;
        }
        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(duration);
        animation.setAnimationListener(listener);
        // The view is made visible first; otherwise the animation would run on a view that stays
        // hidden.
        view.setVisibility(View.VISIBLE);
        view.startAnimation(animation);
    }

    /** The countdown digit grows in from half size. */
    public static void popIn(View view) {
        AnimationSet set = new AnimationSet(true);
        // Pivots of 0.5 relative to the view itself scale from its centre.
        set.addAnimation(new ScaleAnimation(0.5f, 1f, 0.5f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
        set.addAnimation(new AlphaAnimation(0f, 1f));
        set.setDuration(300L);
        view.startAnimation(set);
    }

    // ---- files and icons ----

    public static String appDir(Context context) {
        // The folder is created on demand; if that fails it is only logged, and the path is
        // returned anyway.
        File dir = new File(context.getFilesDir(), "buttonmaster");
        if (!dir.exists() && !dir.mkdirs()) {
            ViewUtils.log("ButtonMasterUtils", "fail to create folder " + dir.getPath());
        }
        return dir.getPath();
    }

    /** The file of a user icon; backups carry it by its "_custom_icon" name. */
    public static String customIconPath(Context context, int key) {
        // Key 5 gives ".../buttonmaster/5_custom_icon.png".
        return appDir(context) + "/" + key + "_custom_icon.png";
    }

    public static String menuBackgroundPath(Context context, long menuId) {
        // Menu 7 gives ".../buttonmaster/7_menu_bk.jpg".
        return appDir(context) + "/" + menuId + "_menu_bk.jpg";
    }

    /** The user icon keys, stored in UserIconsSettings as "3,5,8". */
    public static ArrayList<Integer> loadUserIconSet() {
        return DisplayUtils.getUserIconSet(appContext);
    }

    /** An empty set removes the key, since DisplayUtils.getUserIconSet cannot read "". */
    public static void saveUserIconSet(ArrayList<Integer> keys) {
        SharedPreferences.Editor editor = appContext.getSharedPreferences("UserIconsSettings", Context.MODE_PRIVATE).edit();
        if (keys == null || keys.isEmpty()) {
            editor.remove("IconSet");
        } else {
            StringBuilder value = new StringBuilder();
            // Keys are joined with commas in list order: [3, 5, 8] becomes "3,5,8".
            for (Integer key : keys) {
                if (value.length() > 0) {
                    value.append(',');
                }
                value.append(key);
            }
            editor.putString("IconSet", value.toString());
        }
        // apply writes in the background, so the call returns before the file is on disk.
        editor.apply();
    }

    /** The screenshot folder chosen in the screenshot settings. */
    public static String getSaveFolder() {
        ScreenshotSettings settings = ScreenshotSettings.getInstance();
        // An unset or unknown folder type falls back to the pictures directory.
        String type = settings.store.getString("FolderType", "TYPE_DIRECTORY_PICTURES");
        switch (type) {
            case "TYPE_DIRECTORY_DCIM":
                return ScreenshotSettings.dcimDir;
            case "TYPE_DIRECTORY_ROOT":
                return ScreenshotSettings.rootDir;
            case "TYPE_DIRECTORY_CUSTOM":
                // A custom type with no stored path also falls back to the pictures directory.
                return settings.store.getString("CustomPath", ScreenshotSettings.picturesDir);
            default:
                return ScreenshotSettings.picturesDir;
        }
    }

    public static String getScreenshotDir() {
        return getSaveFolder();
    }

    /** Pins a home-screen shortcut that runs the item; without pin support the service tries. */
    public static void createPinnedShortcut(AppCompatActivity activity, String label, Icon icon, ButtonItem item) {
        ShortcutManager manager = activity.getSystemService(ShortcutManager.class);
        // Without a ShortcutManager or pin support, the label, icon and item go to
        // ServiceForegroundAction instead.
        if (manager == null || !manager.isRequestPinShortcutSupported()) {
            ServiceForegroundAction.startShortcutService(label, icon, item);
            return;
        }
        long key = AppFeatureSettings.getInstance().nextQuickMenuKey();
        // The id comes from the current time in seconds, and the launch intent uses code 2008 with
        // a fresh quick-menu key.
        ShortcutInfo info = new ShortcutInfo.Builder(activity, "buttonmaster" + (System.currentTimeMillis() / 1000))
                .setIcon(icon)
                .setShortLabel(label)
                .setIntent(ActivityPerformActionHelper.createActionIntent(2008, key, activity, item, label))
                .build();
        // No callback is passed, so the app is not told whether the user placed the shortcut.
        manager.requestPinShortcut(info, null);
    }

    /** The CREATE_SHORTCUT result for a launcher shortcut to intent, or null when not supported. */
    public static Intent createShortcutResultIntent(Context context, String label, Icon icon, Intent intent) {
        ShortcutManager manager = context.getSystemService(ShortcutManager.class);
        if (manager == null) {
            return null;
        }
        // Millisecond time gives each result intent its own shortcut id.
        ShortcutInfo info = new ShortcutInfo.Builder(context, "buttonmaster" + System.currentTimeMillis())
                .setIcon(icon)
                .setShortLabel(label)
                .setIntent(intent)
                .build();
        return manager.createShortcutResultIntent(info);
    }

    // ---- vibration ----

    /** Level 0 to 15: one pulse of 20 to 170 ms, as {wait, on, off, on}. */
    public static long[] getVibratePattern(int level) {
        // Only the second entry varies: level 0 gives 20 ms, level 3 gives 50 ms and level 15
        // gives 170 ms; the zeros add no pause or second pulse.
        return new long[]{0L, 20L + 10L * level, 0L, 0L};
    }

    public static long[] vibrationPattern(int level) {
        return getVibratePattern(level);
    }

    // ---- ads ----

    /** The banner request of the screens that show ads: one phone/tablet banner, reloaded on resume. */
    public static AdConfig buildAdRequest() {
        AdConfig config = new AdConfig(BANNER_PLACEMENT, 1, 1L);
        // With autoRefresh on, AdManager does not load in its constructor; the banner loads when
        // message 0 arrives on resume.
        config.autoRefresh = true;
        return config;
    }

    public static AdConfig buildAdConfig() {
        return buildAdRequest();
    }
}
