/*
 * Models one configurable button: what it runs (nothing, an app, a built-in action numbered by
 * customId, an app shortcut or a folder of buttons), how it is named and drawn, and how it is run.
 * Items are made through the nested Builder or the static factories, restored from JSON by Gson
 * through the SerializedName keys, or passed between components as a Parcelable whose write order
 * and read order must match. performAction is the central dispatcher: for built-in actions it
 * switches on customId and then closes the calling menu through finishMenu. The static helpers for
 * toggle state, dialogs, volume and menu closing serve performAction and menu code, and shared
 * state lives in the settings singletons and ButtonMasterUtils.appContext.
 */
package com.obvania.buttonmaster.item;


import com.obvania.buttonmaster.R;
import app.analytics.Analytics;
import app.notice.ButtonMasterUtils;
import com.obvania.buttonmaster.service.ServiceProximitySensor;
import logging.Logger;
import app.net.weather.NetworkChangeReceiver;
import app.permission.PermissionHelper;
import shortcut.ItemRefreshListenerAlt;
import shortcut.ItemRefreshListener;
import shortcut.DismissChainListener;
import shortcut.ShortcutBuilder;
import shortcut.VolumeRaiseRunnable;
import shortcut.VolumeLowerRunnable;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.annotations.SerializedName;
import com.obvania.base.icon.ButtonIcon;
import com.obvania.buttonmaster.help.MyWorkMgr;
import com.obvania.buttonmaster.screenrecorder.ActivityRecordScreen;
import com.obvania.buttonmaster.screenrecorder.ScreenRecorderConfig;
import com.obvania.buttonmaster.screenshot.ActivityScreenshot;
import com.obvania.buttonmaster.service.ServiceAppAccessibility;
import com.obvania.buttonmaster.service.ServiceFloatingBall;
import com.obvania.buttonmaster.service.ServiceLockTouchScreen;
import com.obvania.buttonmaster.ui.ActivityCustomWebPage;
import com.obvania.buttonmaster.ui.ActivityFlashLight;
import com.obvania.buttonmaster.ui.ActivityMediaBrowser;
import com.obvania.buttonmaster.ui.ActivityMenu;
import com.obvania.buttonmaster.ui.ActivityPerformActionHelper;

import app.backup.ButtonIconCache;
import app.backup.PermissionRequester;
import app.backup.QuickMenu;

import app.dialog.AlertDialogFragment;
import app.dialog.BrightnessDialogFragment;
import app.dialog.VolumeDialog;

import app.settings.AppFeatureSettings;
import app.settings.AppSettings;
import app.settings.AppShortcutsSettings;
import app.settings.FloatingBtnSettings;
import app.settings.LockTouchScreenSettingMgr;
import app.settings.RecordScreenSettings;
import app.settings.ScreenshotSettings;

import java.io.FileNotFoundException;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Action types: 0 empty, 1 app package, 2 custom action, 3 app shortcut, 4 folder.
 */
public class ButtonItem implements Parcelable {

    /**
     * Parcelable factory the platform calls when it unpacks a ButtonItem. Every item read from a
     * Parcel goes through the Parcel constructor at the end of the class, so the field order used
     * there is the one fixed by writeToParcel.
     */
    public static final Creator<ButtonItem> CREATOR = new Creator<ButtonItem>() {
        @Override
        public ButtonItem createFromParcel(Parcel in) {
            return new ButtonItem(in);
        }

        @Override
        public ButtonItem[] newArray(int size) {
            return new ButtonItem[size];
        }
    };

    /**
     * Gson writes each field under its value key and, when reading, also accepts the one-letter
     * alternate key, so JSON stored under either spelling restores into the same field. Renaming a
     * value key without keeping the old name as an alternate would make stored data load as
     * defaults.
     */
    @SerializedName(alternate = "a", value = "position")
    private int position;
    
    @SerializedName(alternate = "c", value = "actionType")
    private int actionType;
    
    @SerializedName(alternate = "d", value = "buttonDisplayPlace")
    private int buttonDisplayPlace;

    /**
     * For built-in actions (type 2) this number picks the branch in every switch of the class, and
     * both -1 and 0 count as empty in isEmpty. For app shortcuts (type 3) it is the id passed to
     * AppShortcutsSettings.getShortcut; createButton treats any value above 1000 as such an id.
     */
    @SerializedName(alternate = "e", value = "customId")
    private int customId;
    
    /**
     * Stored label. For app items getDefaultName fills it on first use from the package manager
     * and keeps the result; createButton sets it from the shortcut label for shortcut items.
     * getAppLabel returns it directly for apps.
     */
    @SerializedName(alternate = "f", value = "name")
    private String name;

    /**
     * User-chosen label. When non-null, even if empty, it wins over the computed default in
     * getDisplayName, and for action 31 it also takes the place of actName in getEffectiveActName.
     */
    @SerializedName(alternate = "g", value = "customName")
    private String customName;
    
    /**
     * Package of the app to start for type 1 items. Action 31 reuses it for the encoded web
     * address, which performAction decodes before opening, and action 29 passes it unchanged to
     * the account sync work.
     */
    @SerializedName(alternate = "h", value = "packageName")
    private String packageName;
    
    /**
     * Activity class inside packageName for app items; when empty, the package launch intent,
     * application icon and application label are used instead. Action 31 keeps its page title
     * here, as setLabel shows.
     */
    @SerializedName(alternate = "i", value = "actName")
    private String actName;

    /**
     * Extra numeric argument. For folders (type 4) it holds the folder id that performAction
     * passes to the menu; 0 means no folder, and performAction then returns at once without
     * closing any menu.
     */
    @SerializedName(alternate = "j", value = "argLong")
    private long argLong;
    
    /**
     * Content URI of a shortcut icon. loadIcon2 opens it through the content resolver for type 3
     * items; createButton fills it from the stored shortcut, and the Builder's shortcutIconUri
     * overrides it when set.
     */
    @SerializedName(alternate = "k", value = "iconResourceUri")
    private Uri iconResourceUri;

    @SerializedName(alternate = "l", value = "myIconResourceUri")
    private Uri myIconResourceUri;

    @SerializedName(alternate = "m", value = "appShortcutChooser")
    private boolean appShortcutChooser;

    /**
     * Public and without a SerializedName; writeToParcel and clone copy it like the other fields.
     * Nothing sets it for the JSON store, and Gson cannot describe an Intent: it stays out of JSON.
     */
    public Intent intent;

    /**
     * Optional user icon. The Builder constructor always leaves it null; loadCustomIcon creates a
     * default one from ButtonIconCache on request, and it travels through parcels as a nested
     * Parcelable.
     */
    @SerializedName(alternate = "o", value = "customIcon")
    private ButtonIcon customIcon;

    /**
     * Tint colour, white by default in both constructors. It is only used when iconColorEnabled is
     * set, which needsRenderedIcon reports to callers.
     */
    @SerializedName(alternate = "p", value = "iconColor")
    private int iconColor;

    @SerializedName(alternate = "q", value = "iconColorEnabled")
    private boolean iconColorEnabled;

    /**
     * Shortcut description handed in by createButton. performAction does not read it; it fetches
     * the shortcut again by customId, so a launch always uses the shortcut as currently stored in
     * AppShortcutsSettings.
     */
    @SerializedName(alternate = "r", value = "appShortcutInfo")
    private ShortcutBuilder appShortcutInfo;

    /**
     * Identity of the item: Builder.setPositionAndId makes it the current time in milliseconds
     * plus the position, and clone gives each copy a fresh current time, so a copy gets an id of
     * its own rather than its source's.
     */
    @SerializedName(alternate = "b", value = "id")
    private long id;
    
    /**
     * Not serialized.
     */
    public transient Drawable icon;
    

    /**
     * Copies every Builder field and then applies fixed defaults: white tint with tinting off and
     * no custom icon. The two override fields are applied last, so with name "A" and appName "B"
     * the item stores "B", and a non-null shortcutIconUri likewise replaces iconResourceUri.
     */
    public ButtonItem(Builder builder) {
        this.id = builder.id;
        this.position = builder.position;
        this.actionType = builder.actionType;
        this.customId = builder.customId;
        this.iconColor = Color.WHITE;
        this.iconColorEnabled = false;
        this.appShortcutInfo = builder.appShortcutInfo;
        this.name = builder.name;
        this.customName = builder.customName;
        this.iconResourceUri = builder.iconResourceUri;
        this.myIconResourceUri = builder.myIconResourceUri;
        this.customIcon = null;
        this.icon = builder.icon;
        this.packageName = builder.packageName;
        this.actName = builder.actName;
        this.argLong = builder.argLong;
        this.appShortcutChooser = builder.appShortcutChooser;
        this.buttonDisplayPlace = builder.buttonDisplayPlace;
        if (builder.appName != null) {
            this.name = builder.appName;
        }
        if (builder.shortcutIconUri != null) {
            this.iconResourceUri = builder.shortcutIconUri;
        }
    }

    /**
     * Creates a custom action button, or an app shortcut button when customId is above 1000.
     *
     * @param buttonDisplayPlace the place where the button is displayed
     * @param position The position of the button item in a list of buttons.
     * @param customId The custom action id or the app shortcut id.
     * @return Returns a new instance of a ButtonItem created using the specified builder.
     */
    public static ButtonItem createButton(int buttonDisplayPlace, int position, int customId) {
        // Both branches build through the Builder, so every created button gets the same position
        // and time-based id rule; only the action type and the filled fields differ.
        ButtonItem item;
        String name;
        Uri iconUri;
        // Ids above 1000 are app shortcuts: 1001 becomes a type 3 item looked up in
        // AppShortcutsSettings, while 1000 and anything below, such as 17, becomes a type 2
        // built-in action whose name and icon are derived later from the id.
        if (customId > 1000) {
            ShortcutBuilder shortcutInfo = AppShortcutsSettings.getInstance().getShortcut(customId);
            // A missing shortcut, or one whose label is empty, falls back to the default label, so
            // the item is still created; with no shortcut the icon URI stays null and loadIcon2
            // later falls back to the default app icon.
            if (shortcutInfo != null && !TextUtils.isEmpty(shortcutInfo.getLabel())) {
                name = shortcutInfo.getLabel();
            } else {
                name = ButtonMasterUtils.getDefaultLabel();
            }
            iconUri = null;
            if (shortcutInfo != null) {
                iconUri = shortcutInfo.getIconUri();
            }
            // setPositionAndId sets the id to the current time plus position, so two buttons built
            // in the same millisecond at the same position receive the same id.
            ButtonItem.Builder builder = new ButtonItem.Builder(buttonDisplayPlace);
            builder.setPositionAndId(position);
            builder.actionType = 3;
            builder.customId = customId;
            builder.appShortcutInfo = shortcutInfo;
            builder.name = name;
            builder.iconResourceUri = iconUri;
            item = new ButtonItem(builder);
        } else {
            ButtonItem.Builder builder = new ButtonItem.Builder(buttonDisplayPlace);
            builder.setPositionAndId(position);
            // Built-in actions carry no name or icon of their own; getDefaultName and loadIcon2
            // derive both from customId every time they are asked.
            builder.actionType = 2;
            builder.customId = customId;
            item = new ButtonItem(builder);
        }
        return item;
    }

    /**
     * Determines if the toggle button is currently on.
     *
     * @param context The context in which the method is called.
     * @param buttonItem The button item to be checked.
     * @return True if the toggle button is currently on, false otherwise.
     */
    public static boolean isToggleOn(Context context, ButtonItem buttonItem) {
        // A null context reports the toggle as off instead of throwing, so menus may ask before
        // they have a context.
        if (context == null) {
            return false;
        }
        // System services below are then fetched from the application context when one exists, not
        // from an Activity or Service that may be about to close.
        if (context.getApplicationContext() != null) {
            context = context.getApplicationContext();
        }
        // Only built-in actions have an on/off state; app, shortcut, folder and empty items always
        // report off.
        if (buttonItem.getActionType() != 2) {
            return false;
        }
        // Each case reads live system or app state. A case that cannot read its setting breaks out
        // of the switch and reports off at the end, so off is also the answer for every id without
        // a case.
        switch (buttonItem.getCustomId()) {
            case 20: // NFC
                try {
                    // NfcAdapter.getDefaultAdapter returns null on devices without NFC; the
                    // resulting exception is caught along with any other and reported as off.
                    return NfcAdapter.getDefaultAdapter(context).isEnabled();
                } catch (Exception e) {
                    return false;
                }
            case 2: // auto rotate
                try {
                    // ACCELEROMETER_ROTATION equal to 1 means auto-rotate is on; a missing setting
                    // breaks out and reports off.
                    return Settings.System.getInt(context.getContentResolver(),
                            Settings.System.ACCELEROMETER_ROTATION) == 1;
                } catch (Settings.SettingNotFoundException ignored) {
                }
                break;
            case 3: // GPS
                // From API 28 the NETWORK_PROVIDER state is read from LocationManager, and a
                // SecurityException or a missing manager counts as off. Older releases read the
                // LOCATION_PROVIDERS_ALLOWED string and look for the GPS provider name in it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    try {
                        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                        if (locationManager != null) {
                            return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                        }
                    } catch (SecurityException ignored) {
                    }
                    return false;
                } else {
                    String providers = Settings.System.getString(context.getContentResolver(),
                            Settings.System.LOCATION_PROVIDERS_ALLOWED);
                    // A null or empty provider string counts as off before contains is reached, so
                    // the contains call never sees null.
                    return !TextUtils.isEmpty(providers) && providers.contains(LocationManager.GPS_PROVIDER);
                }
            case 4: // airplane mode
                try {
                    // Airplane mode is a global setting, hence Settings.Global rather than
                    // Settings.System; 1 means on and a missing setting reports off.
                    return Settings.Global.getInt(context.getContentResolver(),
                            Settings.Global.AIRPLANE_MODE_ON) == 1;
                } catch (Settings.SettingNotFoundException ignored) {
                }
                break;
            case 5: // mobile data
                // This case takes the connectivity service from ButtonMasterUtils.appContext
                // rather than the context passed in; a missing service breaks out and reports off.
                ConnectivityManager connectivityManager = (ConnectivityManager) ButtonMasterUtils.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager != null) {
                    try {
                        // Reflection looks up getMobileDataEnabled on the manager's runtime class
                        // and calls it. If any step fails the message is logged and the code falls
                        // back to scanning the device's networks instead.
                        Class<?> cmClass = Class.forName(connectivityManager.getClass().getName());
                        Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
                        method.setAccessible(true);
                        return (Boolean) method.invoke(connectivityManager);
                    } catch (Exception e) {
                        Logger.log("l", e.getMessage());
                        // Fallback scan: the first network whose type is mobile and whose state is
                        // CONNECTED reports on; if none matches the switch breaks and the method
                        // reports off.
                        Network[] networks = connectivityManager.getAllNetworks();
                        for (Network network : networks) {
                            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
                            if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE
                                    && networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                                return true;
                            }
                        }
                    }
                }
                break;
            case 6: // WiFi
                try {
                    // Reads the wifi_on system value: 1 or 2 count as on, 0 or 3 as off, and any
                    // other value or a missing setting ends in the shared off result.
                    int state = Settings.System.getInt(context.getContentResolver(), "wifi_on");
                    if (state == 0 || state == 3) {
                        return false;
                    }
                    if (state == 1 || state == 2) {
                        return true;
                    }
                } catch (Settings.SettingNotFoundException e) {
                    break;
                }
                break;
            case 7: // Bluetooth
                try {
                    // bluetooth_on equal to 1 means on; any other value is off, and a missing
                    // setting breaks to the shared off result.
                    return Settings.System.getInt(context.getContentResolver(),
                            "bluetooth_on") == 1;
                } catch (Settings.SettingNotFoundException e) {
                    break;
                }
            case 46: // do not disturb
                // Silent ringer mode is this toggle's on state; a missing audio service reports
                // off directly.
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                if (audioManager == null) {
                    return false;
                }
                if (AudioManager.RINGER_MODE_SILENT == audioManager.getRingerMode()) {
                    return true;
                }
                break;
            case 47: // do not disturb (vibrate)
                // Reuses the audioManager variable declared in the case above, since all cases
                // share one switch scope; here vibrate ringer mode is the on state.
                audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                if (audioManager == null) {
                    return false;
                }
                if (AudioManager.RINGER_MODE_VIBRATE == audioManager.getRingerMode()) {
                    return true;
                }
                break;
            case 22: // keep screen on
                // Keep screen on, the two air gesture toggles and flip cover report the app's own
                // stored flags rather than any system setting.
                return ButtonMasterUtils.isKeepScreenOnActive();
            case 23: // gesture lock
                return AppSettings.getInstance().isAirGestureLockEnabled();
            case 24: // gesture wake up
                return AppSettings.getInstance().isAirGestureEnabled();
            case 25: // flip cover
                return AppSettings.getInstance().isFlipCoverEnabled();
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 53: // floating button actions
                // All six floating button actions share one state: on only when the feature is
                // enabled, the floating ball service is running and the button is not set to hide
                // into the notification.
                return AppSettings.getInstance().isFloatingBallEnabled() && ServiceFloatingBall.isServiceRunning() && !FloatingBtnSettings.getInstance().isHideToNotification();
            default:
                break;
        }
        return false;
    }

    /**
     * Toggles the screen off timeout and updates the system settings accordingly.
     *
     * @param context The context in which the operation is performed.
     * @param newValue True to keep the screen on, false to restore the saved timeout.
     * @param dismissMenu True to dismiss the menu after the operation, false otherwise.
     */
    public static void toggleScreenOffTimeout(Context context, boolean newValue, boolean dismissMenu) {
        // Nothing happens for a null context: no permission request and no menu closing.
        if (context == null) {
            return;
        }
        // Writing SCREEN_OFF_TIMEOUT needs the write-settings permission. Without it the user is
        // sent to grant it and no setting changes in this call.
        if (!PermissionHelper.checkWriteSettingsPermission(context)) {
            ButtonMasterUtils.requestWriteSettings(context);
            // From ActivityMenu the menu is kept open by clearing shouldFinish, so it is still
            // there when the user comes back from granting the permission; other callers close the
            // menu only when dismissMenu asks.
            if (context instanceof ActivityMenu) {
                ((ActivityMenu) context).shouldFinish = false;
            } else {
                if (dismissMenu) {
                    finishMenu(context);
                }
            }

        } else {
            try {
                if (newValue) {
                    // The current timeout is read before it is overwritten, so the value to
                    // restore later is captured; reading after the write would save the keep-on
                    // value instead.
                    int originValue = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
                    // Keeping the screen on is done by writing a very large timeout into the
                    // system setting, not by holding a wake lock, so the state outlives the app's
                    // processes.
                    Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 1296000000);
                    AppFeatureSettings featureSettings = AppFeatureSettings.getInstance();
                    int finalValue;
                    // a saved timeout above one hour is replaced by one minute
                    if (originValue > 3600000) {
                        // Example: a saved 7200000 ms is stored as 60000 ms, while 30000 ms is
                        // stored unchanged.
                        originValue = 60000;
                    }
                    finalValue = originValue;
                    // Stored in the feature settings under SystemDefaultScreenOffTimeout, the same
                    // key the restore branch reads back.
                    featureSettings.store.putInt(finalValue, "SystemDefaultScreenOffTimeout");
                    ButtonMasterUtils.showKeepScreenOnNotification();
                    ButtonMasterUtils.showShortToast(context, context.getString(R.string.msg_turned_on, context.getString(R.string.action_keep_screen_on)));
                } else {
                    //restore
                    int originValue = AppFeatureSettings.getInstance().store.getInt("SystemDefaultScreenOffTimeout", -1);
                    // -1 is the read default and means nothing was saved; in that case 15000 ms is
                    // written instead of a stored value.
                    if (originValue != -1) {
                        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, originValue);
                    } else {
                        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 15000);
                    }
                    // Removes the keep-screen-on notification, whose id is the string resource id
                    // alert_turn_off_keep_screen_on.
                    NotificationManagerCompat.from(context).cancel(R.string.alert_turn_off_keep_screen_on);
                    ButtonMasterUtils.showShortToast(context, context.getString(R.string.msg_turned_off, context.getString(R.string.action_keep_screen_on)));
                }
            } catch (Exception ex) {
                // Any failure while reading or writing the setting is only logged; the
                // notification refresh and menu closing below still run.
                Logger.log("ButtonItem", ex.getMessage());
            }

            // Refreshes the foreground notification after either branch and after a caught
            // failure, then closes the menu if asked.
            ButtonMasterUtils.updateForegroundNotification(ButtonMasterUtils.appContext, true, false, true);
            if (dismissMenu) {
                finishMenu(context);
            }

        }
    }

    /**
     * Shows the system volume panel: ADJUST_SAME with FLAG_SHOW_UI leaves the level unchanged and
     * only displays the UI; 100 ms later a VolumeLowerRunnable with argument 0 runs on the same
     * handler.
     */
    public static void showMediaVolumeUi() {
        Context context = ButtonMasterUtils.appContext;
        try {
            final AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            am.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
            // new Handler() binds to the calling thread's Looper, so these volume helpers must be
            // called on a thread that has one, such as the main thread.
            new Handler().postDelayed(new VolumeLowerRunnable(am, context, 0), 100);
        } catch (SecurityException e) {
            Logger.log("ButtonItem", e.getMessage());
        }
    }

    /**
     * Same panel step as showMediaVolumeUi, on STREAM_MUSIC as well; here the delayed step is a
     * VolumeRaiseRunnable with argument 2.
     */
    public static void showRingerVolumeUi() {
        Context context = ButtonMasterUtils.appContext;
        try {
            final AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            am.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
            new Handler().postDelayed(new VolumeRaiseRunnable(am, context, 2), 100);
        } catch (SecurityException e) {
            Logger.log("ButtonItem", e.getMessage());
        }
    }

    /**
     * Same panel step again; the delayed step is a VolumeRaiseRunnable with argument 1. A
     * SecurityException from the audio service is only logged.
     */
    public static void showNotificationVolumeUi() {
        Context context = ButtonMasterUtils.appContext;
        try {
            final AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            am.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
            new Handler().postDelayed(new VolumeRaiseRunnable(am, context, 1), 100);
        } catch (SecurityException e) {
            Logger.log("ButtonItem", e.getMessage());
        }

    }

    /**
     * adjustSuggestedStreamVolume with USE_DEFAULT_STREAM_TYPE lets the system choose which
     * stream's panel to show, without changing any level; 100 ms later a VolumeRaiseRunnable with
     * argument 0 runs.
     */
    public static void suggestVolumeUp() {
        Context context = ButtonMasterUtils.appContext;
        try {
            final AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            am.adjustSuggestedStreamVolume(AudioManager.ADJUST_SAME, AudioManager.USE_DEFAULT_STREAM_TYPE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
            new android.os.Handler().postDelayed(new VolumeRaiseRunnable(am, context, 0), 100);
        } catch (SecurityException e) {
            Logger.log("ButtonItem", e.getMessage());
        }
    }

    /**
     * Same suggested-stream panel as suggestVolumeUp; the delayed step is a VolumeLowerRunnable
     * with argument 1.
     */
    public static void suggestVolumeDown() {
        Context context = ButtonMasterUtils.appContext;
        try {
            final AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            am.adjustSuggestedStreamVolume(AudioManager.ADJUST_SAME, AudioManager.USE_DEFAULT_STREAM_TYPE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
            new android.os.Handler().postDelayed(new VolumeLowerRunnable(am, context, 1), 100);
        } catch (SecurityException e) {
            Logger.log("ButtonItem", e.getMessage());
        }
    }

    /**
     * Same suggested-stream panel as suggestVolumeUp; the delayed step is a VolumeLowerRunnable
     * with argument 2.
     */
    public static void suggestVolumeMute() {
        Context context = ButtonMasterUtils.appContext;
        try {
            final AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            am.adjustSuggestedStreamVolume(AudioManager.ADJUST_SAME, AudioManager.USE_DEFAULT_STREAM_TYPE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
            new android.os.Handler().postDelayed(new VolumeLowerRunnable(am, context, 2), 100);
        } catch (SecurityException e) {
            Logger.log("ButtonItem", e.getMessage());
        }
    }

    /**
     * Sends one complete media button press, a down event followed by an up event with the same
     * key code, through AudioManager to the active media session. A missing audio service makes it
     * do nothing.
     */
    public static void dispatchMediaKey(int keyCode) {

        Context context = ButtonMasterUtils.appContext;
        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (manager == null) {
            return;
        }
        manager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        manager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /**
     * Shows a brightness dialog if the appropriate permissions are granted.
     *
     * @param context       the context to show the dialog in
     * @param dismissMenu   whether to dismiss the menu after the dialog is shown or not
     */
    public static void showBrightnessDialog(Context context, boolean dismissMenu) {
        // A null context returns without any permission request or dialog.
        if (context == null) {
            return;
        }
        // Same permission gate as toggleScreenOffTimeout, since the dialog changes brightness
        // settings; ActivityMenu stays open while the user grants access.
        if (!PermissionHelper.checkWriteSettingsPermission(context)) {
            ButtonMasterUtils.requestWriteSettings(context);
            if (context instanceof ActivityMenu) {
                ((ActivityMenu) context).shouldFinish = false;
            } else {
                if (dismissMenu) {
                    finishMenu(context);
                }
            }
        } else {
            // An activity hosts the dialog fragment itself; when it is ActivityMenu, its quick
            // menu is hidden first. Contexts that are neither an activity nor a Service get
            // nothing.
            if (context instanceof FragmentActivity) {
                FragmentActivity activity = (FragmentActivity) context;
                if (activity instanceof ActivityMenu) {
                    QuickMenu menu = ((ActivityMenu) activity).menu;
                    if (menu != null) menu.hide();
                }
                BrightnessDialogFragment fragment = new BrightnessDialogFragment();
                fragment.titleRes = R.string.screen_brightness;
                // Both the dismiss listener and the positive listener receive the activity and
                // dismissMenu, so closing the dialog either way can close the menu when asked.
                fragment.dismissListener = new ItemRefreshListenerAlt(activity, dismissMenu);
                fragment.positiveListener = new ItemRefreshListener(activity, dismissMenu);
                fragment.positiveTextRes = R.string.done;
                fragment.show(activity.getSupportFragmentManager(), "DialogFragmentScreenBrightness");
            } else if (context instanceof Service) {
                // A Service cannot show a fragment, so it starts ActivityPerformActionHelper with
                // the showScreenBrightnessControlDlg extra; showFloatingButtonWhenClose carries
                // whether the caller was the floating ball service.
                Service service = (Service) context;
                boolean fromFloatingBall = service instanceof ServiceFloatingBall;
                Intent intent = new Intent(service, ActivityPerformActionHelper.class);
                intent.putExtra("showScreenBrightnessControlDlg", true);
                intent.putExtra("showFloatingButtonWhenClose", fromFloatingBall);
                // NEW_TASK is required when starting an activity from a Service context; CLEAR_TOP
                // reuses an existing helper activity in that task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ButtonMasterUtils.startActivityOrFallback(service, intent,
                        ActivityPerformActionHelper.REQUEST_CODE, null);
                if (dismissMenu) {
                    finishMenu(service);
                }
            }
        }
    }

    /**
     * Shows a dialog to indicate that a feature is not supported.
     * @param context the context to use for displaying the dialog.
     * @param dismissMenu whether to dismiss the current menu after displaying the dialog.
     */
    public static void showUnsupportedFeatureDialog(Context context, boolean dismissMenu) {
        // An activity gets an alert dialog whose OK button runs DismissChainListener with
        // dismissMenu. A Service only gets a long toast, and dismissMenu is not used there. Any
        // other context shows nothing.
        if (context instanceof FragmentActivity) {
            FragmentActivity activity = (FragmentActivity) context;
            if (activity != null) {
                AlertDialogFragment dialogFragment = AlertDialogFragment.newInstance(false);
                dialogFragment.messageRes = R.string.msg_feature_not_supported;
                dialogFragment.positiveListener = new DismissChainListener(dialogFragment, dismissMenu, activity);
                dialogFragment.positiveTextRes = android.R.string.ok;
                dialogFragment.show(activity.getSupportFragmentManager(), "not support feature");
            }
        } else if (context instanceof Service) {
            Service service = (Service) context;
            ButtonMasterUtils.showLongToast(service, service.getString(R.string.msg_feature_not_supported));
        }
    }


    /**
     * Shows a volume dialog if the context is a FragmentActivity or a Service.
     * @param context the context in which the dialog is shown
     * @param dismissMenu whether to dismiss the menu after showing the dialog
     */
    public static void showVolumeDialog(Context context, boolean dismissMenu) {
        // Mirrors showBrightnessDialog without the permission gate: an activity shows
        // VolumeDialog, with the quick menu of ActivityMenu hidden first, and other non-Service
        // contexts get nothing.
        if (context instanceof FragmentActivity) {
            FragmentActivity activity = (FragmentActivity) context;
            if (activity != null) {
                if (activity instanceof ActivityMenu) {
                    QuickMenu menu = ((ActivityMenu) activity).menu;
                    if (menu != null) menu.hide();
                }
                VolumeDialog fragment = new VolumeDialog();
                fragment.listener = new ItemRefreshListener(activity, dismissMenu);
                fragment.positiveListener = new ItemRefreshListenerAlt(activity, dismissMenu);
                fragment.positiveTextRes = R.string.done;
                fragment.titleRes = R.string.volume;
                fragment.show(activity.getSupportFragmentManager(), "DialogFragmentVolumeControl");
            }
        } else if (context instanceof Service) {
            // The Service path starts ActivityPerformActionHelper with the showVolumeControlDlg
            // extra and closes the menu only when dismissMenu is set.
            Service service = (Service) context;
            boolean fromFloatingBall = service instanceof ServiceFloatingBall;
            if (service != null) {
                Intent intent = new Intent(service, ActivityPerformActionHelper.class);
                intent.putExtra("showVolumeControlDlg", true);
                intent.putExtra("showFloatingButtonWhenClose", fromFloatingBall);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ButtonMasterUtils.startActivityOrFallback(service, intent,
                        ActivityPerformActionHelper.REQUEST_CODE, null);
            }
            if (dismissMenu) {
                finishMenu(service);
            }
        }
    }

    /**
     * Finishes the menu.
     *
     * @param context The context of the menu to be finished.
     */
    public static void finishMenu(Context context) {
        // The floating ball service closes its menus without animation; every other context asks
        // for the animated close.
        closeAllMenus(context, !(context instanceof ServiceFloatingBall));
    }

    /**
    * Closes all opened menus.
    *
    * @param context a Context object to use for the method.
    * @param withAnimation a boolean value indicating whether or not to use animation when closing the
    *            menus.
    */
    public static void closeAllMenus(final Context context, boolean withAnimation) {
        // Activities finish together with the activities below them in the task that share their
        // affinity, through finishAffinity, unless already finishing or destroyed; any exception
        // is swallowed.
        if (context instanceof Activity || context instanceof FragmentActivity) {
            try {
                final Activity activity = (Activity) context;
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                activity.finishAffinity();
            } catch (Exception ignored) {
            }
        } else if (context instanceof Service) {
            // Services close menus by sending an in-process LocalBroadcastManager broadcast whose
            // action picks the animated or the instant close. Other contexts, such as an
            // application context, close nothing.
            if (withAnimation) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.obvania.buttonmaster.MenuBuilder.action.CLOSE_ALL_MENU"));
            } else {
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.obvania.buttonmaster.MenuBuilder.action.CLOSE_ALL_MENU_NO_ANIMATION"));
            }
        }
    }

    /**
     *
     * @param packageName The package name of the app
     * @param buttonDisplayPlace The place where the button is displayed
     * @param activityName The activity name of the app
     * @return A button item that launches the app
     */
    public static ButtonItem createAppItem(String packageName, int buttonDisplayPlace, String activityName) {
        Drawable icon;
        // Loads the activity icon now, falling back to the default app icon when no activity name
        // is given or the lookup fails, so the item has a drawable before it is first shown.
        PackageManager mPackageManager = ButtonMasterUtils.appContext.getPackageManager();
        if (TextUtils.isEmpty(activityName)) {
            icon = ContextCompat.getDrawable(ButtonMasterUtils.appContext, R.drawable.ic_app_default);
        } else {
            try {
                icon = mPackageManager.getActivityInfo(new ComponentName(packageName, activityName), 0).loadIcon(mPackageManager);
            } catch (Exception ignored) {
                icon = ContextCompat.getDrawable(ButtonMasterUtils.appContext, R.drawable.ic_app_default);
            }
        }
        ButtonItem.Builder builder = new ButtonItem.Builder(buttonDisplayPlace);
        // Position -1 equals the Builder default; the id becomes the current time minus one, for
        // example 999 at time 1000.
        builder.setPositionAndId(-1);
        builder.actionType = 1;
        builder.packageName = packageName;
        builder.actName = activityName;
        builder.icon = icon;

        return new ButtonItem(builder);
    }

    /**
     *
     * @param buttonDisplayPlace The place where the button is displayed.
     * @param position The position of the button item in a list of buttons.
     * @return A new empty button item.
     */
    public static ButtonItem createEmptyItem(int buttonDisplayPlace, int position) {
        // An empty item keeps customId -1 from the Builder, and isEmpty reports true through
        // actionType 0 alone.
        ButtonItem.Builder builder = new ButtonItem.Builder(buttonDisplayPlace);
        builder.setPositionAndId(position);
        builder.actionType = 0;

        return new ButtonItem(builder);
    }

    /**
     *
     * @param forceRereading a boolean indicating whether to reload a cached app icon
     */
    public final Drawable loadIcon2(boolean forceRereading) {
        // Built-in actions get a fresh drawable picked by customId each call and never touch the
        // cached icon field; an id without a case falls out of the switch and returns whatever
        // icon holds.
        if (actionType == 2) {
            Context appContext = ButtonMasterUtils.appContext;
            switch (customId) {
                case -1:
                    return ContextCompat.getDrawable(appContext, R.drawable.ic_app_default);
                case 0:
                    return ContextCompat.getDrawable(appContext, R.drawable.ic_action_none);
                case 1:
                    return ContextCompat.getDrawable(appContext, R.drawable.ic_action_menu);
                case 2:
                    return ContextCompat.getDrawable(appContext, R.drawable.ic_action_auto_rotate);
                case 3:
                    return ContextCompat.getDrawable(appContext, R.drawable.ic_action_location);
                case 4:
                    return ContextCompat.getDrawable(appContext, R.drawable.ic_action_airplane_mode);
                case 5:
                    return ContextCompat.getDrawable(appContext, R.drawable.ic_action_mobile_data);
                case 6:
                    return ContextCompat.getDrawable(appContext, R.drawable.ic_action_wifi);
                case 7:
                    return ContextCompat.getDrawable(appContext, R.drawable.ic_action_bluetooth);
                case 8:
                    return ContextCompat.getDrawable(appContext, R.drawable.ic_photo_library);
                case 9:
                    return ContextCompat.getDrawable(appContext, R.drawable.ic_video_library);
                case 10:
                    return ContextCompat.getDrawable(appContext, R.drawable.ic_action_volume_up);
                case 11:
                    return ContextCompat.getDrawable(appContext, R.drawable.ic_action_flashlight);
                case 12:
                    return ContextCompat.getDrawable(appContext, R.drawable.ic_action_power_menu);
                case 13:
                    return ContextCompat.getDrawable(appContext, R.drawable.ic_action_home);
                case 14:
                    return ContextCompat.getDrawable(appContext, R.drawable.ic_action_back);
                case 15:
                    return ContextCompat.getDrawable(appContext, R.drawable.ic_action_recent_apps);
                case 16:
                    return ContextCompat.getDrawable(appContext, R.drawable.ic_pref_lock_screen);
                case 17:
                    return ContextCompat.getDrawable(appContext, R.drawable.ic_action_brightness);
                case 18:
                    return ContextCompat.getDrawable(appContext, R.drawable.ic_action_last_app);
                case 19:
                    return ContextCompat.getDrawable(appContext, R.drawable.ic_action_notifications);
                case 20:
                    return ContextCompat.getDrawable(appContext, R.drawable.ic_action_nfc);
                case 21:
                    return ContextCompat.getDrawable(appContext, R.drawable.ic_pref_lock_touch_screen);
                case 22:
                    return ContextCompat.getDrawable(appContext, R.drawable.ic_action_keep_screen_on);
                case 23:
                    return ContextCompat.getDrawable(appContext, R.drawable.ic_action_gesture_lock);
                case 24:
                    return ContextCompat.getDrawable(appContext, R.drawable.ic_action_gesture_wake);
                case 25:
                    return ContextCompat.getDrawable(appContext, R.drawable.ic_action_flip_cover);
                case 26:
                    return ContextCompat.getDrawable(appContext, R.drawable.ic_action_screenshots);
                case 27:
                    return ContextCompat.getDrawable(appContext, R.drawable.ic_action_recordings);
                case 28:
                    return ContextCompat.getDrawable(appContext, R.drawable.ic_action_phone);
                case 29:
                    return ContextCompat.getDrawable(appContext, R.drawable.ic_action_sync_account);
                case 30:
                    return ContextCompat.getDrawable(appContext, R.drawable.ic_action_split_screen);
                case 31:
                    return ContextCompat.getDrawable(appContext, R.drawable.ic_link);
                case 32:
                    return ContextCompat.getDrawable(appContext, R.drawable.ic_action_qr_scanner);
                case 33:
                    return ContextCompat.getDrawable(appContext, R.drawable.ic_action_screen_timeout);
                case 34:
                    return ContextCompat.getDrawable(appContext, R.drawable.ic_action_play_pause);
                case 35:
                    return ContextCompat.getDrawable(appContext, R.drawable.ic_action_next);
                case 36:
                    return ContextCompat.getDrawable(appContext, R.drawable.ic_action_previous);
                case 37:
                    return ContextCompat.getDrawable(appContext, R.drawable.ic_action_fast_forward);
                case 38:
                    return ContextCompat.getDrawable(appContext, R.drawable.ic_action_rewind);
                case 39:
                    return ContextCompat.getDrawable(appContext, R.drawable.ic_action_stop);
                case 40:
                    return ContextCompat.getDrawable(appContext, R.drawable.ic_action_media_volume_mute);
                case 41:
                    return ContextCompat.getDrawable(appContext, R.drawable.ic_action_media_volume_up);
                case 42:
                    return ContextCompat.getDrawable(appContext, R.drawable.ic_action_media_volume_down);
                case 43:
                    return ContextCompat.getDrawable(appContext, R.drawable.ic_action_volume_mute);
                case 44:
                    return ContextCompat.getDrawable(appContext, R.drawable.ic_action_volume_up);
                case 45:
                    return ContextCompat.getDrawable(appContext, R.drawable.ic_action_volume_down);
                case 46:
                    return ContextCompat.getDrawable(appContext, R.drawable.ic_action_dnd_silent);
                case 47:
                    return ContextCompat.getDrawable(appContext, R.drawable.ic_action_dnd_vibrate);
                case 48:
                case 49:
                case 50:
                case 51:
                case 52:
                case 53:
                    return ContextCompat.getDrawable(appContext, R.drawable.ic_action_floating_button);
                default:
                    break;
            }
        } else if (actionType == 1) {

            //try to load icon
            Drawable cached = icon;
            // App icons are cached in the transient icon field. forceRereading reloads even when a
            // cached drawable exists, and the reload replaces the cache.
            if (cached != null && !forceRereading) {
                return cached;
            }
            PackageManager packageManager = ButtonMasterUtils.appContext.getPackageManager();
            // Without an activity name the application icon is used. With one, the activity icon
            // is tried first, then the application icon, then the default drawable, and only the
            // last failure is logged.
            if (TextUtils.isEmpty(actName)) {
                try {
                    icon = packageManager.getApplicationInfo(packageName, 0).loadIcon(packageManager);
                } catch (Exception ex) {
                    icon = ContextCompat.getDrawable(ButtonMasterUtils.appContext, R.drawable.ic_app_default);
                    Logger.log("ButtonItem", ex.getMessage());
                }
            } else {
                try {
                    icon = packageManager.getActivityInfo(new ComponentName(packageName, actName), 0).loadIcon(packageManager);
                } catch (Exception e) {
                    //try load package icon
                    try {
                        icon = packageManager.getApplicationInfo(packageName, 0).loadIcon(packageManager);
                    } catch (Exception ex) {
                        icon = ContextCompat.getDrawable(ButtonMasterUtils.appContext, R.drawable.ic_app_default);
                        Logger.log("ButtonItem", ex.getMessage());
                    }
                }
            }
        } else if (actionType == 3) {
            // Shortcut icons are decoded from the content URI. A missing file is logged and leaves
            // icon as it was, so an earlier drawable survives; only a still-null icon becomes the
            // default app icon.
            if (iconResourceUri != null) {
                try {
                    icon = Drawable.createFromStream(ButtonMasterUtils.appContext.getContentResolver().openInputStream(iconResourceUri), iconResourceUri.toString());
                } catch (FileNotFoundException e) {
                    Logger.log("ButtonItem", e.getMessage());
                }
            }
            if (icon == null) {
                icon = ContextCompat.getDrawable(ButtonMasterUtils.appContext, R.drawable.ic_app_default);
            }
        } else if (actionType == 4) {
            // Folders always get the folder drawable, created fresh and not cached in icon.
            return ContextCompat.getDrawable(ButtonMasterUtils.appContext, R.drawable.ic_action_folder);
        }
        // Empty items and unknown types return the icon field as it stands, which may be null.
        return icon;
    }

    public final ArrayList<String> getTags() {
        // Builds a new list on each call with at most one tag key: one per built-in action, a
        // shared key for the six floating button actions and one for folders. Apps, shortcuts,
        // empty items and built-in ids -1 and 0 get an empty list.
        ArrayList<String> tag = new ArrayList<>();
        if (actionType == 2) {
            switch (customId) {
                case 1:
                    tag.add("tag_menu");
                    break;
                case 2:
                    tag.add("tag_auto_rotate");
                    break;
                case 3:
                    tag.add("tag_gps");
                    break;
                case 4:
                    tag.add("tag_airplane_mode");
                    break;
                case 5:
                    tag.add("tag_mobile_data");
                    break;
                case 6:
                    tag.add("tag_wifi");
                    break;
                case 7:
                    tag.add("tag_bluetooth");
                    break;
                case 8:
                    tag.add("tag_screen_capture");
                    break;
                case 9:
                    tag.add("tag_screen_record");
                    break;
                case 10:
                    tag.add("tag_volume");
                    break;
                case 11:
                    tag.add("tag_flashlight");
                    break;
                case 12:
                    tag.add("tag_power_menu");
                    break;
                case 13:
                    tag.add("tag_home");
                    break;
                case 14:
                    tag.add("tag_back");
                    break;
                case 15:
                    tag.add("tag_recent_apps");
                    break;
                case 16:
                    tag.add("tag_lock");
                    break;
                case 17:
                    tag.add("tag_screen_brightness");
                    break;
                case 18:
                    tag.add("tag_last_app");
                    break;
                case 19:
                    tag.add("tag_notification");
                    break;
                case 20:
                    tag.add("tag_nfc");
                    break;
                case 21:
                    tag.add("tag_lock_touch_screen");
                    break;
                case 22:
                    tag.add("tag_keep_screen_on");
                    break;
                case 23:
                    tag.add("tag_gesture_lock");
                    break;
                case 24:
                    tag.add("tag_gesture_wake_up");
                    break;
                case 25:
                    tag.add("tag_flip_cover");
                    break;
                case 26:
                    tag.add("tag_screenshot_list");
                    break;
                case 27:
                    tag.add("tag_recorded_video_list");
                    break;
                case 28:
                    tag.add("tag_phone");
                    break;
                case 29:
                    tag.add("tag_sync_account");
                    break;
                case 30:
                    tag.add("tag_split_screen");
                    break;
                case 31:
                    tag.add("tag_open_website");
                    break;
                case 32:
                    tag.add("tag_qr_scanner");
                    break;
                case 33:
                    tag.add("tag_screen_timeout");
                    break;
                case 34:
                    tag.add("tag_media_play_pause");
                    break;
                case 35:
                    tag.add("tag_media_next_track");
                    break;
                case 36:
                    tag.add("tag_media_previous_track");
                    break;
                case 37:
                    tag.add("tag_media_fast_forward");
                    break;
                case 38:
                    tag.add("tag_media_rewind");
                    break;
                case 39:
                    tag.add("tag_media_stop");
                    break;
                case 40:
                    tag.add("tag_media_volume_mute");
                    break;
                case 41:
                    tag.add("tag_media_volume_up");
                    break;
                case 42:
                    tag.add("tag_media_volume_down");
                    break;
                case 43:
                    tag.add("tag_volume_mute");
                    break;
                case 44:
                    tag.add("tag_system_volume_up");
                    break;
                case 45:
                    tag.add("tag_system_volume_down");
                    break;
                case 46:
                    tag.add("tag_do_not_disturb");
                    break;
                case 47:
                    tag.add("tag_do_not_disturb_vibrate");
                    break;
                case 48:
                case 49:
                case 50:
                case 51:
                case 52:
                case 53:
                    tag.add("tag_circle");
                    break;
                default:
                    break;
            }
        } else if (actionType == 4) {
            tag.add("tag_folder");
        }
        return tag;
    }

    /**
     * For the open website action a custom name takes the place of the activity name.
     */
    public final String getEffectiveActName() {
        // The check uses customId alone, not actionType. Example: customId 31 with customName set
        // returns customName; with customName null, or with any other id, actName is returned.
        if (customId == 31) {
            String customName = this.customName;
            if (customName != null) {
                return customName;
            }
        }
        return actName;
    }

    public final boolean isEmpty() {
        int actionType = this.actionType;
        // Empty means actionType 0, or a built-in action with customId -1 or 0; every other
        // combination, unknown types included, counts as non-empty.
        if (actionType == 0) {
            return true;
        }
        if (actionType == 2) {
            int customId = this.customId;
            if (customId == -1 || customId == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Performs the action assigned to the button item.
     */
    public final boolean performAction(Context context, int functionId, boolean dismissOnFinish, long menuId, String menuTitle,
                                 int dismissMenuFunctionId, int dismissMenuPage, String dismissedMenuTitle, long menuModifiedDate, int lineCount, int flatteningDestPageCount) {
        // The result is true only when the action itself switched a setting (auto-rotate with
        // permission, keep screen on, ringer modes 46 and 47). Every other path returns false,
        // successful launches included, and a null context does nothing.
        if (context == null) {
            return false;
        }

        // Each built-in case either returns early, having handled menu closing itself, or breaks
        // to the shared closing step after the switch.
        if (actionType == 2) {

            switch (customId) {
                case 1: // menu
                    // Opens a nested menu; from an activity the window transition is turned off.
                    // The break then reaches the shared step, which closes the calling menu when
                    // dismissOnFinish is set.
                    context.startActivity(ActivityMenu.createIntent(context, functionId, menuId, menuTitle));
                    if (context instanceof Activity) {
                        //NO Animation
                        ((Activity) context).overridePendingTransition(0, 0);
                    }

                    break;
                case 2: // auto rotate
                    try {
                        // Flips ACCELEROMETER_ROTATION: 0 becomes 1 and any other value becomes 0.
                        // The setting is read before the permission check, so a device without it
                        // goes to the unsupported dialog even without permission.
                        int mode = Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
                        if (mode == 0) {
                            mode = 1;
                        } else {
                            mode = 0;
                        }
                        if (PermissionHelper.checkWriteSettingsPermission(context)) {
                            Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, mode);
                            if (mode == 1) {
                                ButtonMasterUtils.showLongToast(context, context.getString(R.string.msg_turned_on, getDisplayName()));
                            } else {
                                ButtonMasterUtils.showLongToast(context, context.getString(R.string.msg_turned_off, getDisplayName()));
                            }
                            // ActivityMenu is not closed here even with dismissOnFinish; other
                            // callers close their menu when asked.
                            if (!(context instanceof ActivityMenu) && dismissOnFinish) {
                                finishMenu(context);
                            }
                            return true;
                        }
                        // Without write-settings access the user is sent to grant it; ActivityMenu
                        // cancels its finish-on-pause so it is not finished while the settings
                        // screen is in front.
                        ButtonMasterUtils.requestWriteSettings(context);
                        if (context instanceof ActivityMenu) {
                            ((ActivityMenu) context).cancelFinishOnPause();
                        } else if (dismissOnFinish) {
                            // Dismiss the menu
                            finishMenu(context);
                        }
                        return false;
                    } catch (Settings.SettingNotFoundException ignored) {
                        showUnsupportedFeatureDialog(context, dismissOnFinish);
                        return false;
                    }

                case 3: // GPS
                    try {
                        // Location is not switched here; the location settings screen opens and
                        // the menu closes when asked, or the unsupported dialog appears when no
                        // activity handles the intent.
                        Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                        if (dismissOnFinish) {
                            finishMenu(context);
                        }
                    } catch (ActivityNotFoundException e) {
                        showUnsupportedFeatureDialog(context, dismissOnFinish);
                    }
                    return false;

                case 4: // airplane mode
                    try {
                        // Airplane mode opens its own settings screen, then the main settings
                        // screen when that is missing, and the unsupported dialog only when both
                        // fail.
                        Intent intent = new Intent("android.settings.AIRPLANE_MODE_SETTINGS");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                        if (dismissOnFinish) {
                            finishMenu(context);
                        }
                    } catch (ActivityNotFoundException ignored) {
                        try {
                            // If android.settings.AIRPLANE_MODE_SETTINGS was not found, then open the settings screen.
                            PermissionHelper.openSettings(context);
                            if (dismissOnFinish) {
                                finishMenu(context);
                            }
                        } catch (ActivityNotFoundException e) {
                            showUnsupportedFeatureDialog(context, dismissOnFinish);
                        }
                    }
                    return false;

                case 5: // mobile data
                    try {
                        Intent intent;
                        // API 29 and later open the internet connectivity panel; older releases
                        // open the data usage screen of the system settings app by explicit
                        // component. Either failure, a SecurityException included, falls back to
                        // the main settings screen.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            intent = new Intent("android.settings.panel.action.INTERNET_CONNECTIVITY");
                        } else {
                            intent = new Intent(Intent.ACTION_MAIN);
                            intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity"));
                        }
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                        // The break reaches the shared closing step, while the GPS and airplane
                        // cases close the menu themselves and return.
                        break;
                    } catch (ActivityNotFoundException | SecurityException ex) {
                        try {
                            PermissionHelper.openSettings(context);
                            break;
                        } catch (ActivityNotFoundException exx) {
                            showUnsupportedFeatureDialog(context, dismissOnFinish);
                            return false;
                        }
                    }

                case 6: { // WiFi
                    boolean panelOpened = false;
                    // API 29 and later try the Wi-Fi panel first; when it opens, the case ends at
                    // the panel check below and only the shared closing step follows.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        try {
                            Intent panelIntent = new Intent("android.settings.panel.action.WIFI");
                            panelIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(panelIntent);
                            panelOpened = true;
                        } catch (ActivityNotFoundException ignore) {
                            panelOpened = false;
                        }
                    }

                    if (!panelOpened) {
                        // Without the panel the current state is read from wifi_on; a missing
                        // setting is logged and treated as 0, which counts as off.
                        int originValue;
                        try {
                            originValue = Settings.System.getInt(context.getContentResolver(), "wifi_on");
                        } catch (Settings.SettingNotFoundException e) {
                            Logger.log("ButtonItem", e.getMessage());
                            originValue = 0;
                        }
                        boolean wasOn;
                        // Example: 2 gives wasOn true, 3 gives false, and 5 shows an
                        // unknown-status toast and counts as off, so Wi-Fi is then asked to turn
                        // on.
                        if (originValue != 0 && originValue != 3) {
                            if (originValue == 1 || originValue == 2) {
                                wasOn = true;
                            } else {
                                ButtonMasterUtils.showLongToast(context, "unknown WiFi status " + originValue);
                                wasOn = false;
                            }
                        } else {
                            wasOn = false;
                        }
                        try {
                            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                            if (wm != null) {
                                // Asks WifiManager for the opposite state; the toast names the
                                // intended new state even when no manager was found, and the
                                // manager's result is not checked.
                                wm.setWifiEnabled(!wasOn);
                            }
                            if (!wasOn) {
                                ButtonMasterUtils.showLongToast(context, context.getString(R.string.msg_turned_on, getDisplayName()));
                                break;
                            }
                            ButtonMasterUtils.showLongToast(context, context.getString(R.string.msg_turned_off, getDisplayName()));
                            break;
                        } catch (SecurityException e) {
                            // A SecurityException sends the user to grant write-settings access
                            // and keeps ActivityMenu open or closes other callers' menus, as in
                            // the auto-rotate case.
                            Logger.log("ButtonItem", e.getMessage());
                            ButtonMasterUtils.requestWriteSettings(context);
                            if (context instanceof ActivityMenu) {
                                ((ActivityMenu) context).cancelFinishOnPause();
                            } else if (dismissOnFinish) {
                                // Dismiss the menu
                                finishMenu(context);
                            }
                            return false;
                        } catch (NullPointerException e) {
                            // A NullPointerException falls back to the Wi-Fi settings screen, then
                            // the main settings screen, and the unsupported dialog only when both
                            // fail.
                            try {
                                Intent intent = new Intent("android.settings.WIFI_SETTINGS");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                context.startActivity(intent);
                                break;
                            } catch (ActivityNotFoundException ignore) {
                                try {
                                    // Open the Setting screen if WIFI_SETTINGS is not found
                                    PermissionHelper.openSettings(context);
                                    break;
                                } catch (ActivityNotFoundException e1) {
                                    showUnsupportedFeatureDialog(context, dismissOnFinish);
                                    return false;
                                }
                            }
                        }
                    }
                    // The Wi-Fi panel is shown: no settings screen on top of it.
                    if (panelOpened) break;

                    try {
                        Intent intent = new Intent("android.settings.WIFI_SETTINGS");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                        break;
                    } catch (ActivityNotFoundException ignore) {
                        try {
                            PermissionHelper.openSettings(context);
                            break;
                        } catch (ActivityNotFoundException ex) {
                            showUnsupportedFeatureDialog(context, dismissOnFinish);
                            return false;
                        }
                    }
                }
                case 7: // Bluetooth

                    // On API 33 and later Bluetooth is not switched off on this path: when
                    // bluetooth_on is 1 the connected-devices screen opens, falling back to
                    // Bluetooth settings, then main settings, then the unsupported dialog.
                    if (Build.VERSION.SDK_INT >= 33) {

                        // Read with default 0, so a missing setting counts as off and leads to the
                        // enable request below.
                        boolean activated = Settings.System.getInt(
                                context.getContentResolver(), "bluetooth_on",
                                0) == 1;

                        if (activated) {
                            try {
                                Intent intent = new Intent();
                                intent.setClassName("com.android.settings", "com.android.settings.Settings$AdvancedConnectedDeviceActivity");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                context.startActivity(intent);
                            } catch (Exception ignore) {
                                try {
                                    Intent intent = new Intent("android.settings.BLUETOOTH_SETTINGS");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    context.startActivity(intent);
                                } catch (Exception ignored) {
                                    try {
                                        PermissionHelper.openSettings(context);
                                    } catch (Exception e) {
                                        showUnsupportedFeatureDialog(context, dismissOnFinish);
                                        return false;
                                    }
                                }
                            }
                            if (!(context instanceof ActivityMenu) && dismissOnFinish) {
                                finishMenu(context);
                            }
                            return false;
                        }

                        // Check Bluetooth permission to enable Bluetooth
                        if (PermissionRequester.hasMissingPermission(new String[]{Manifest.permission.BLUETOOTH_CONNECT})) {
                            // BLUETOOTH_CONNECT is requested by whichever component can ask:
                            // ActivityMenu cancels finish-on-pause and asks itself,
                            // ActivityPerformActionHelper asks directly, and any other caller
                            // starts the helper activity and closes its menu.
                            if (context instanceof ActivityMenu) {
                                ActivityMenu activityMenu = (ActivityMenu) context;
                                activityMenu.cancelFinishOnPause();
                                activityMenu.requestAppPermissions(new String[]{Manifest.permission.BLUETOOTH_CONNECT});
                                return false;
                            }
                            if (context instanceof ActivityPerformActionHelper) {
                                ((ActivityPerformActionHelper) context)
                                        .requestPermissions(new String[]{Manifest.permission.BLUETOOTH_CONNECT});
                                return false;
                            }
                            ActivityPerformActionHelper.startRequestPermissions(context, new String[]{Manifest.permission.BLUETOOTH_CONNECT});
                            finishMenu(context);
                            return false;
                        }

                        // Enable ON Bluetooth
                        try {
                            // With the permission granted, the system enable request is started
                            // rather than enabling Bluetooth directly; if nothing handles it, main
                            // settings open instead.
                            Intent intent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException ex) {
                            try {
                                PermissionHelper.openSettings(context);
                            } catch (ActivityNotFoundException e) {
                                showUnsupportedFeatureDialog(context, dismissOnFinish);
                                return false;
                            }
                        }

                        if (!(context instanceof ActivityMenu) && dismissOnFinish) {
                            finishMenu(context);
                        }
                        return false;

                    }
                    // API 31 and 32 need the same permission before the adapter is used, with the
                    // same routing of the request; below API 31 no runtime permission is checked
                    // here.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                            && PermissionRequester.hasMissingPermission(new String[]{Manifest.permission.BLUETOOTH_CONNECT})) {
                        if (context instanceof ActivityMenu) {
                            ActivityMenu activityMenu = (ActivityMenu) context;
                            activityMenu.cancelFinishOnPause();
                            activityMenu.requestAppPermissions(new String[]{Manifest.permission.BLUETOOTH_CONNECT});
                            return false;
                        }
                        if (context instanceof ActivityPerformActionHelper) {
                            ((ActivityPerformActionHelper) context)
                                    .requestPermissions(new String[]{Manifest.permission.BLUETOOTH_CONNECT});
                            return false;
                        }
                        ActivityPerformActionHelper.startRequestPermissions(context, new String[]{Manifest.permission.BLUETOOTH_CONNECT});
                        finishMenu(context);
                        return false;
                    }

                    // Below API 33 the adapter is switched directly, enabled to disabled and back,
                    // and the toast names the new state. A device without an adapter gets the
                    // unsupported toast and the shared closing step.
                    BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (mBluetoothAdapter != null) {
                        boolean enable = mBluetoothAdapter.isEnabled();
                        if (enable) {
                            mBluetoothAdapter.disable();
                        } else {
                            mBluetoothAdapter.enable();
                        }
                        if (!enable) {
                            ButtonMasterUtils.showLongToast(context, context.getString(R.string.msg_turned_on, getDisplayName()));
                        } else {
                            ButtonMasterUtils.showLongToast(context, context.getString(R.string.msg_turned_off, getDisplayName()));
                        }
                        // A Service caller also sends the MENU_UI_UPDATED local broadcast after
                        // switching; activity callers send none.
                        if (context instanceof Service) {
                            Intent intent = new Intent("com.obvania.buttonmaster.MenuBuilder.action.MENU_UI_UPDATED");
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        }
                        break;
                    }
                    ButtonMasterUtils.showLongToast(context, context.getString(R.string.msg_feature_not_supported));
                    break;
                case 8: // screen capture
                    // On API 29 and later a screenshot needs the accessibility service unless the
                    // system-warning setting is on; without either, the user is sent to
                    // accessibility setup and the menu is kept or closed.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                            && !ScreenshotSettings.getInstance().isSystemWarning()
                            && !ServiceAppAccessibility.isAccessibilityEnabled()) {

                        ButtonMasterUtils.openAccessibilitySetup(context, context.getString(R.string.take_screenshot), false);
                        if (context instanceof ActivityMenu) {
                            ((ActivityMenu) context).cancelFinishOnPause();
                        } else if (dismissOnFinish) {
                            // Dismiss the menu
                            finishMenu(context);
                        }
                        return false;
                    }
                    // A countdown above 0 is passed as true, so the screenshot activity knows to
                    // count down first.
                    ActivityScreenshot.launch(context, ScreenshotSettings.getInstance().getCountdown() > 0);
                    break;
                case 9: // screen record
                    // startScreenRecord is tried first; only when it returns false is the
                    // recording activity launched, with the same countdown flag.
                    if (!ButtonMasterUtils.startScreenRecord(context, RecordScreenSettings.getInstance().getCountdown() > 0)) {
                        ActivityRecordScreen.launch(context, RecordScreenSettings.getInstance().getCountdown() > 0);
                    }
                    break;
                case 10: // volume
                    // API 29 and later open the system volume panel and close the menu when asked;
                    // when the panel is unavailable, and on older releases, the app's own volume
                    // dialog is used, which handles menu closing itself.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        try {
                            Intent volPanelIntent = new Intent("android.settings.panel.action.VOLUME");
                            volPanelIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(volPanelIntent);
                            if (dismissOnFinish) {
                                finishMenu(context);
                            }
                        } catch (ActivityNotFoundException e) {
                            showVolumeDialog(context, dismissOnFinish);
                        }
                    } else
                        showVolumeDialog(context, dismissOnFinish);
                    return false;
                case 11: // flashlight
                    ActivityFlashLight.launch(context);
                    break;
                case 12: // power menu
                    // Power menu, home, back, recent apps, last app, notifications and split
                    // screen all run through the accessibility service. Without it the user is
                    // sent to setup, and ActivityMenu is kept open through shouldFinish or
                    // cancelFinishOnPause.
                    if (!ServiceAppAccessibility.isAccessibilityEnabled()) {
                        ButtonMasterUtils.openAccessibilitySetup(context, context.getString(R.string.action_power_menu), false);
                        if (context instanceof ActivityMenu) {
                            ((ActivityMenu) context).shouldFinish = false;
                        } else if (dismissOnFinish) {
                            // Dismiss the menu
                            finishMenu(context);
                        }
                        return false;
                    }
                    // The menu is closed before the global action is sent, and the case returns so
                    // the shared step does not run a second close.
                    if (dismissOnFinish) {
                        finishMenu(context);
                    }
                    ServiceAppAccessibility.showPowerMenu(context);
                    return false;
                case 13: // home
                    if (!ServiceAppAccessibility.isAccessibilityEnabled()) {
                        ButtonMasterUtils.openAccessibilitySetup(context, context.getString(R.string.action_home), false);
                        if (context instanceof ActivityMenu) {
                            ((ActivityMenu) context).shouldFinish = false;
                        } else if (dismissOnFinish) {
                            // Dismiss the menu
                            finishMenu(context);
                        }
                        return false;
                    }
                    if (dismissOnFinish) {
                        if (context instanceof ServiceFloatingBall && AppSettings.getInstance().store.getBoolean("QuickMenuNativeEnabled", false)) {
                            closeAllMenus(context, false);
                        } else {
                            finishMenu(context);
                        }
                    }
                    ServiceAppAccessibility.sendHome(context);
                    return false;

                case 14: // back
                    if (!ServiceAppAccessibility.isAccessibilityEnabled()) {
                        ButtonMasterUtils.openAccessibilitySetup(context, context.getString(R.string.action_back), false);
                        if (context instanceof ActivityMenu) {
                            ((ActivityMenu) context).shouldFinish = false;
                        } else if (dismissOnFinish) {
                            // Dismiss the menu
                            finishMenu(context);
                        }
                        return false;
                    }
                    if (dismissOnFinish) {
                        if (context instanceof ServiceFloatingBall && AppSettings.getInstance().store.getBoolean("QuickMenuNativeEnabled", false)) {
                            closeAllMenus(context, false);
                        } else {
                            finishMenu(context);
                        }
                    }
                    ServiceAppAccessibility.sendBack(context);
                    return false;

                case 15: // recent apps
                    if (!ServiceAppAccessibility.isAccessibilityEnabled()) {
                        ButtonMasterUtils.openAccessibilitySetup(context, context.getString(R.string.action_recent_apps), false);
                        if (context instanceof ActivityMenu) {
                            ((ActivityMenu) context).shouldFinish = false;
                        } else if (dismissOnFinish) {
                            // Dismiss the menu
                            finishMenu(context);
                        }
                        return false;
                    }
                    if (dismissOnFinish) {
                        finishMenu(context);
                    }
                    ServiceAppAccessibility.showRecents(context);
                    return false;

                case 16: // lock
                    // A true result from handleLockAction closes the menu even when
                    // dismissOnFinish is false; a false one keeps ActivityMenu open, or closes
                    // other callers' menus when asked.
                    if (ButtonMasterUtils.handleLockAction(context, false)) {
                        finishMenu(context);
                        return false;
                    }
                    if (context instanceof ActivityMenu) {
                        ((ActivityMenu) context).shouldFinish = false;
                    } else if (dismissOnFinish) {
                        // Dismiss the menu
                        finishMenu(context);
                    }
                    return false;

                case 17: // screen brightness
                    // Brightness goes through showBrightnessDialog, which handles the permission
                    // check and menu closing on its own.
                    showBrightnessDialog(context, dismissOnFinish);

                    return false;

                case 18: // last app
                    if (!ServiceAppAccessibility.isAccessibilityEnabled()) {
                        ButtonMasterUtils.openAccessibilitySetup(context, context.getString(R.string.action_last_app), false);
                        if (context instanceof ActivityMenu) {
                            ((ActivityMenu) context).shouldFinish = false;
                        } else if (dismissOnFinish) {
                            // Dismiss the menu
                            finishMenu(context);
                        }
                        return false;
                    }
                    if (dismissOnFinish) {
                        finishMenu(context);
                    }
                    ServiceAppAccessibility.sendLastApp(context);
                    return false;

                case 19: // notifications
                    if (!ServiceAppAccessibility.isAccessibilityEnabled()) {
                        ButtonMasterUtils.openAccessibilitySetup(context, context.getString(R.string.action_notifications), false);
                        if (context instanceof ActivityMenu) {
                            ((ActivityMenu) context).cancelFinishOnPause();
                        } else if (dismissOnFinish) {
                            // Dismiss the menu
                            finishMenu(context);
                        }
                        return false;
                    }
                    if (dismissOnFinish) {
                        finishMenu(context);
                    }
                    ServiceAppAccessibility.openNotifications(context);
                    return false;

                case 20: // NFC
                    try {
                        // NFC is not switched here; the NFC settings screen opens, then the main
                        // settings screen as fallback, and the shared step closes the menu.
                        Intent intent = new Intent("android.settings.NFC_SETTINGS");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                        break;
                    } catch (ActivityNotFoundException e) {
                        try {
                            PermissionHelper.openSettings(context);
                            break;
                        } catch (ActivityNotFoundException ex) {
                            showUnsupportedFeatureDialog(context, dismissOnFinish);
                            return false;
                        }
                    }

                case 21: // lock touch screen
                    // On API 31 and later, when the lock also covers the notification panel, the
                    // accessibility service is required first; otherwise the touch lock starts
                    // directly and the shared step closes the menu.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                            && LockTouchScreenSettingMgr.getInstance().isLockNotificationPanel()
                            && !ServiceAppAccessibility.isAccessibilityEnabled()) {
                        ButtonMasterUtils.openAccessibilitySetup(context,
                                context.getString(R.string.lock_touch_screen), false);
                        if (context instanceof ActivityMenu) {
                            ((ActivityMenu) context).cancelFinishOnPause();
                        } else if (dismissOnFinish) {
                            // Dismiss the menu
                            finishMenu(context);
                        }
                        return false;
                    }
                    ServiceLockTouchScreen.startLockTouchScreen(context);

                    break;

                case 22: // keep screen on
                    // Toggles against the live state, so on becomes off and off becomes on; the
                    // helper closes the menu, and the return skips the shared step.
                    toggleScreenOffTimeout(context, !ButtonMasterUtils.isKeepScreenOnActive(), dismissOnFinish);
                    return true;

                case 23: // gesture lock
                    // The three sensor toggles are only switched off here: when on, the stored
                    // flag is cleared, the proximity service is synced if not running, a toast is
                    // shown and MENU_UI_UPDATED is broadcast. When already off, nothing is enabled
                    // and the menu is kept or closed.
                    if (AppSettings.getInstance().isAirGestureLockEnabled()) {
                        // Disable the action
                        AppSettings.getInstance().store.putBoolean("AirGestureLockEnabled", false);
                        if (!ServiceProximitySensor.isRunning()) {
                            ServiceProximitySensor.sync(ButtonMasterUtils.appContext);
                        }
                        ButtonMasterUtils.showLongToast(context, context.getString(R.string.msg_turned_off, context.getString(R.string.air_gesture_lock_title)));

                        Intent intent = new Intent("com.obvania.buttonmaster.MenuBuilder.action.MENU_UI_UPDATED");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        break;
                    }
                    // Dismiss the menu
                    if (context instanceof ActivityMenu) {
                        ((ActivityMenu) context).cancelFinishOnPause();
                    } else if (dismissOnFinish) {
                        finishMenu(context);
                    }
                    return false;

                case 24: // gesture wake up
                    if (AppSettings.getInstance().isAirGestureEnabled()) {
                        // Disable the action
                        AppSettings.getInstance().store.putBoolean("AirGestureEnabled", false);
                        if (!ServiceProximitySensor.isRunning()) {
                            ServiceProximitySensor.sync(ButtonMasterUtils.getAppContext());
                        }
                        ButtonMasterUtils.showLongToast(context, context.getString(R.string.msg_turned_off, context.getString(R.string.air_gesture_wake_title)));

                        Intent intent = new Intent("com.obvania.buttonmaster.MenuBuilder.action.MENU_UI_UPDATED");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        break;
                    }
                    // Dismiss the menu
                    if (context instanceof ActivityMenu) {
                        ((ActivityMenu) context).cancelFinishOnPause();
                    } else if (dismissOnFinish) {
                        finishMenu(context);
                    }
                    return false;

                case 25: // flip cover
                    if (AppSettings.getInstance().isFlipCoverEnabled()) {
                        // Disable the action
                        AppSettings.getInstance().store.putBoolean("FlipCoverEnabled", false);
                        if (!ServiceProximitySensor.isRunning()) {
                            ServiceProximitySensor.sync(ButtonMasterUtils.getAppContext());
                        }
                        ButtonMasterUtils.showLongToast(context, context.getString(R.string.msg_turned_off, context.getString(R.string.action_flip_cover)));

                        Intent intent = new Intent("com.obvania.buttonmaster.MenuBuilder.action.MENU_UI_UPDATED");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        break;
                    }
                    // Dismiss the menu
                    if (context instanceof ActivityMenu) {
                        ((ActivityMenu) context).cancelFinishOnPause();
                    } else if (dismissOnFinish) {
                        finishMenu(context);
                    }
                    return false;

                case 26: // screenshot list
                    // Opens the image browser on the app's save folder; the recordings case below
                    // opens the video browser on the recorder's output folder.
                    ActivityMediaBrowser.startImageBrowser(context, ButtonMasterUtils.getSaveFolder(), "", true, true);
                    break;
                case 27: // recorded video list
                    ActivityMediaBrowser.startVideoBrowser(context, ScreenRecorderConfig.outputFolder, "", true, true);
                    break;
                case 28: // phone
                    try {
                        PermissionHelper.openPhoneApp(context);
                        break;
                    } catch (Exception e) {
                        showUnsupportedFeatureDialog(context, dismissOnFinish);
                        return false;
                    }
                case 29: // sync account
                    // Sync needs a network; without one only a toast is shown. packageName and
                    // actName are passed to the work manager as they are, and the shared step then
                    // closes the menu.
                    if (NetworkChangeReceiver.isNetworkAvailable(context)) {
                        MyWorkMgr.syncAccount(this.packageName, actName);
                        break;
                    }
                    ButtonMasterUtils.showToast(context.getString(R.string.msg_no_network));
                    break;
                case 30: // split screen
                    if (!ServiceAppAccessibility.isAccessibilityEnabled()) {
                        ButtonMasterUtils.openAccessibilitySetup(context, context.getString(R.string.action_split_screen), false);
                        if (context instanceof ActivityMenu) {
                            ((ActivityMenu) context).cancelFinishOnPause();
                        } else if (dismissOnFinish) {
                            // Dismiss the menu
                            finishMenu(context);
                        }
                        return false;
                    }
                    if (dismissOnFinish) {
                        finishMenu(context);
                    }
                    ServiceAppAccessibility.splitScreen(context);
                    return false;

                case 31: { // open website
                    String data = this.packageName;
                    String url = Uri.decode(data);
                    try {
                        if (!url.contains("://")) {
                            url = "https://" + url;
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);

                    } catch (Exception ex) {
                        // use the internal web page
                        ActivityCustomWebPage.openUrl(url);
                    }

                    break;
                }
                case 32: // QR scanner
                    // The QR scanner and the screen timeout dialog both run in
                    // ActivityPerformActionHelper; the menu is closed right after starting them
                    // when dismissOnFinish is set.
                    ActivityPerformActionHelper.startQrScanner(context);
                    if (dismissOnFinish) {
                        finishMenu(context);
                    }
                    break;
                case 33: // screen timeout
                    ActivityPerformActionHelper.startScreenTimeoutDialog(context);
                    if (dismissOnFinish) {
                        finishMenu(context);
                    }
                    break;
                case 34:
                    // Media actions 34 to 39 are sent as down/up key pairs through
                    // dispatchMediaKey; the stop key is sent only on API 23 and later.
                    dispatchMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
                    break;
                case 35:
                    dispatchMediaKey(KeyEvent.KEYCODE_MEDIA_NEXT);
                    break;
                case 36:
                    dispatchMediaKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
                    break;
                case 37:
                    dispatchMediaKey(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
                    break;
                case 38:
                    dispatchMediaKey(KeyEvent.KEYCODE_MEDIA_REWIND);
                    break;
                case 39:
                    if (Build.VERSION.SDK_INT >= 23) {
                        dispatchMediaKey(KeyEvent.KEYCODE_MEDIA_STOP);
                    }
                    break;
                // Actions 40 to 45 call the volume helpers above; 40 and 43 do so only on API 23
                // and later, so on older releases they just reach the closing step.
                case 40:
                    if (Build.VERSION.SDK_INT >= 23) {
                        showRingerVolumeUi();
                    }
                    break;
                case 41:
                    showNotificationVolumeUi();
                    break;
                case 42:
                    showMediaVolumeUi();
                    break;
                case 43:
                    if (Build.VERSION.SDK_INT >= 23) {
                        suggestVolumeDown();
                    }
                    break;
                case 44:
                    suggestVolumeMute();
                    break;
                case 45:
                    suggestVolumeUp();
                    break;
                case 46: // do not disturb
                case 47: // do not disturb (vibrate)
                    try {
                        // On devices with fixed volume the ringer mode cannot be changed, so an
                        // unsupported toast is shown and the menu closes when asked.
                        AudioManager audioManager = (AudioManager) ButtonMasterUtils.appContext.getSystemService(Context.AUDIO_SERVICE);
                        if (audioManager.isVolumeFixed()) {
                            ButtonMasterUtils.showLongToast(context, context.getString(R.string.msg_feature_not_supported));
                            if (dismissOnFinish) {
                                finishMenu(context);
                            }
                            return false;
                        }
                        // 46 toggles between silent and normal, 47 between vibrate and normal;
                        // from the other special mode the first press switches straight into this
                        // one. Example: pressing 46 while in vibrate mode sets silent.
                        if (getCustomId() == 46) {
                            if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
                                audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                                ButtonMasterUtils.showLongToast(context, context.getString(R.string.msg_turned_off, context.getString(R.string.action_dnd_silent)));
                            } else {
                                audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                                ButtonMasterUtils.showLongToast(context, context.getString(R.string.msg_silent_mode_on));
                            }
                        } else if (getCustomId() == 47) {
                            if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
                                audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                                ButtonMasterUtils.showLongToast(context, context.getString(R.string.msg_turned_off, context.getString(R.string.action_dnd_vibrate)));
                            } else {
                                audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                                ButtonMasterUtils.showLongToast(context, context.getString(R.string.msg_vibrate_mode_on));
                            }
                        }
                        if (dismissOnFinish) {
                            finishMenu(context);
                        }
                        return true;
                    } catch (SecurityException e) {
                        // setRingerMode can throw SecurityException when the change needs Do Not
                        // Disturb access; on API 23 and later, if notification policy access is
                        // missing, its settings screen opens and the menu is kept or closed.
                        Logger.log("ButtonItem", e.getMessage());
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            NotificationManager notificationManager = (NotificationManager)
                                    ButtonMasterUtils.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
                            if (notificationManager != null && !notificationManager.isNotificationPolicyAccessGranted()) {
                                ButtonMasterUtils.openNotificationPolicySettings();
                                // Dismiss the menu
                                if (context instanceof ActivityMenu) {
                                    ((ActivityMenu) context).cancelFinishOnPause();
                                } else if (dismissOnFinish) {
                                    finishMenu(context);
                                }
                            }
                        }
                        return false;
                    }
                case 48: // force show floating button
                    // Shows the floating button again through the helper activity and always
                    // closes the menu, whatever dismissOnFinish says.
                    ActivityPerformActionHelper.startForceShowFloatingButton(context);
                    finishMenu(context);
                    return false;
                case 49:
                case 50:
                case 51:
                case 52:
                case 53: // hide floating button variants
                    // Hiding depends on notifications: when they are off for the app, or on API 26
                    // and later the floating button channel is blocked, the matching settings
                    // screen opens and the shared step closes the menu.
                    if (!ButtonMasterUtils.areNotificationsEnabled()) {
                        ButtonMasterUtils.openAppNotificationSettings();
                        break;
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                            && ButtonMasterUtils.isChannelBlocked("channel_show_floating_button")) {
                        ButtonMasterUtils.openChannelSettings("channel_show_floating_button");
                        break;
                    }
                    // 0 for action 49 up to 4 for action 53
                    ActivityPerformActionHelper.startHideFloatingButton(context, customId - 49, this);
                    // After the hide request the menu is always closed, independent of
                    // dismissOnFinish, and the shared step is skipped by the return.
                    finishMenu(context);
                    return false;

                default:
                    break;
            }
            // Shared closing step for every case that breaks, built-in ids without a case
            // included.
            if (dismissOnFinish) {
                // Dismiss the menu
                finishMenu(context);
            }
        } else if (isEmpty()) {
            // Empty items do nothing except close the menu when asked.
            if (dismissOnFinish) {
                // Dismiss the menu
                finishMenu(context);
            }
        } else if (actionType == 1) {
            Intent intent = null;

            // Without an effective activity name the package launch intent is used; with one, an
            // explicit launcher intent for packageName and getEffectiveActName.
            if (TextUtils.isEmpty(getEffectiveActName())) {
                intent = context.getPackageManager().getLaunchIntentForPackage(this.packageName);
                // A package with no launch intent leaves intent null, and the check after both
                // branches reports it with the default-label toast.
                if (intent != null) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        ButtonMasterUtils.showShortToast(context, ButtonMasterUtils.getDefaultLabel());
                    } catch (SecurityException se) {
                        Logger.log("ButtonItem", se.getMessage());
                        // A SecurityException on a call intent while CALL_PHONE is missing becomes
                        // a permission request, routed by caller type as in the Bluetooth case;
                        // any other SecurityException is reported to analytics and shown as
                        // permission denied.
                        if (Intent.ACTION_CALL.equalsIgnoreCase(intent.getAction())
                                && PermissionRequester.hasMissingPermission(
                                new String[]{Manifest.permission.CALL_PHONE})) {

                            if (context instanceof ActivityPerformActionHelper) {
                                ((ActivityPerformActionHelper) context)
                                        .requestPermissions(new String[]{Manifest.permission.CALL_PHONE});
                                return false;
                            } else if (context instanceof ActivityMenu) {
                                ActivityMenu activityMenu = (ActivityMenu) context;
                                activityMenu.cancelFinishOnPause();
                                activityMenu.requestAppPermissions(new String[]{Manifest.permission.CALL_PHONE});
                                return false;
                            } else {
                                // Use ActivityPerformActionHelper
                                ActivityPerformActionHelper.startRequestPermissions(context, new String[]{Manifest.permission.CALL_PHONE});
                                finishMenu(context);
                                return false;
                            }
                        } else {

                            Analytics.report("launch app " + intent.getPackage(), se);
                            ButtonMasterUtils.showLongToast(context, context.getString(R.string.msg_permission_denied));
                        }
                    }

                }
            } else {
                intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);

                ComponentName cn = new ComponentName(this.packageName, getEffectiveActName());
                intent.setComponent(cn);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    // If the stored activity no longer exists, the package launch intent is tried;
                    // when that is null too, intent becomes null and the toast below fires.
                    intent = context.getPackageManager().getLaunchIntentForPackage(getPackageName());
                    if (intent != null) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        try {
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            ButtonMasterUtils.showShortToast(context, ButtonMasterUtils.getDefaultLabel());
                        }
                    }
                } catch (SecurityException se) {
                    Logger.log("ButtonItem", se.getMessage());
                    // Same CALL_PHONE routing as the launch-intent branch above; every path that
                    // requests the permission returns before the menu-closing step.
                    if (Intent.ACTION_CALL.equalsIgnoreCase(intent.getAction())
                            && PermissionRequester.hasMissingPermission(
                            new String[]{Manifest.permission.CALL_PHONE})) {
                        if (context instanceof ActivityPerformActionHelper) {
                            ((ActivityPerformActionHelper) context)
                                    .requestPermissions(new String[]{Manifest.permission.CALL_PHONE});
                            return false;
                        } else if (context instanceof ActivityMenu) {
                            ActivityMenu activityMenu = (ActivityMenu) context;
                            activityMenu.cancelFinishOnPause();
                            activityMenu.requestAppPermissions(new String[]{Manifest.permission.CALL_PHONE});
                            return false;
                        } else {
                            // Use ActivityPerformActionHelper
                            ActivityPerformActionHelper.startRequestPermissions(context, new String[]{Manifest.permission.CALL_PHONE});
                            finishMenu(context);
                            return false;
                        }
                    } else {
                        Analytics.report("launch app " + intent.getPackage(), se);
                        ButtonMasterUtils.showLongToast(context, context.getString(R.string.msg_permission_denied));
                    }
                }
            }
            // null here means neither branch found an intent to start.
            if (intent == null) {
                ButtonMasterUtils.showShortToast(context, ButtonMasterUtils.getDefaultLabel());
            }
            if (dismissOnFinish) {
                // Dismiss the menu
                finishMenu(context);
            }

        } else if (actionType == 3) {
            // The shortcut is fetched again by customId; a missing shortcut, or one that builds no
            // intent, shows the default-label toast and the menu still closes when asked.
            ShortcutBuilder shortcut = AppShortcutsSettings.getInstance().getShortcut(customId);
            if (shortcut != null) {
                Intent shortcutIntent = shortcut.buildIntent();
                if (shortcutIntent != null) {
                    // setFlags replaces rather than adds, so any flags the built intent carried
                    // are dropped in favour of these two.
                    shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    try {
                        context.startActivity(shortcutIntent);
                    } catch (ActivityNotFoundException e) {
                        ButtonMasterUtils.showShortToast(context, ButtonMasterUtils.getDefaultLabel());
                    } catch (SecurityException se) {
                        Logger.log("ButtonItem", se.getMessage());
                        // Same CALL_PHONE routing as for app launches; other security failures are
                        // reported to analytics with the intent's package and shown as permission
                        // denied.
                        if (Intent.ACTION_CALL.equalsIgnoreCase(shortcutIntent.getAction())
                                && PermissionRequester.hasMissingPermission(
                                new String[]{Manifest.permission.CALL_PHONE})) {
                            if (context instanceof ActivityPerformActionHelper) {
                                ((ActivityPerformActionHelper) context)
                                        .requestPermissions(new String[]{Manifest.permission.CALL_PHONE});
                                return false;
                            } else if (context instanceof ActivityMenu) {
                                ActivityMenu activityMenu = (ActivityMenu) context;
                                activityMenu.cancelFinishOnPause();
                                activityMenu.requestAppPermissions(new String[]{Manifest.permission.CALL_PHONE});
                                return false;
                            } else {
                                // Use ActivityPerformActionHelper
                                ActivityPerformActionHelper.startRequestPermissions(context, new String[]{Manifest.permission.CALL_PHONE});
                                finishMenu(context);
                                return false;
                            }
                        } else {
                            Analytics.report("start app shortcut " + shortcutIntent.getPackage(), se);
                            ButtonMasterUtils.showLongToast(context, context.getString(R.string.msg_permission_denied));
                        }
                    }
                } else {
                    ButtonMasterUtils.showShortToast(context, ButtonMasterUtils.getDefaultLabel());
                }
            } else {
                ButtonMasterUtils.showShortToast(context, ButtonMasterUtils.getDefaultLabel());
            }
            if (dismissOnFinish) {
                // Dismiss the menu
                finishMenu(context);
            }

        } else if (actionType == 4) {
            // argLong holds the folder id; 0 means no folder and returns without closing any menu.
            long currentId = getArgLong();
            if (currentId == 0L) {
                return false;
            }
            // From the floating ball with the native quick menu enabled, the service shows the
            // folder itself; otherwise a new ActivityMenu opens it, and a calling ActivityMenu
            // first cancels its finish-on-pause. The dismiss-related arguments are passed through
            // unchanged.
            if (context instanceof ServiceFloatingBall
                    && AppSettings.getInstance().store.getBoolean("QuickMenuNativeEnabled", false)) {
                ServiceFloatingBall.sendShowNativeFolder(dismissMenuFunctionId, dismissMenuPage, currentId, getDisplayName(),
                        menuModifiedDate, lineCount, flatteningDestPageCount);
            } else {
                if (context instanceof ActivityMenu) {
                    ((ActivityMenu) context).cancelFinishOnPause();
                }
                ActivityMenu.start(context, 17,
                        dismissMenuFunctionId, dismissMenuPage, currentId, getDisplayName(),
                        dismissedMenuTitle, menuModifiedDate, lineCount, flatteningDestPageCount);
            }

        }

        return false;
    }

    @Override
    public final ButtonItem clone() {
        try {
            super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        // The copy starts from createEmptyItem with the same display place and position, then the
        // fields below are copied one by one.
        ButtonItem item = createEmptyItem(buttonDisplayPlace, position);
        item.actionType = actionType;
        item.customId = customId;
        // The copy gets the current time as id, without the position offset that setPositionAndId
        // would add; for example T at time T.
        item.id = System.currentTimeMillis();
        // The drawable and Intent references are shared with the source, not duplicated, so
        // changing either object affects both items.
        item.icon = icon;
        item.customName = customName;
        item.name = name;
        item.packageName = packageName;
        item.iconResourceUri = iconResourceUri;
        item.appShortcutChooser = appShortcutChooser;
        item.intent = intent;
        item.actName = actName;
        item.argLong = this.argLong;
        item.iconColor = iconColor;
        item.iconColorEnabled = iconColorEnabled;
        return item;
    }

    @Override
    public final int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The write order here is the read order in the Parcel constructor; adding or moving a
        // field needs the same change there, or every later value lands in the wrong field. The
        // two booleans travel as one array of length two.
        dest.writeBooleanArray(new boolean[]{this.appShortcutChooser, this.iconColorEnabled});
        dest.writeInt(this.position);
        dest.writeInt(this.actionType);
        dest.writeInt(this.customId);
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeString(this.packageName);
        dest.writeString(this.actName);
        // Nested parcelables may be null; writeParcelable records that, and the reader gets null
        // back.
        dest.writeParcelable(this.iconResourceUri, flags);
        dest.writeParcelable(this.intent, flags);
        dest.writeString(this.customName);
        dest.writeParcelable(this.customIcon, flags);
        dest.writeInt(this.iconColor);
        dest.writeLong(this.argLong);
        dest.writeInt(this.buttonDisplayPlace);
    }

    public final long getId() {
        return this.id;
    }

    public final String getName2() {
        return this.name;
    }

    /**
     * customName wins whenever it is non-null, even if empty; otherwise the default name for the
     * item's type is computed.
     */
    public final String getDisplayName() {
        String customName = this.customName;
        if (customName != null) {
            return customName;
        }
        return getDefaultName();
    }

    public final String getName() {
        return getDisplayName();
    }

    public final String getLabel() {
        return getDisplayName();
    }

    /**
     * An app's label, or the title of a website button (id 31).
     */
    public final String getAppLabel() {
        // App items return their stored name; every other type returns getEffectiveActName, which
        // for website buttons is the custom name or the stored title.
        return this.actionType == 1 ? this.name : getEffectiveActName();
    }

    public final String getShortcutLabel() {
        return getAppLabel();
    }

    public final String getShortcutName() {
        return this.customName;
    }

    /**
     * The website action (id 31) keeps its title in actName and its address in packageName.
     */
    public final void setLabel(String label) {
        this.actName = label;
    }

    public final void setArgument(String argument) {
        this.packageName = argument;
    }

    public final void setName(String customName) {
        this.customName = customName;
    }

    /**
     * Returns customId, not actionType.
     */
    public final int getType() {
        return this.customId;
    }

    /**
     * Returns argLong unchanged; no conversion is done here.
     */
    public final long getDurationSeconds() {
        return this.argLong;
    }

    public final boolean isEmptyAction() {
        return isEmpty();
    }

    /**
     * A coloured icon has to be drawn into a bitmap before it can be used outside the app.
     */
    public final boolean needsRenderedIcon() {
        return this.iconColorEnabled;
    }

    public final Drawable loadDisplayIcon(boolean forceRereading) {
        return loadIcon2(forceRereading);
    }

    /**
     * Delegates to loadCustomIcon, so forceRereading creates a default custom icon when none
     * exists yet.
     */
    public final ButtonIcon getIcon(boolean forceRereading) {
        return loadCustomIcon(forceRereading);
    }

    public final String getDefaultName() {
        // Built-in actions map customId to a string resource; -1 gives an empty string, and an id
        // without a case returns the name field.
        if (actionType == 2) {
            switch (this.customId) {
                case -1: // Empty
                    return "";
                case 0:
                    return ButtonMasterUtils.appContext.getString(R.string.action_none);
                case 1:
                    return ButtonMasterUtils.appContext.getString(R.string.action_menu);
                case 2:
                    return ButtonMasterUtils.appContext.getString(R.string.action_auto_rotate);
                case 3:
                    return ButtonMasterUtils.appContext.getString(R.string.action_location);
                case 4:
                    return ButtonMasterUtils.appContext.getString(R.string.action_airplane_mode);
                case 5:
                    return ButtonMasterUtils.appContext.getString(R.string.action_mobile_data);
                case 6:
                    return ButtonMasterUtils.appContext.getString(R.string.action_wifi);
                case 7:
                    return ButtonMasterUtils.appContext.getString(R.string.action_bluetooth);
                case 8:
                    return ButtonMasterUtils.appContext.getString(R.string.label_screenshot);
                case 9:
                    return ButtonMasterUtils.appContext.getString(R.string.screen_recorder);
                case 10:
                    return ButtonMasterUtils.appContext.getString(R.string.volume);
                case 11:
                    return ButtonMasterUtils.appContext.getString(R.string.flashlight);
                case 12:
                    return ButtonMasterUtils.appContext.getString(R.string.action_power_menu);
                case 13:
                    return ButtonMasterUtils.appContext.getString(R.string.action_home);
                case 14:
                    return ButtonMasterUtils.appContext.getString(R.string.action_back);
                case 15:
                    return ButtonMasterUtils.appContext.getString(R.string.action_recent_apps);
                case 16:
                    return ButtonMasterUtils.appContext.getString(R.string.lock_screen);
                case 17:
                    return ButtonMasterUtils.appContext.getString(R.string.screen_brightness);
                case 18:
                    return ButtonMasterUtils.appContext.getString(R.string.action_last_app);
                case 19:
                    return ButtonMasterUtils.appContext.getString(R.string.action_notifications);
                case 20:
                    return ButtonMasterUtils.appContext.getString(R.string.action_nfc);
                case 21:
                    return ButtonMasterUtils.appContext.getString(R.string.lock_touch_screen);
                case 22:
                    return ButtonMasterUtils.appContext.getString(R.string.action_keep_screen_on);
                case 23:
                    return ButtonMasterUtils.appContext.getString(R.string.air_gesture_lock_title);
                case 24:
                    return ButtonMasterUtils.appContext.getString(R.string.air_gesture_wake_title);
                case 25:
                    return ButtonMasterUtils.appContext.getString(R.string.action_flip_cover);
                case 26:
                    return ButtonMasterUtils.appContext.getString(R.string.screenshots);
                case 27:
                    return ButtonMasterUtils.appContext.getString(R.string.screen_recordings);
                case 28:
                    return ButtonMasterUtils.appContext.getString(R.string.action_phone);
                case 29:
                    return ButtonMasterUtils.appContext.getString(R.string.sync_account);
                case 30:
                    return ButtonMasterUtils.appContext.getString(R.string.action_split_screen);
                case 31:
                    return ButtonMasterUtils.appContext.getString(R.string.open_website);
                case 32:
                    return ButtonMasterUtils.appContext.getString(R.string.action_qr_scanner);
                case 33:
                    return ButtonMasterUtils.appContext.getString(R.string.action_screen_timeout);
                case 34:
                    return ButtonMasterUtils.appContext.getString(R.string.action_media_play_pause);
                case 35:
                    return ButtonMasterUtils.appContext.getString(R.string.action_media_next);
                case 36:
                    return ButtonMasterUtils.appContext.getString(R.string.action_media_previous);
                case 37:
                    return ButtonMasterUtils.appContext.getString(R.string.action_media_fast_forward);
                case 38:
                    return ButtonMasterUtils.appContext.getString(R.string.action_media_rewind);
                case 39:
                    return ButtonMasterUtils.appContext.getString(R.string.action_media_stop);
                case 40:
                    return ButtonMasterUtils.appContext.getString(R.string.action_volume_mute);
                case 41:
                    return ButtonMasterUtils.appContext.getString(R.string.action_volume_up);
                case 42:
                    return ButtonMasterUtils.appContext.getString(R.string.action_volume_down);
                case 43:
                    return ButtonMasterUtils.appContext.getString(R.string.action_volume_mute);
                case 44:
                    return ButtonMasterUtils.appContext.getString(R.string.action_volume_up);
                case 45:
                    return ButtonMasterUtils.appContext.getString(R.string.action_volume_down);
                case 46:
                    return ButtonMasterUtils.appContext.getString(R.string.action_dnd_silent);
                case 47:
                    return ButtonMasterUtils.appContext.getString(R.string.action_dnd_vibrate);
                case 48:
                case 49:
                case 50:
                case 51:
                case 52:
                case 53:
                    return ButtonMasterUtils.appContext.getString(R.string.floating_button);
                default:
                    break;
            }
        } else if (actionType == 1) {
            // App names are resolved lazily and cached in name: the activity label when actName is
            // set, otherwise the application label. A failed lookup caches the default label, so
            // later calls return it without retrying.
            if (!TextUtils.isEmpty(this.name)) {
                return this.name;
            }
            try {
                PackageManager pm = ButtonMasterUtils.appContext.getPackageManager();
                if (TextUtils.isEmpty(this.actName)) {
                    this.name = pm.getApplicationInfo(this.packageName, 0).loadLabel(pm).toString();
                } else {
                    this.name = pm.getActivityInfo(new ComponentName(this.packageName, this.actName), 0).loadLabel(pm).toString();
                }
            } catch (Exception e) {
                this.name = ButtonMasterUtils.getDefaultLabel();
            }
        } else if (actionType == 4) {
            // Folders always return the generic folder string; a user-given folder name reaches
            // getDisplayName through customName instead.
            return ButtonMasterUtils.appContext.getString(R.string.action_folder);
        }
        // Shortcut and empty items, and app items after the lookup above, return the stored name,
        // which may be null for empty items.
        return name;
    }

    public final String getActName() {
        return this.actName;
    }

    public final int getActionType() {
        return this.actionType;
    }

    public final long getArgLong() {
        return this.argLong;
    }

    public final int getButtonDisplayPlace() {
        return this.buttonDisplayPlace;
    }

    public final ButtonIcon getCustomIcon() {
        return this.customIcon;
    }

    /**
     * Returns the custom icon for the button, creating a default one first when it is missing
     * and forceRereading is set.
     *
     * @param forceRereading If true, a missing custom icon is created.
     * @return Returns the custom icon for the button.
     */
    public final ButtonIcon loadCustomIcon(boolean forceRereading) {
        // A custom icon is fetched from ButtonIconCache only when none exists and forceRereading
        // is true; otherwise the field is returned as it is, possibly null.
        if (this.customIcon == null && forceRereading) {
            this.customIcon = ButtonIconCache.getInstance().getIcon(ButtonMasterUtils.appContext, 1);
        }
        return this.customIcon;
    }

    public final int getCustomId() {
        return this.customId;
    }

    public final int getIconColor() {
        return this.iconColor;
    }

    public final Uri getIconResourceUri() {
        return this.iconResourceUri;
    }

    public final String getPackageName() {
        return this.packageName;
    }

    public final boolean isAppShortcutChooser() {
        return this.appShortcutChooser;
    }

    public final boolean isIconColorEnabled() {
        return this.iconColorEnabled;
    }

    public final void setActName(String actName) {
        this.actName = actName;
    }

    public final void setArgLong(long argLong) {
        this.argLong = argLong;
    }

    public final void setButtonDisplayPlace(int buttonDisplayPlace) {
        this.buttonDisplayPlace = buttonDisplayPlace;
    }

    public final void setCustomIcon(ButtonIcon buttonIcon) {
        this.customIcon = buttonIcon;
    }

    public final void setCustomId(int customId) {
        this.customId = customId;
    }

    public final void setCustomName(String customName) {
        this.customName = customName;
    }

    public final void setIconColor(int iconColor) {
        this.iconColor = iconColor;
    }

    public final void setIconColorEnabled(boolean iconColorEnabled) {
        this.iconColorEnabled = iconColorEnabled;
    }

    public final void setIconResourceUri(Uri iconResourceUri) {
        this.iconResourceUri = iconResourceUri;
    }

    public final void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public final void setPosition(int position) {
        this.position = position;
    }

    public ButtonItem(Parcel in) {
        // These defaults match the Builder's; every field here is overwritten by the reads below.
        this.position = -1;
        this.actionType = 0;
        this.buttonDisplayPlace = 3;
        this.customId = -1;
        this.customName = null;
        this.iconColor = Color.WHITE;
        // readBooleanArray needs an array of the length that was written, two here, before it can
        // fill it.
        boolean[] readTwo = new boolean[2];
        in.readBooleanArray(readTwo);
        this.appShortcutChooser = readTwo[0];
        this.iconColorEnabled = readTwo[1];
        this.position = in.readInt();
        this.actionType = in.readInt();
        this.customId = in.readInt();
        this.id = in.readLong();
        this.name = in.readString();
        this.packageName = in.readString();
        this.actName = in.readString();
        // Class loaders are passed so the nested Uri, Intent and ButtonIcon objects can be
        // recreated from the parcel.
        this.iconResourceUri = in.readParcelable(Uri.class.getClassLoader());
        this.intent = in.readParcelable(Intent.class.getClassLoader());
        this.customName = in.readString();
        this.customIcon = in.readParcelable(ButtonIcon.class.getClassLoader());
        this.iconColor = in.readInt();
        this.argLong = in.readLong();
        this.buttonDisplayPlace = in.readInt();
    }

    /**
     * Mutable holder of public fields that the ButtonItem constructor reads once; callers set the
     * fields directly, and only buttonDisplayPlace is given through the constructor.
     */
    public static final class Builder {
        public long id;
        public ShortcutBuilder appShortcutInfo;
        public String name;
        public String customName;
        public Uri iconResourceUri;
        public Uri myIconResourceUri;
        /**
         * When non-null, replaces name in the built item.
         */
        public String appName;
        /**
         * When non-null, replaces iconResourceUri in the built item.
         */
        public Uri shortcutIconUri;
        public Drawable icon;
        public String packageName;
        public String actName;
        public long argLong;
        public boolean appShortcutChooser;
        /**
         * The defaults describe an empty item: position -1, action type 0 and customId -1.
         */
        public int position = -1;
        public int actionType = 0;
        public int customId = -1;
        public int buttonDisplayPlace = 3;

        public Builder(int buttonDisplayPlace) {
            this.buttonDisplayPlace = buttonDisplayPlace;
        }

        /**
         * Sets the position and derives the id from the current time plus the position; for
         * example position 5 at time 1000 gives id 1005, and position -1 gives 999.
         */
        public final void setPositionAndId(int pos) {
            this.position = pos;
            this.id = System.currentTimeMillis() + pos;
        }

    }

}
