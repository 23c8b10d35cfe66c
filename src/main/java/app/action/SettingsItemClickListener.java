/*
 * Reacts to taps on rows of two settings lists, and the action code chooses which list. Code 0
 * routes a basic-settings row either to button configuration or to a permission request. Any other
 * code handles an info row: uninstall, store links, translation help, privacy page, feedback mail,
 * accessibility declaration or release notes. The row's key is matched case-insensitively against
 * fixed keys, and a key that matches none does nothing. The longest path builds a feedback mail
 * whose body gathers app, install, screen, locale, device and stored settings data before it is
 * handed to a mail app.
 */
package app.action;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.settings.ButtonActionSettings;
import listener.ClickListener;
import app.logging.ViewUtils;
import app.notice.ButtonMasterUtils;
import app.permission.DisplayUtils;
import app.permission.PermissionHelper;
import app.settings.AppSettings;
import app.settings.LockScreenSettings;
import app.settings.LockTouchScreenSettingMgr;
import app.settings.RecordScreenSettings;
import app.settings.ScreenshotSettings;
import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.assist.ServiceAssist;
import com.obvania.buttonmaster.item.ButtonItem;
import com.obvania.buttonmaster.service.ServiceAppAccessibility;
import com.obvania.buttonmaster.service.ServiceMyCustomQuickTile;
import com.obvania.buttonmaster.ui.ActivityAccessibilitySetup;
import com.obvania.buttonmaster.ui.ActivityFunctionPermissionRequester;
import com.obvania.buttonmaster.ui.ActivityHelpTranslation;
import com.obvania.buttonmaster.ui.ActivityReleaseNote;
import com.obvania.buttonmaster.ui.FragmentBasicSettings;
import com.obvania.buttonmaster.ui.FragmentOtherInfo;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.MissingResourceException;

/**
 * Click listener for the items of the basic settings list (action 0) and the other info list (any other action).
 */
public final class SettingsItemClickListener implements View.OnClickListener {

    public final int action;
    public final String key;
    /**
     * The adapter of the list the row belongs to. It is cast to the adapter type that the action
     * code implies, so a mismatch throws ClassCastException.
     */
    public final RecyclerView.Adapter holder;

    @Override
    public void onClick(View view) {
        String str = key;
        RecyclerView.Adapter eVar = holder;
        switch (action) {
            case 0:
                // If the adapter has no click listener set, the tap is ignored.
                FragmentBasicSettings.BasicSettingsAdapter.BasicItemListener basicItemListener = ((FragmentBasicSettings.BasicSettingsAdapter) eVar).clickListener;
                if (basicItemListener != null) {
                    // The listener must be a BasicSettingsResultCallback, because the fragment is
                    // read from it.
                    BasicSettingsResultCallback fragmentBasicSettings = (BasicSettingsResultCallback) basicItemListener;
                    FragmentBasicSettings frag = fragmentBasicSettings.fragment;
                    // Dereferences the fragment, so a null one fails here before any key is
                    // checked.
                    frag.getClass();
                    // The key checks are separate ifs rather than else-ifs; because the keys all
                    // differ, at most one of them matches.
                    if (str.equalsIgnoreCase("HOME_SHORTCUT")) {
                        // The home shortcut always checks permission 4. When it is missing, the
                        // requester screen is launched through the fragment's launcher instead of
                        // opening button settings 3.
                        if (ActivityFunctionPermissionRequester.isPermissionMissing(4)) {
                            frag.permissionLauncher.launch(ActivityFunctionPermissionRequester.createIntent(ButtonMasterUtils.appContext, 4));
                        } else {
                            frag.openButtonSettings(3);
                        }
                    }
                    if (str.equalsIgnoreCase("NOTIFICATION_SHORTCUT")) {
                        // Permission 3 is only requested while the notification feature is off.
                        // Once the feature is enabled, its settings open even if the permission
                        // check would report it missing.
                        if (!AppSettings.getInstance().isNotificationEnabled() && ActivityFunctionPermissionRequester.isPermissionMissing(3)) {
                            frag.permissionLauncher.launch(ActivityFunctionPermissionRequester.createIntent(ButtonMasterUtils.appContext, 3));
                        } else {
                            frag.openButtonSettings(2);
                        }
                    }
                    if (str.equalsIgnoreCase("FLOATING_SHORTCUT")) {
                        // Follows the same rule as the notification row, using the floating ball
                        // flag, permission 2 and button settings 1.
                        if (!AppSettings.getInstance().isFloatingBallEnabled() && ActivityFunctionPermissionRequester.isPermissionMissing(2)) {
                            frag.permissionLauncher.launch(ActivityFunctionPermissionRequester.createIntent(ButtonMasterUtils.appContext, 2));
                        } else {
                            frag.openButtonSettings(1);
                        }
                    }
                    if (str.equalsIgnoreCase("ASSIST_APP")) {
                        // The assist and quick settings rows open their button settings without
                        // any permission check.
                        frag.openButtonSettings(12);
                    }
                    if (str.equalsIgnoreCase("SHAKE_PHONE")) {
                        // Follows the same rule again, using the shake flag, permission 6 and
                        // button settings 13.
                        if (!AppSettings.getInstance().isShakePhoneEnabled() && ActivityFunctionPermissionRequester.isPermissionMissing(6)) {
                            frag.permissionLauncher.launch(ActivityFunctionPermissionRequester.createIntent(ButtonMasterUtils.appContext, 6));
                        } else {
                            frag.openButtonSettings(13);
                        }
                    }
                    if (str.equalsIgnoreCase("QUICK_SETTINGS")) {
                        frag.openButtonSettings(18);
                    }
                    return;
                }
                return;
            default:
                // Every action code other than 0 lands here, so the adapter must be the other-info
                // adapter.
                FragmentOtherInfo.OtherInfoAdapter.OtherItemListener otherItemListener = ((FragmentOtherInfo.OtherInfoAdapter) eVar).clickListener;
                if (otherItemListener != null) {
                    // The listener must be a ClickListener whose owner is a FragmentOtherInfo;
                    // that owner is used as the fragment for every key below.
                    FragmentOtherInfo fragmentOtherInfo = (FragmentOtherInfo) ((ClickListener) otherItemListener).owner;
                    fragmentOtherInfo.getClass();
                    if (str.equalsIgnoreCase("UNINSTALL")) {
                        // Uninstall is requested from the fragment's activity.
                        ButtonMasterUtils.requestUninstall(fragmentOtherInfo.getActivity());
                    }
                    if (str.equalsIgnoreCase("OTHER_APPS")) {
                        // Makes up to three attempts, each tried only when the previous one throws
                        // ActivityNotFoundException. First the developer page in the store app,
                        // then the same link in any app that handles it, then a publisher search
                        // in the store app. Each failure is logged, and a failure of the last
                        // attempt ends silently.
                        Context context = ButtonMasterUtils.appContext;
                        Intent storeIntent = new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID"));
                        storeIntent.setPackage("com.android.vending");
                        // The intent starts from the application context, so the new-task flag is
                        // required.
                        storeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        try {
                            context.startActivity(storeIntent);
                        } catch (ActivityNotFoundException e1) {
                            ViewUtils.log("l", "gotoOtherApps " + e1.getMessage());
                            Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID"));
                            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            try {
                                context.startActivity(browserIntent);
                            } catch (ActivityNotFoundException e2) {
                                ViewUtils.log("l", "gotoOtherApps " + e2.getMessage());
                                Intent searchIntent = new Intent("android.intent.action.VIEW", Uri.parse("market://search?q=pub:Sample Apps"));
                                searchIntent.setPackage("com.android.vending");
                                searchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                try {
                                    context.startActivity(searchIntent);
                                } catch (ActivityNotFoundException e3) {
                                    ViewUtils.log("l", "gotoOtherApps " + e3.getMessage());
                                }
                            }
                        }
                    }
                    if (str.equalsIgnoreCase("RATE_5_STARS")) {
                        // Opens the store listing for this app's own package.
                        ButtonMasterUtils.openStore(ButtonMasterUtils.appContext.getPackageName());
                    }
                    if (str.equalsIgnoreCase("RATE_HELP_TRANSLATION")) {
                        // getActivity() is used without a null check, so the fragment must be
                        // attached when the row is tapped.
                        Context activity = fragmentOtherInfo.getActivity();
                        activity.startActivity(new Intent(activity, ActivityHelpTranslation.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    }
                    if (str.equalsIgnoreCase("PRIVACY")) {
                        ButtonMasterUtils.openUrl("https://apps.example/button_master_privacy/");
                    }
                    if (str.equalsIgnoreCase("FEEDBACK")) {
                        // The body begins with three blank lines and a bracketed prompt for the
                        // user's own text, followed by one line per section of diagnostic data.
                        Context context2 = ButtonMasterUtils.appContext;
                        StringBuilder sb = new StringBuilder();
                        sb.append("\n\n\n");
                        sb.append("【");
                        // The screen size is read here, but its width and height are only written
                        // later, on the System line.
                        Point screenSize = DisplayUtils.getScreenSize(1, context2, true, true);
                        int screenWidth = screenSize.x;
                        int screenHeight = screenSize.y;
                        sb.append(fragmentOtherInfo.getString(R.string.user_input_here));
                        sb.append("】\n");
                        // The version text is a fixed literal and matches the v.1.4 in the mail
                        // subject.
                        sb.append("Version: 1.4(25)\n");
                        sb.append("App: ");
                        sb.append(context2.getPackageName());
                        sb.append("(Google Play)/");
                        // days since the app was first installed, -1 when unknown
                        PackageManager packageManager = ButtonMasterUtils.appContext.getPackageManager();
                        long installDays;
                        try {
                            long firstInstallTime = packageManager.getPackageInfo(ButtonMasterUtils.appContext.getPackageName(), 16384).firstInstallTime;
                            // Integer division truncates, so 3.5 days of elapsed milliseconds
                            // prints 3.
                            installDays = (System.currentTimeMillis() - firstInstallTime) / 86400000L;
                        } catch (Exception e) {
                            e.printStackTrace();
                            installDays = -1L;
                        }
                        sb.append(installDays);
                        sb.append("/");
                        // A second day count is computed the same way from the AppInstallTime
                        // value in the app's own preferences, with -1 as the read default.
                        sb.append((System.currentTimeMillis() - AppSettings.getInstance().prefs.getLong("AppInstallTime", -1L)) / 86400000L);
                        sb.append("\n");
                        sb.append("System: ");
                        sb.append(screenWidth);
                        sb.append("*");
                        sb.append(screenHeight);
                        sb.append("/");
                        sb.append(ButtonMasterUtils.getScreenDpi());
                        sb.append("dpi/");
                        sb.append("Android ");
                        sb.append(Build.VERSION.SDK_INT);
                        sb.append("/");
                        StringBuilder sb2 = new StringBuilder();
                        String language;
                        // getISO3Language and getISO3Country throw MissingResourceException when
                        // the locale has no three-letter code. The fallback text then carries the
                        // two-letter code instead, and otherwise an English US locale gives
                        // eng_USA.
                        try {
                            language = Locale.getDefault().getISO3Language();
                        } catch (MissingResourceException e) {
                            language = "unknown language for " + Locale.getDefault().getLanguage();
                        }
                        sb2.append(language);
                        sb2.append("_");
                        String country;
                        try {
                            country = Locale.getDefault().getISO3Country();
                        } catch (MissingResourceException e) {
                            country = "unknown country for " + Locale.getDefault().getCountry();
                        }
                        sb2.append(country);
                        sb2.append("/");
                        // The locale part ends with the english_name string resource, e.g.
                        // eng_USA/ followed by that string.
                        sb2.append(fragmentOtherInfo.getString(R.string.english_name));
                        sb.append(sb2.toString());
                        sb.append("\n");
                        // The device line always starts with manufacturer and model. Two device
                        // checks, tried in order, each append a system version read by reflection,
                        // and other devices get only manufacturer and model.
                        if (PermissionHelper.isXiaomiDevice(ButtonMasterUtils.appContext)) {
                            sb.append("Device: ");
                            sb.append(Build.MANUFACTURER);
                            sb.append("/");
                            sb.append(Build.MODEL);
                            sb.append("/");
                            // MIUI version from the hidden SystemProperties class
                            String miuiVersion;
                            if (PermissionHelper.isXiaomiDevice(ButtonMasterUtils.appContext)) {
                                try {
                                    Class<?> propertiesClass = Class.forName("android.os.SystemProperties");
                                    Method method = propertiesClass.getMethod("get", String.class);
                                    String versionCode = (String) method.invoke(propertiesClass, "ro.miui.ui.version.code");
                                    miuiVersion = (String) method.invoke(propertiesClass, "ro.miui.ui.version.name");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    miuiVersion = "unknown MIUI version";
                                }
                            } else {
                                miuiVersion = "unknown MIUI version";
                            }
                            sb.append(miuiVersion);
                            sb.append("\n");
                        } else if (PermissionHelper.isSamsungDevice(ButtonMasterUtils.appContext)) {
                            sb.append("Device: ");
                            sb.append(Build.MANUFACTURER);
                            sb.append("/");
                            sb.append(Build.MODEL);
                            sb.append("/");
                            // One UI version from Samsung's SEM_PLATFORM_INT
                            String oneUiVersion;
                            if (!PermissionHelper.isSamsungDevice(ButtonMasterUtils.appContext)) {
                                oneUiVersion = "unknown Samsung version";
                            } else {
                                try {
                                    // The platform field's integer minus 90000 is written as the
                                    // version. Devices without that field throw here, which
                                    // produces the placeholder below.
                                    oneUiVersion = String.valueOf(Build.VERSION.class.getDeclaredField("SEM_PLATFORM_INT").getInt(null) - 90000);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    oneUiVersion = "unknown One UI version";
                                }
                            }
                            sb.append(oneUiVersion);
                            sb.append("\n");
                        } else {
                            sb.append("Device: ");
                            sb.append(Build.MANUFACTURER);
                            sb.append("/");
                            sb.append(Build.MODEL);
                            sb.append("\n");
                        }
                        // Optional features get a line only while they are on. The floating ball
                        // line lists the custom ids of button 1's single, double and long press
                        // and its four swipes, separated by slashes.
                        if (AppSettings.getInstance().isFloatingBallEnabled()) {
                            sb.append("FB Action: ");
                            ButtonActionSettings buttonActionProvider = new ButtonActionSettings(ButtonMasterUtils.appContext);
                            sb.append(buttonActionProvider.getSingle(1).getCustomId() + "/" + buttonActionProvider.getDouble(1).getCustomId() + "/" + buttonActionProvider.getLong(1).getCustomId() + "/" + buttonActionProvider.getSwipeUp(1).getCustomId() + "/" + buttonActionProvider.getSwipeDown(1).getCustomId() + "/" + buttonActionProvider.getSwipeLeft(1).getCustomId() + "/" + buttonActionProvider.getSwipeRight(1).getCustomId());
                            sb.append("\n");
                        }
                        if (AppSettings.getInstance().isNotificationEnabled()) {
                            sb.append("Notification Action: ");
                            // Four notification slots are read in the order 23, 20, 21, 22. An
                            // empty slot prints 0, and only the last value has no trailing slash,
                            // e.g. 5/0/12/0.
                            ButtonItem singleButton = new ButtonActionSettings(context2).getSingle(23);
                            if (singleButton.isEmptyAction()) {
                                sb.append("0/");
                            } else {
                                sb.append(singleButton.getCustomId());
                                sb.append("/");
                            }
                            ButtonItem singleButton2 = new ButtonActionSettings(context2).getSingle(20);
                            if (singleButton2.isEmptyAction()) {
                                sb.append("0/");
                            } else {
                                sb.append(singleButton2.getCustomId());
                                sb.append("/");
                            }
                            ButtonItem singleButton3 = new ButtonActionSettings(context2).getSingle(21);
                            if (singleButton3.isEmptyAction()) {
                                sb.append("0/");
                            } else {
                                sb.append(singleButton3.getCustomId());
                                sb.append("/");
                            }
                            ButtonItem singleButton4 = new ButtonActionSettings(context2).getSingle(22);
                            if (singleButton4.isEmptyAction()) {
                                sb.append("0");
                            } else {
                                sb.append(singleButton4.getCustomId());
                            }
                            sb.append("\n");
                        }
                        // The assist, shake and quick settings lines each print the custom id of
                        // their one configured action.
                        if (ServiceAssist.isEnabled()) {
                            ButtonItem assistantButton = new ButtonActionSettings(context2).getAssistant();
                            sb.append("Assist Action: ");
                            sb.append(assistantButton.getCustomId());
                            sb.append("\n");
                        }
                        if (AppSettings.getInstance().isShakePhoneEnabled()) {
                            ButtonItem shakeButton = new ButtonActionSettings(context2).getShake();
                            sb.append("Shake Action: ");
                            sb.append(shakeButton.getCustomId());
                            sb.append("\n");
                        }
                        if (ServiceMyCustomQuickTile.isEnabled()) {
                            ButtonItem quickSettingsButton = new ButtonActionSettings(context2).getQuickSettings();
                            sb.append("Quick Settings Action: ");
                            sb.append(quickSettingsButton.getCustomId());
                            sb.append("\n");
                        }
                        // The lock, screenshot, record screen and touch screen lines are always
                        // written. They mix getters with raw preference reads, whose second
                        // argument is the value used when the key is unset.
                        sb.append("Lock: ");
                        sb.append(LockScreenSettings.getInstance().isFingerprintSupportEnabled());
                        sb.append("/");
                        sb.append(LockScreenSettings.getInstance().prefs.getBoolean("VibrateEnabled", true));
                        sb.append("/");
                        sb.append(LockScreenSettings.getInstance().prefs.getBoolean("SoundEffectEnabled", false));
                        sb.append("/");
                        sb.append(LockScreenSettings.getInstance().prefs.getBoolean("ReturnHomeLockEnabled", false));
                        sb.append("\n");
                        sb.append("Screenshot: ");
                        sb.append(ScreenshotSettings.getInstance().getCountdown());
                        sb.append("/");
                        sb.append(ScreenshotSettings.getInstance().prefs.getBoolean("CountdownInCenter", true));
                        sb.append("/");
                        sb.append(ScreenshotSettings.getInstance().isResultPage());
                        sb.append("/");
                        sb.append(ScreenshotSettings.getInstance().isResultInNotify());
                        sb.append("/");
                        sb.append(ScreenshotSettings.getInstance().isSystemWarning());
                        sb.append("\n");
                        sb.append("Record Screen: ");
                        sb.append(RecordScreenSettings.getInstance().getFloatingBtnVisibility());
                        sb.append("/");
                        sb.append(RecordScreenSettings.getInstance().getCountdown());
                        sb.append("/");
                        sb.append(RecordScreenSettings.getInstance().prefs.getBoolean("CountdownInCenter", true));
                        sb.append("/");
                        sb.append(RecordScreenSettings.getInstance().isResultPage());
                        sb.append("/");
                        sb.append(RecordScreenSettings.getInstance().isResultInNotify());
                        sb.append("/");
                        sb.append(RecordScreenSettings.getInstance().prefs.getBoolean("ShakeStop", false));
                        sb.append("\n");
                        sb.append("Touch Screen: ");
                        sb.append(LockTouchScreenSettingMgr.getInstance().isUnLockFloatingBtn());
                        sb.append("/");
                        sb.append(LockTouchScreenSettingMgr.getInstance().prefs.getBoolean("UnLockDoubleTap", false));
                        sb.append("/");
                        sb.append(LockTouchScreenSettingMgr.getInstance().prefs.getBoolean("IncomingCall", false));
                        sb.append("/");
                        sb.append(LockTouchScreenSettingMgr.getInstance().prefs.getInt("CountdownDuration", 5));
                        sb.append("/");
                        sb.append(LockTouchScreenSettingMgr.getInstance().prefs.getBoolean("ShowResult", true));
                        sb.append("/");
                        sb.append(LockTouchScreenSettingMgr.getInstance().isLockNotificationPanel());
                        sb.append("/");
                        sb.append(LockTouchScreenSettingMgr.getInstance().prefs.getBoolean("KeepScreenOn", true));
                        sb.append("/");
                        sb.append(LockTouchScreenSettingMgr.getInstance().isFixVideoPlaybackStop());
                        sb.append("/");
                        sb.append(LockTouchScreenSettingMgr.getInstance().getLongPressTimeout());
                        sb.append("\n");
                        // The final line prints two booleans: whether the accessibility service is
                        // enabled and whether it is running.
                        sb.append("App Acc: ");
                        sb.append(ServiceAppAccessibility.isAccessibilityEnabled());
                        sb.append("/");
                        sb.append(ServiceAppAccessibility.isServiceRunning());
                        sb.append("\n");
                        String string = sb.toString();
                        try {
                            // SENDTO with a mailto: URI limits handlers to mail apps; the address,
                            // subject and body go in as extras.
                            Intent mailIntent = new Intent("android.intent.action.SENDTO");
                            mailIntent.setData(Uri.parse("mailto:"));
                            mailIntent.putExtra("android.intent.extra.SUBJECT", ButtonMasterUtils.getAppName() + " v.1.4 - " + fragmentOtherInfo.getString(R.string.feedback));
                            mailIntent.putExtra("android.intent.extra.TEXT", string);
                            mailIntent.putExtra("android.intent.extra.EMAIL", new String[]{"support@apps.example"});
                            mailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // The mail app is started from the fragment. If no mail app exists,
                            // the ActivityNotFoundException is caught and the tap does nothing.
                            fragmentOtherInfo.startActivity(mailIntent);
                        } catch (ActivityNotFoundException e) {
                        }
                    }
                    if (str.equalsIgnoreCase("ACC_DECLARATION")) {
                        FragmentActivity activity2 = fragmentOtherInfo.getActivity();
                        // The setup screen is opened for service type 4 as a for-result start with
                        // request code 1000, so the result comes back to the fragment's activity.
                        Intent setupIntent = new Intent(activity2, ActivityAccessibilitySetup.class).putExtra("service_type", 4).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        ButtonMasterUtils.startActivityForResult(activity2, setupIntent, 1000, null);
                    }
                    if (str.equalsIgnoreCase("VERSION")) {
                        Context activity3 = fragmentOtherInfo.getActivity();
                        // Release notes open in a new task from the activity context.
                        activity3.startActivity(new Intent(activity3, ActivityReleaseNote.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    }
                }
                return;
        }
    }

    /**
     * When the adapter has a listener, the key must be non-null, because every check calls
     * equalsIgnoreCase on it.
     */
    public SettingsItemClickListener(RecyclerView.Adapter holder, String key, int action) {
        this.action = action;
        this.holder = holder;
        this.key = key;
    }
}
