/*
 * Finds and opens manufacturer-specific settings screens (auto-start, overlay, shortcut,
 * permission editor, battery, accessibility, default apps) and reads permission states that have
 * no public API. Most lookups first call getRomName, which maps Build.MANUFACTURER to a fixed set
 * of names and defaults to "Other". The matching branch then builds candidate Intents in a fixed
 * order and returns the first one that ActivityDispatcher.isIntentResolvable accepts, often ending
 * in a generic fallback. The open* methods launch such an Intent with CLEAR_TOP and NEW_TASK and
 * mostly log failures instead of throwing. The state readers use public APIs, reflection on
 * AppOpsManager, or content-provider queries, and share one int convention where -1 means the
 * state could not be read. Everything is static and keeps no state between calls.
 */
package app.permission;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.app.Notification;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.obvania.buttonmaster.ui.ActivityAccessibilitySetup;
import com.obvania.buttonmaster.ui.ActivityFunctionPermissionRequester;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import logging.Logger;

public final class PermissionHelper {

    public final static int NONE = 0;

    /**
     * Reports whether a per-ROM settings page exists by building the same candidate that
     * resolveSettingsIntent builds for that ROM and testing it for null. Keep the two methods in
     * step when a branch changes. The difference is for ROMs with no branch: here they yield
     * false, while resolveSettingsIntent falls back to getFallbackAutoStartIntent. getRomName
     * returns "Other" instead of empty, so such devices end at the final false.
     */
    public static boolean hasAutoStartPermissionPage(Context ctx) {
        final String name = getRomName(ctx);
        if (TextUtils.isEmpty(name))
            return false;

        if (name.equalsIgnoreCase("Samsung")) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(
                    "com.sec.android.app.launcher",
                    "com.android.homescreen.settings.HomeScreenSettingsActivity"));
            // A component that does not resolve is turned into null, so the following null test is
            // the resolvability answer.
            intent = ActivityDispatcher.isIntentResolvable(ctx, intent) ? intent : null;
            return intent != null;
        } else if (name.equalsIgnoreCase("vivo"))
            return getVivoPermissionIntent(ctx) != null;
        else if (name.equalsIgnoreCase("Huawei")) {
            Intent intent = null;
            // The app-details page is only considered from API 24 upward. On older versions intent
            // stays null and this branch reports false, even though getAppDetailsIntent itself has
            // no version check.
            if (Build.VERSION.SDK_INT >= 24) {
                intent = getAppDetailsIntent(ctx);
                intent = ActivityDispatcher.isIntentResolvable(ctx, intent) ? intent : null;
            }
            return intent != null;
        } else if (name.equalsIgnoreCase("Xiaomi"))
            return hasXiaomiPermissionIntent(ctx);
        else if (name.equalsIgnoreCase("OPPO"))
            return getOppoShortcutSettingsIntent(ctx) != null;

        return false;
    }

    /**
     * Case-insensitive match on Build.MANUFACTURER. A null ctx gives false even though ctx is not
     * otherwise read, so getRomName(null) never matches this branch.
     */
    public static boolean isHuaweiDevice(Context ctx) {
        if (ctx == null) {
            return false;
        }
        if (TextUtils.isEmpty(Build.MANUFACTURER)) {
            return false;
        }
        if (Build.MANUFACTURER.equalsIgnoreCase("Huawei")) {
            return true;
        }
        return false;
    }

    /**
     * Defaults to true so callers do not prompt where the check cannot be made. This covers a null
     * ctx, API below 23 (where PowerManager has no such query) and a missing PowerManager. Only a
     * real false from PowerManager on API 23+ returns false.
     */
    public static boolean isIgnoringBatteryOptimizations(Context ctx) {
        if (ctx == null) {
            return true;
        }
        boolean isIgnoring = true;
        if (Build.VERSION.SDK_INT >= 23) {
            // The application context is used for the service lookup, while ctx still supplies the
            // package name being checked.
            PowerManager powerManager = (PowerManager) ctx.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            isIgnoring = powerManager == null || powerManager.isIgnoringBatteryOptimizations(ctx.getPackageName());
        }
        return isIgnoring;
    }

    /**
     * Same pattern as isHuaweiDevice: null ctx or empty manufacturer gives false, otherwise a
     * case-insensitive compare.
     */
    public static boolean isXiaomiDevice(Context ctx) {
        if (ctx == null) {
            return false;
        }
        if (TextUtils.isEmpty(Build.MANUFACTURER)) {
            return false;
        }
        if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            return true;
        }
        return false;
    }

    /**
     * Same null and empty guards as the other device checks. getRomName relies on these returning
     * false for a null ctx.
     */
    public static boolean isSamsungDevice(Context ctx) {
        if (ctx == null) {
            return false;
        }
        if (TextUtils.isEmpty(Build.MANUFACTURER)) {
            return false;
        }
        if (Build.MANUFACTURER.equalsIgnoreCase("Samsung")) {
            return true;
        }
        return false;
    }

    /**
     * Opens an auto-start management screen. For one manufacturer, matched directly on
     * Build.MANUFACTURER rather than through getRomName, it launches fixed components blindly and
     * uses the exception from startActivity as the signal to try the next one. There are thirteen
     * candidates in total, and only the last failure is printed. Every other device goes through
     * getAutoStartIntent. There, nothing happens if no intent is found or the package manager
     * lists no default-category match, and launch errors are logged rather than thrown.
     */
    public static void openAutoStartSettings(ActivityFunctionPermissionRequester ctx) {
        if (!TextUtils.isEmpty(Build.MANUFACTURER) && Build.MANUFACTURER.equalsIgnoreCase("OPPO")) {
            // Try each known ColorOS auto-start page until one opens
            try {
                // No resolvability check is made before launching. Any exception from
                // startActivity, such as ActivityNotFoundException or SecurityException, moves on
                // to the next nested try, and the first successful start ends the chain.
                ctx.startActivity(new Intent().setComponent(new ComponentName(
                        "com.coloros.safecenter",
                        "com.coloros.safecenter.permission.startup.FakeActivity")));
            } catch (Exception e) {
                try {
                    ctx.startActivity(new Intent().setComponent(new ComponentName(
                            "com.coloros.safecenter",
                            "com.coloros.safecenter.permission.startupapp.StartupAppListActivity")));
                } catch (Exception e2) {
                    try {
                        ctx.startActivity(new Intent().setComponent(new ComponentName(
                                "com.coloros.safecenter",
                                "com.coloros.safecenter.permission.startupmanager.StartupAppListActivity")));
                    } catch (Exception e3) {
                        try {
                            ctx.startActivity(new Intent().setComponent(new ComponentName(
                                    "com.coloros.safe",
                                    "com.coloros.safe.permission.startup.StartupAppListActivity")));
                        } catch (Exception e4) {
                            try {
                                ctx.startActivity(new Intent().setComponent(new ComponentName(
                                        "com.coloros.safe",
                                        "com.coloros.safe.permission.startupapp.StartupAppListActivity")));
                            } catch (Exception e5) {
                                try {
                                    ctx.startActivity(new Intent().setComponent(new ComponentName(
                                            "com.coloros.safe",
                                            "com.coloros.safe.permission.startupmanager.StartupAppListActivity")));
                                } catch (Exception e6) {
                                    try {
                                        ctx.startActivity(new Intent().setComponent(new ComponentName(
                                                "com.coloros.safecenter",
                                                "com.coloros.safecenter.permission.startsettings")));
                                    } catch (Exception e7) {
                                        try {
                                            ctx.startActivity(new Intent().setComponent(new ComponentName(
                                                    "com.coloros.safecenter",
                                                    "com.coloros.safecenter.permission.startupapp.startupmanager")));
                                        } catch (Exception e8) {
                                            try {
                                                ctx.startActivity(new Intent().setComponent(new ComponentName(
                                                        "com.coloros.safecenter",
                                                        "com.coloros.safecenter.permission.startupmanager.startupActivity")));
                                            } catch (Exception e9) {
                                                try {
                                                    ctx.startActivity(new Intent().setComponent(new ComponentName(
                                                            "com.coloros.safecenter",
                                                            "com.coloros.safecenter.permission.startup.startupapp.startupmanager")));
                                                } catch (Exception e10) {
                                                    try {
                                                        ctx.startActivity(new Intent().setComponent(new ComponentName(
                                                                "com.coloros.safecenter",
                                                                "com.coloros.privacypermissionsentry.PermissionTopActivity.Startupmanager")));
                                                    } catch (Exception e11) {
                                                        try {
                                                            ctx.startActivity(new Intent().setComponent(new ComponentName(
                                                                    "com.coloros.safecenter",
                                                                    "com.coloros.privacypermissionsentry.PermissionTopActivity")));
                                                        } catch (Exception e12) {
                                                            try {
                                                                ctx.startActivity(new Intent().setComponent(new ComponentName(
                                                                        "com.coloros.safecenter",
                                                                        "com.coloros.safecenter.FakeActivity")));
                                                            } catch (Exception e13) {
                                                                // Reached only when all thirteen components failed
                                                                // to start, so the user sees nothing and only this
                                                                // trace is written.
                                                                e13.printStackTrace();
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // getAutoStartIntent returns null for ROM names it has no branch for, including
            // "Other", so on those devices this method does nothing.
            Intent intent = getAutoStartIntent(ctx);
            if (intent != null) {
                try {
                    // The package manager is asked again with MATCH_DEFAULT_ONLY, and the intent
                    // is launched only when at least one activity matches. An empty list is
                    // ignored silently.
                    List<ResolveInfo> list = ctx.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    if (list.size() > 0) {
                        // NEW_TASK lets the settings screen start in its own task. CLEAR_TOP
                        // clears any activities above an existing instance of the target in that
                        // task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        ctx.startActivity(intent);
                    }
                } catch (Exception e) {
                    Logger.getInstance().log("d", e.getMessage());
                }
            }
        }
    }

    /**
     * Tries ACTION_DIAL first. If no activity handles it, the same Intent object is reused with
     * ACTION_CALL_BUTTON. A second ActivityNotFoundException is not caught and reaches the caller.
     */
    public static void openDialer(Context ctx) {
        Intent intent = new Intent();
        try {
            intent.setAction(Intent.ACTION_DIAL);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Changing only the action keeps the flags already set. addFlags ORs bits in, so
            // adding them again on the next lines changes nothing.
            intent.setAction(Intent.ACTION_CALL_BUTTON);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        }
    }

    /**
     * Acts only when getRomName reports the matching ROM and getXiaomiPermissionIntent found a
     * resolvable editor. In every other case it returns without feedback, and launch errors are
     * only logged.
     */
    public static void openXiaomiAppPermissionPage(ActivityFunctionPermissionRequester act) {
        String romName = getRomName(act);
        if (TextUtils.isEmpty(romName)) {
            return;
        }
        if (romName.equalsIgnoreCase("Xiaomi")) {
            Intent intent = getXiaomiPermissionIntent(act);
            if (intent != null) {
                try {
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    act.startActivity(intent);
                } catch (Exception e) {
                    Logger.getInstance().log("d", "launchMiAppPermissionPage " + e.getMessage());
                }
            }
        }
    }

    /**
     * Delegates the choice of screen to getOverlayPermissionIntent. When that returns null, for
     * example on an unlisted ROM below API 23, nothing is opened.
     */
    public static void openDrawOverlaysSettingPage(Context ctx) {
        Intent intent = getOverlayPermissionIntent(ctx);
        if (intent != null) {
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(intent);
            } catch (Exception e) {
                Logger.getInstance().log("d", "launchDrawOverlaysSettingPage " + e.getMessage());
            }
        }
    }

    /**
     * A null ctx is ignored, but there is no catch around startActivity, so a missing settings
     * activity throws to the caller.
     */
    public static void openSettings(Context ctx) {
        if (ctx == null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    /**
     * Opens the write-settings screen scoped to this package through the package: URI. There is no
     * version check and no catch, so callers must only use it where ACTION_MANAGE_WRITE_SETTINGS
     * exists.
     */
    public static void openWriteSettingsPage(Context ctx) {
        if (ctx == null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        intent.setData(Uri.parse("package:" + ctx.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    /**
     * Attaches a vendor-specific extra object to the notification by reflection, marked with
     * customizedIcon set to true. It only runs on devices that isXiaomiDevice accepts.
     */
    public static void setMiNotificationIcon(Context ctx, Notification notification) {
        if (!isXiaomiDevice(ctx))
            return;

        try {
            // Any missing class, constructor or field throws here or below and lands in the catch.
            // The assignment to the notification is the last step, so a failure before it leaves
            // the notification unmodified.
            Class<?> cls = Class.forName("android.app.MiuiNotification");
            Object miuiNotification = cls.newInstance();
            Field customizedIcon = miuiNotification.getClass().getDeclaredField("customizedIcon");
            customizedIcon.setAccessible(true);
            customizedIcon.set(miuiNotification, Boolean.TRUE);
            Field extraNotification = notification.getClass()
                    .getField("extraNotification");
            extraNotification.setAccessible(true);
            extraNotification.set(notification, miuiNotification);
        } catch (Exception e) {
            Logger.getInstance().log("d", "setMiNotificationIcon " + e.getMessage());
        }
    }

    /**
     * Sets the given op to MODE_ALLOWED for this package by calling AppOpsManager's non-public
     * setMode(int, int, String, int) by reflection. Binder.getCallingUid() returns this process's
     * own uid when called outside an incoming binder transaction. Every failure is logged and
     * swallowed, so callers learn the result only by checking the op again, as
     * checkOverlayPermission does.
     */
    public static void setAppOpMode(Context ctx, int op) {
        final AppOpsManager appOpsManager = (AppOpsManager) ctx.getSystemService(Context.APP_OPS_SERVICE);
        try {
            final Method setMode = AppOpsManager.class.getDeclaredMethod("setMode", new Class[]{int.class, int.class, String.class, int.class});
            setMode.invoke(appOpsManager, op, Binder.getCallingUid(), ctx.getPackageName(), AppOpsManager.MODE_ALLOWED);
        } catch (Exception e) {
            Logger.getInstance().log("d", "setMode " + op + " " + e.getMessage());
        }
    }

    /**
     * Returns true when the app may draw overlays, or when nothing can be done about it. From API
     * 23 the answer is Settings.canDrawOverlays, and a false result ends at the final false. Below
     * 23 it checks op 24 and, if that is not allowed, tries to set it and checks again. Example:
     * on API 22 with both checks false, it returns false only if getOverlayPermissionIntent finds
     * a page to send the user to. On an "Other" ROM that intent is null, so it returns true.
     */
    public static boolean checkOverlayPermission(Context ctx) {
        final int sdkint = Build.VERSION.SDK_INT;
        if (sdkint >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(ctx)) {
                // allowAppOp only reads the op through checkOpNoThrow and discards the result, so
                // this call does not change whether overlays are allowed.
                allowAppOp(ctx, "android:system_alert_window");
                return true;
            }
        } else {
            if (!isOverlayOpAllowed(ctx)) {
                setAppOpMode(ctx, 24);
                if (!isOverlayOpAllowed(ctx)) {
                    if (getOverlayPermissionIntent(ctx) != null) {
                        Logger.getInstance().log("d", "canDrawOverlays false has setting page");
                        return false;
                    }
                    Logger.getInstance().log("d", "canDrawOverlays true no setting page");
                }
            }
            // Reached whenever the pre-23 path did not return false: the op was already allowed,
            // became allowed after setAppOpMode, or no settings page exists.
            return true;
        }
        return false;
    }

    /**
     * From API 23 the answer is Settings.System.canWrite. Below 23 it tries to set op 23 and
     * returns true whether or not that succeeded.
     */
    public static boolean checkWriteSettingsPermission(Context ctx) {
        final int sdkint = Build.VERSION.SDK_INT;
        if (sdkint >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(ctx)) {
                allowAppOp(ctx, "android:write_settings");
                return true;
            }
        } else {
            setAppOpMode(ctx, 23);
            return true;
        }
        return false;
    }

    /**
     * Reads op 24 for this package through the non-public checkOp(int, int, String) by reflection
     * and compares it with MODE_ALLOWED. Any failure, including a missing method or a rejected
     * call wrapped in InvocationTargetException, returns false, which makes checkOverlayPermission
     * try setAppOpMode.
     */
    public static boolean isOverlayOpAllowed(Context ctx) {
        final AppOpsManager appOpsManager = (AppOpsManager) ctx.getSystemService(Context.APP_OPS_SERVICE);
        try {
            final Method method = AppOpsManager.class.getDeclaredMethod("checkOp", new Class[]{int.class, int.class, String.class});
            return ((Integer) method.invoke(appOpsManager, 24,
                    Binder.getCallingUid(), ctx.getPackageName())).intValue() == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            Logger.getInstance().log("d", "checkOp 24 " + e.getMessage());
            return false;
        }
    }

    /**
     * Despite the name, this only calls checkOpNoThrow with the string op name and ignores the
     * returned mode. In the code shown it changes no setting. Exceptions, such as a null service,
     * are logged.
     */
    public static void allowAppOp(Context ctx, String op) {
        try {
            ((AppOpsManager) ctx.getSystemService(Context.APP_OPS_SERVICE)).checkOpNoThrow(op,
                    Binder.getCallingUid(),
                    ctx.getPackageName());
        } catch (Exception e) {
            Logger.getInstance().log("d", "checkOp23 " + op + " " + e.getMessage());
        }
    }

    /**
     * For one ROM it tries two vendor screens that list installed accessibility services, in
     * order, and logs which one matched. All ROMs then fall back to the standard
     * ACTION_ACCESSIBILITY_SETTINGS. The result is null only when even that does not resolve.
     */
    public static Intent getAccessibilitySettingIntent(ActivityAccessibilitySetup ctx) {
        final String romname = getRomName(ctx);
        if ("Samsung".equalsIgnoreCase(romname)) {
            Intent intent = new Intent("com.samsung.accessibility.installed_service");
            if (ActivityDispatcher.isIntentResolvable(ctx, intent)) {
                Logger.getInstance().log("d", "getAccessibilitySetting OS_SAMSUNG 1");
                return intent;
            }
            intent = new Intent();
            intent.setComponent(new ComponentName("com.android.settings",
                    "com.android.settings.AccessibilityInstalledServiceActivity"));
            if (ActivityDispatcher.isIntentResolvable(ctx, intent)) {
                Logger.getInstance().log("d", "getAccessibilitySetting OS_SAMSUNG 2");
                return intent;
            }
        }
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        if (ActivityDispatcher.isIntentResolvable(ctx, intent)) {
            return intent;
        }
        return null;
    }

    /**
     * Asks a vendor PermissionManager class, by reflection, whether this app may send the
     * install-shortcut broadcast. A true answer becomes 0 and false becomes 1, matching the
     * convention of the other shortcut-state readers. It returns -1 for a null ctx or when the
     * class or method is missing or the call fails with one of the four caught exceptions.
     */
    public static int getHuaweiShortcutPermissionState(Context ctx) {
        if (ctx == null)
            return -1;

        final Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        boolean isAllow = false;
        try {
            Class<?> clazz = Class.forName("com.huawei.hsm.permission.PermissionManager");
            Method method = clazz.getDeclaredMethod("canSendBroadcast", Context.class, Intent.class);
            // The Class object is passed as the receiver. Method.invoke ignores the receiver for a
            // static method, so this works only if canSendBroadcast is static.
            isAllow = (boolean) method.invoke(clazz, ctx, intent);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException ignored) {
            return -1;
        }
        return isAllow ? 0 : 1;
    }

    /**
     * Reads a vendor-defined app op (10017) for this app through the hidden int overload of
     * checkOpNoThrow. The raw mode becomes a state code: "0" gives 0, "1" gives 1, "5" gives 2,
     * and anything else gives -1. Example: an Integer 5 result has toString "5", so state is 2 and
     * 2 is returned. Any reflective or security failure is swallowed and ends at the final -1.
     */
    public static int getXiaomiShortcutPermissionState(Context ctx) {
        if (ctx == null)
            return -1;

        int state;
        try {
            AppOpsManager ops = (AppOpsManager) ctx.getSystemService(Context.APP_OPS_SERVICE);
            String methodStr = "checkOpNoThrow";
            String pkg = ctx.getApplicationContext().getPackageName();
            // The uid comes from the app's ApplicationInfo rather than Binder, so the op is
            // checked for this app's own uid.
            int uid = ctx.getApplicationInfo().uid;

            // Class.forName on AppOpsManager's own name yields the same class object.
            // getDeclaredMethod is what reaches the int-op overload, which is not part of the
            // public API.
            Class<?> appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getDeclaredMethod(methodStr, int.class, int.class, String.class);

            Object result = checkOpNoThrowMethod.invoke(ops, 10017, uid, pkg);
            if (result == null) {
                return -1;
            }

            // Map the raw op mode to a state value
            switch (result.toString()) {
                case "0":
                    state = 0;
                    break;
                case "1":
                    state = 1;
                    break;
                case "5":
                    state = 2;
                    break;
                default:
                    state = -1;
            }

            // A state of -1 matches no case and falls out of the try to the final -1. Each other
            // case returns its own value, so the result equals state.
            switch (state) {
                case 0:
                    return 0;
                case 1:
                    return 1;
                case 2:
                    return 2;
            }
        } catch (Exception ignored) {
        }
        return -1;
    }

    /**
     * Reads a secure-settings row that lists launcher shortcut permissions as text and searches it
     * for this package. In the first non-empty value holding either marker, pkgName + ", 1" gives
     * 0 and pkgName + ", 0" gives 1, with the ", 1" form checked first. A failed query, null
     * cursor, missing "value" column, no match or any read error gives -1.
     */
    public static int getOppoShortcutPermissionState(Context ctx) {
        if (ctx == null)
            return -1;

        ContentResolver resolver = ctx.getContentResolver();
        if (resolver == null) {
            return -1;
        }
        Uri uri = Uri.parse("content://settings/secure/launcher_shortcut_permission_settings");
        Cursor cursor = null;
        try {
            // Query exceptions, such as a SecurityException from the provider, are ignored here
            // and turn into a null cursor, which returns -1 below.
            cursor = resolver.query(uri, null, null, null, null);
        } catch (Exception ignored) {
        }
        if (cursor == null) {
            return -1;
        }

        try {
            String pkgName = ctx.getApplicationContext().getPackageName();
            int valueIndex = cursor.getColumnIndex("value");
            if (valueIndex >= 0) {
                while (cursor.moveToNext()) {
                    String value = cursor.getString(valueIndex);
                    if (TextUtils.isEmpty(value)) {
                        continue;
                    }
                    if (value.contains(pkgName + ", 1")) {
                        return 0;
                    }
                    if (value.contains(pkgName + ", 0")) {
                        return 1;
                    }
                }
            }
        } catch (Exception ignored) {
        } finally {
            // finally closes the cursor on every exit, including the early returns from inside the
            // loop.
            cursor.close();
        }
        return -1;
    }

    /**
     * Chooses the per-ROM page in the same order as hasAutoStartPermissionPage. ROMs without a
     * branch, including "Honor", "ASUS" and "Other", get getFallbackAutoStartIntent. A last
     * resolvability check decides what is returned, so a failed branch yields null.
     */
    public static Intent resolveSettingsIntent(ActivityFunctionPermissionRequester ctx) {
        Intent intent = null;
        final String romname = getRomName(ctx);
        // romname is never null, because getRomName always returns one of its fixed names, so
        // equalsIgnoreCase can be called without a guard.
        if (romname.equalsIgnoreCase("Samsung")) {
            intent = new Intent();
            intent.setComponent(new ComponentName(
                    "com.sec.android.app.launcher",
                    "com.android.homescreen.settings.HomeScreenSettingsActivity"));
            intent = ActivityDispatcher.isIntentResolvable(ctx, intent) ? intent : null;
        } else if (romname.equalsIgnoreCase("vivo"))
            intent = getVivoPermissionIntent(ctx);
        else if (romname.equalsIgnoreCase("OPPO"))
            intent = getOppoShortcutSettingsIntent(ctx);
        else if (romname.equalsIgnoreCase("Huawei")) {
            if (Build.VERSION.SDK_INT >= 24) {
                intent = getAppDetailsIntent(ctx);
                intent = ActivityDispatcher.isIntentResolvable(ctx, intent) ? intent : null;
            }
        } else
            intent = getFallbackAutoStartIntent(ctx);
        if (ActivityDispatcher.isIntentResolvable(ctx, intent))
            return intent;
        return null;
    }

    /**
     * Dispatches to the ROM-specific shortcut reader and passes its code through unchanged: 0, 1
     * or 2 from the reader, -1 when unknown. ROMs outside the four handled ones return -1. A
     * SecurityException from a reader is logged and also gives -1, while other exceptions are
     * handled inside each reader.
     */
    public static int getShortcutPermissionState(Context ctx) {
        final String romname = getRomName(ctx);
        if (TextUtils.isEmpty(romname))
            return -1;
        try {
            if (romname.equalsIgnoreCase("vivo")) {
                return getVivoShortcutPermissionState(ctx);
            } else if (romname.equalsIgnoreCase("Huawei")) {
                return getHuaweiShortcutPermissionState(ctx);
            } else if (romname.equalsIgnoreCase("Xiaomi")) {
                return getXiaomiShortcutPermissionState(ctx);
            } else if (romname.equalsIgnoreCase("OPPO")) {
                return getOppoShortcutPermissionState(ctx);
            }
        } catch (SecurityException e) {
            Logger.getInstance().log("d", e.getMessage());
        }
        return -1;
    }

    /**
     * Scans the launcher's favorites provider for rows whose title equals this app's label and
     * maps the shortcutPermission column: 16 gives 0, 1 or 17 gives 1, 18 gives 2. A matching row
     * with any other value does not decide, and the scan continues. Example: a row titled with the
     * app label holding 17 returns 1. Both columns must exist, otherwise -1.
     */
    public static int getVivoShortcutPermissionState(Context ctx) {
        if (ctx == null)
            return -1;

        ContentResolver resolver = ctx.getContentResolver();
        if (resolver == null) {
            return -1;
        }
        Uri uri = Uri.parse("content://com.bbk.launcher2.settings/favorites");
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, null, null, null, null);
        } catch (Exception ignored) {
        }
        if (cursor == null) {
            return -1;
        }
        try {
            final int titleIndex = cursor.getColumnIndex("title");
            final int shortcutPermissionIndex = cursor.getColumnIndex("shortcutPermission");
            if (titleIndex >= 0 && shortcutPermissionIndex >= 0) {
                while (cursor.moveToNext()) {
                    String title = cursor.getString(titleIndex);
                    if (TextUtils.isEmpty(title)) {
                        continue;
                    }
                    // getAppLabel is called again for every row. If it returns null, equals is
                    // always false and the method ends at -1. Apps that share the same label would
                    // also match here.
                    if (title.equals(getAppLabel(ctx))) {
                        int state = cursor.getInt(shortcutPermissionIndex);
                        if (state == 1 || state == 17) {
                            return 1;
                        } else if (state == 16) {
                            return 0;
                        } else if (state == 18) {
                            return 2;
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        } finally {
            cursor.close();
        }
        return -1;
    }

    /**
     * Returns the app label from the package manager. It returns null when getPackageInfo gives
     * null and "" when the package is not found, so callers comparing titles must handle both. The
     * numeric flag is passed to getPackageInfo unchanged.
     */
    public static String getAppLabel(Context ctx) {
        String label = null;
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(ctx.getApplicationContext().getPackageName(),
                    16384);
            if (packageInfo == null) {
                return label;
            }
            label = packageInfo.applicationInfo.loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException ignored) {
            label = "";
        }
        return label;
    }

    /**
     * Tries one or two vendor permission or security screens for the current ROM, each passed this
     * package name where an extra is set. If none resolves, or the ROM has no branch, it returns
     * getAppDetailsIntent. The result can still be null when neither app details nor the settings
     * screen resolves.
     */
    public static Intent getFallbackAutoStartIntent(Context ctx) {
        String romName = getRomName(ctx);
        Intent intent = null;
        if (romName.equalsIgnoreCase("Honor") || romName.equalsIgnoreCase("Huawei")) {
            intent = getAppDetailsIntent(ctx);
            if (ActivityDispatcher.isIntentResolvable(ctx, intent)) {
                return intent;
            }
        } else if (romName.equalsIgnoreCase("Xiaomi")) {
            // getXiaomiPermissionIntent only returns intents that already passed the resolvability
            // check, so a null test is enough here.
            intent = getXiaomiPermissionIntent(ctx);
            if (intent != null) {
                return intent;
            }
        } else if (romName.equalsIgnoreCase("vivo")) {
            // This candidate opens the launcher activity of a fixed package selected with
            // setPackage, rather than a specific component.
            intent = new Intent();
            intent.setPackage("com.bairenkeji.icaller");
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setAction(Intent.ACTION_MAIN);
            if (ActivityDispatcher.isIntentResolvable(ctx, intent)) {
                return intent;
            }
        } else if (romName.equalsIgnoreCase("OPPO")) {
            intent = new Intent();
            intent.putExtra("packageName", ctx.getPackageName());
            intent.setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.PermissionManagerActivity"));
            if (ActivityDispatcher.isIntentResolvable(ctx, intent)) {
                return intent;
            }
            // Second attempt for this ROM: opens the security-center package's launcher entry when
            // the specific permission manager screen is not available.
            intent = new Intent();
            intent.setPackage("com.coloros.safecenter");
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setAction(Intent.ACTION_MAIN);
            if (ActivityDispatcher.isIntentResolvable(ctx, intent)) {
                return intent;
            }
        } else if (romName.equalsIgnoreCase("Meizu")) {
            intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("packageName", ctx.getPackageName());
            if (ActivityDispatcher.isIntentResolvable(ctx, intent)) {
                return intent;
            }
        } else if (romName.equalsIgnoreCase("Coolpad")) {
            intent = new Intent();
            intent.setPackage("com.yulong.android.security:remote");
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setAction(Intent.ACTION_MAIN);
            if (ActivityDispatcher.isIntentResolvable(ctx, intent)) {
                return intent;
            }
        } else if (romName.equalsIgnoreCase("Sony")) {
            intent = new Intent();
            intent.putExtra("packageName", ctx.getPackageName());
            intent.setComponent(new ComponentName("com.sonymobile.cta", "com.sonymobile.cta.SomcCTAMainActivity"));
            if (ActivityDispatcher.isIntentResolvable(ctx, intent)) {
                return intent;
            }
        } else if (romName.equalsIgnoreCase("LG")) {
            intent = new Intent();
            intent.putExtra("packageName", ctx.getPackageName());
            intent.setAction(Intent.ACTION_MAIN);
            intent.setComponent(new ComponentName("com.android.settings",
                    "com.android.settings.Settings$AccessLockSummaryActivity"));
            if (ActivityDispatcher.isIntentResolvable(ctx, intent)) {
                return intent;
            }
        }
        // Common fallback for every branch that did not return, and for any ROM name without a
        // branch.
        return getAppDetailsIntent(ctx);
    }

    /**
     * Returns an auto-start management screen for the current ROM by trying known components in
     * order. ROM names without a branch, including "Other", return null straight away. Within a
     * branch, a candidate that resolves is returned at once. The Intent left over after the last
     * failed attempt gets one more check at the end, which matters for the first branch, whose
     * final candidate is only built and not yet tested when the branch ends.
     */
    public static Intent getAutoStartIntent(Context ctx) {
        Intent intent = null;
        final String romName = getRomName(ctx);
        if (TextUtils.isEmpty(romName)) {
            return null;
        }
        // This blank Intent is reused by branches that call setComponent on it without creating a
        // new one. Other branches replace it before their first attempt.
        intent = new Intent();
        if (romName.equalsIgnoreCase("Xiaomi")) {
            intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
            if (ActivityDispatcher.isIntentResolvable(ctx, intent)) {
                return intent;
            }
            // This action-based candidate is not checked inside the branch. It falls through to
            // the common check at the end and is returned only if it resolves there.
            intent = new Intent("miui.intent.action.OP_AUTO_START");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
        } else if (romName.equalsIgnoreCase("OPPO")) {
            intent.setComponent(new ComponentName("com.coloros.safecenter",
                    "com.coloros.safecenter" + ".permission.startup.StartupAppListActivity"));
            if (ActivityDispatcher.isIntentResolvable(ctx, intent)) {
                return intent;
            }
            intent = new Intent();
            intent.setComponent(new ComponentName("com.color.safecenter",
                    "com.color.safecenter" + ".permission.startup.StartupAppListActivity"));
            if (ActivityDispatcher.isIntentResolvable(ctx, intent)) {
                return intent;
            }
            intent = new Intent();
            intent.setComponent(new ComponentName("com.coloros.safecenter",
                    "com.coloros.safecenter" + ".startupapp.StartupAppListActivity"));
            if (ActivityDispatcher.isIntentResolvable(ctx, intent)) {
                return intent;
            }
            intent = new Intent();
            intent.setComponent(new ComponentName("com.oppo.safe",
                    "com.oppo.safe" + ".permission.startup.StartupAppListActivity"));
            if (ActivityDispatcher.isIntentResolvable(ctx, intent)) {
                return intent;
            }
            intent = new Intent();
            intent.setComponent(new ComponentName("com.coloros.oppoguardelf",
                    "com.coloros.powermanager" + ".fuelgaue.PowerUsageModelActivity"));
            if (ActivityDispatcher.isIntentResolvable(ctx, intent)) {
                return intent;
            }
        } else if (romName.equalsIgnoreCase("vivo")) {
            intent.setComponent(new ComponentName("com.vivo.permissionmanager",
                    "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
            if (ActivityDispatcher.isIntentResolvable(ctx, intent)) {
                return intent;
            }
            intent = new Intent();
            intent.setComponent(new ComponentName("com.iqoo.secure",
                    "com.iqoo.secure" + ".phoneoptimize.BgStartUpManager"));
            if (ActivityDispatcher.isIntentResolvable(ctx, intent)) {
                return intent;
            }
            intent = new Intent();
            intent.setComponent(new ComponentName("com.vivo.permissionmanager",
                    "com.vivo.permissionmanager.activity.PurviewTabActivity"));
            if (ActivityDispatcher.isIntentResolvable(ctx, intent)) {
                return intent;
            }
            intent = new Intent();
            intent.setComponent(new ComponentName("com.iqoo.secure",
                    "com.iqoo.secure" + ".ui.phoneoptimize.SoftwareManagerActivity"));
            if (ActivityDispatcher.isIntentResolvable(ctx, intent)) {
                return intent;
            }
            intent = new Intent();
            intent.setComponent(new ComponentName("com.iqoo.secure",
                    "com.iqoo.secure" + ".ui.phoneoptimize.AddWhiteListActivity"));
            if (ActivityDispatcher.isIntentResolvable(ctx, intent)) {
                return intent;
            }
        } else if (romName.equalsIgnoreCase("Samsung")) {
            intent = new Intent();
            intent.setComponent(new ComponentName("com.samsung.android.sm_cn",
                    "com.samsung" + ".android.sm.autorun.ui.AutoRunActivity"));
            if (ActivityDispatcher.isIntentResolvable(ctx, intent)) {
                return intent;
            }
            intent = new Intent();
            intent.setComponent(new ComponentName("com.samsung.android.sm_cn",
                    "com.samsung" + ".android.sm.ui.ram.AutoRunActivity"));
            if (ActivityDispatcher.isIntentResolvable(ctx, intent)) {
                return intent;
            }
            intent = new Intent();
            intent.setComponent(new ComponentName("com.samsung.android.sm_cn",
                    "com.samsung" + ".android.sm.ui.appmanagement.AppManagementActivity"));
            if (ActivityDispatcher.isIntentResolvable(ctx, intent)) {
                return intent;
            }
            intent = new Intent();
            intent.setComponent(new ComponentName("com.samsung.android.sm_cn",
                    "com.samsung" + ".android.sm.ui.cstyleboard.SmartManagerDashBoardActivity"));
            if (ActivityDispatcher.isIntentResolvable(ctx, intent)) {
                return intent;
            }
            intent = new Intent();
            intent.setComponent(new ComponentName("com.samsung.android.sm_cn",
                    "com.samsung" + ".android.sm_cn.app.dashboard.SmartManagerDashBoardActivity"));
            if (ActivityDispatcher.isIntentResolvable(ctx, intent)) {
                return intent;
            }
            intent = new Intent();
            intent.setComponent(new ComponentName("com.samsung.android.sm",
                    "com.samsung" + ".android.sm.autorun.ui.AutoRunActivity"));
            if (ActivityDispatcher.isIntentResolvable(ctx, intent)) {
                return intent;
            }
            intent = new Intent();
            intent.setComponent(new ComponentName("com.samsung.android.sm",
                    "com.samsung" + ".android.sm.ui.ram.AutoRunActivity"));
            if (ActivityDispatcher.isIntentResolvable(ctx, intent)) {
                return intent;
            }
            intent = new Intent();
            intent.setComponent(new ComponentName("com.samsung.android.sm",
                    "com.samsung" + ".android.sm.ui.appmanagement.AppManagementActivity"));
            if (ActivityDispatcher.isIntentResolvable(ctx, intent)) {
                return intent;
            }
            intent = new Intent();
            intent.setComponent(new ComponentName("com.samsung.android.sm",
                    "com.samsung" + ".android.sm.ui.cstyleboard.SmartManagerDashBoardActivity"));
            if (ActivityDispatcher.isIntentResolvable(ctx, intent)) {
                return intent;
            }
            intent = new Intent();
            intent.setComponent(new ComponentName("com.samsung.android.sm",
                    "com.samsung" + ".android.sm.app.dashboard.SmartManagerDashBoardActivity"));
            if (ActivityDispatcher.isIntentResolvable(ctx, intent)) {
                return intent;
            }
            intent = new Intent();
            // getLaunchIntentForPackage returns null when the package is not installed or has no
            // launcher activity. That null goes straight to the resolvability check.
            intent = ctx.getPackageManager().getLaunchIntentForPackage("com.samsung.android.sm");
            if (ActivityDispatcher.isIntentResolvable(ctx, intent)) {
                return intent;
            }
        } else if (romName.equalsIgnoreCase("Honor") || romName.equalsIgnoreCase("Huawei")) {
            // The first attempt for these two ROM names is an action-only intent, so any activity
            // declaring that action can answer it. Component candidates and the package's launch
            // intent follow.
            intent = new Intent();
            intent.setAction("huawei.intent.action.HSM_BOOTAPP_MANAGER");
            if (ActivityDispatcher.isIntentResolvable(ctx, intent)) {
                return intent;
            }
            intent = new Intent();
            intent.setComponent(new ComponentName("com.huawei.systemmanager",
                    "com.huawei.systemmanager" + ".startupmgr.ui.StartupNormalAppListActivity"));
            if (ActivityDispatcher.isIntentResolvable(ctx, intent)) {
                return intent;
            }
            intent = new Intent();
            intent.setComponent(new ComponentName("com.huawei.systemmanager",
                    "com.huawei.systemmanager" + ".appcontrol.activity.StartupAppControlActivity"));
            if (ActivityDispatcher.isIntentResolvable(ctx, intent)) {
                return intent;
            }
            intent = new Intent();
            intent.setComponent(new ComponentName("com.huawei.systemmanager",
                    "com.huawei.systemmanager" + ".optimize.bootstart.BootStartActivity"));
            if (ActivityDispatcher.isIntentResolvable(ctx, intent)) {
                return intent;
            }
            intent = ctx.getPackageManager().getLaunchIntentForPackage("com.huawei.systemmanager");
            if (ActivityDispatcher.isIntentResolvable(ctx, intent)) {
                return intent;
            }
        } else if (romName.equalsIgnoreCase("ASUS")) {
            intent.setComponent(new ComponentName("com.asus.mobilemanager",
                    "com.asus" + ".mobilemanager.autostart.AutoStartActivity"));
            if (ActivityDispatcher.isIntentResolvable(ctx, intent)) {
                return intent;
            }
            intent = ctx.getPackageManager().getLaunchIntentForPackage("com.asus.mobilemanager");
            if (ActivityDispatcher.isIntentResolvable(ctx, intent)) {
                return intent;
            }
        } else if (romName.equalsIgnoreCase("Meizu")) {
            intent = new Intent();
            intent.setComponent(new ComponentName("com.meizu.safe",
                    "com.meizu.safe" + ".SecurityCenterActivity"));
            if (ActivityDispatcher.isIntentResolvable(ctx, intent)) {
                return intent;
            }
        } else if (romName.equalsIgnoreCase("Oneplus")) {
            intent = new Intent();
            intent.setComponent(new ComponentName("com.oneplus.security",
                    "com.oneplus.security" + ".chainlaunch.view.ChainLaunchAppListActivity"));
            if (ActivityDispatcher.isIntentResolvable(ctx, intent)) {
                return intent;
            }
        } else if (romName.equalsIgnoreCase("Htc")) {
            intent = new Intent();
            intent.setComponent(new ComponentName("com.htc.pitroad",
                    "com.htc.pitroad" + ".landingpage.activity.LandingPageActivity"));
            if (ActivityDispatcher.isIntentResolvable(ctx, intent)) {
                return intent;
            }
        } else if (romName.equalsIgnoreCase("Letv")) {
            intent = new Intent();
            intent.setComponent(new ComponentName("com.letv.android.letvsafe",
                    "com.letv.android.letvsafe.AutobootManageActivity"));
            if (ActivityDispatcher.isIntentResolvable(ctx, intent)) {
                return intent;
            }
        } else if (romName.equalsIgnoreCase("Zte")) {
            intent = new Intent();
            intent.setComponent(new ComponentName("com.zte.heartyservice",
                    "com.zte.heartyservice.autorun.AppAutoRunManager"));
            if (ActivityDispatcher.isIntentResolvable(ctx, intent)) {
                return intent;
            }
        } else {
            return null;
        }
        // In branches whose candidates all failed, this repeats the check on the last candidate
        // and returns null. Only the action candidate of the first branch can succeed here.
        if (ActivityDispatcher.isIntentResolvable(ctx, intent)) {
            return intent;
        }
        return null;
    }

    /**
     * Returns the vendor security-scan settings component when the ROM matches and the component
     * resolves. For other ROMs intent stays null and the method returns null unless the final
     * check accepts it.
     */
    public static Intent getXiaomiSecurityScanIntent(Context ctx) {
        Intent intent = null;
        final String romName = getRomName(ctx);
        if (TextUtils.isEmpty(romName)) {
            return null;
        }
        if (romName.equalsIgnoreCase("Xiaomi")) {
            intent = new Intent();
            intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui" +
                    ".securityscan.ui.settings.SettingsActivity"));
            if (ActivityDispatcher.isIntentResolvable(ctx, intent)) {
                return intent;
            }
        }
        if (ActivityDispatcher.isIntentResolvable(ctx, intent)) {
            return intent;
        }
        return null;
    }

    /**
     * Opens a screen for choosing default or assistant apps. From API 30 (R) it tries the voice
     * input settings first. Then it tries the standard default-apps screen, and then, for two ROM
     * names only, a specific preferred-apps settings activity. The result is null if none
     * resolves.
     */
    @TargetApi(24)
    public static Intent getDefaultAppsIntent(Context ctx) {
        Intent intent = null;
        final String romName = getRomName(ctx);
        if (TextUtils.isEmpty(romName)) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            intent = new Intent(Settings.ACTION_VOICE_INPUT_SETTINGS);
            if (ActivityDispatcher.isIntentResolvable(ctx, intent))
                return intent;
        }
        intent = new Intent(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS);
        if (ActivityDispatcher.isIntentResolvable(ctx, intent))
            return intent;

        if (romName.equalsIgnoreCase("Honor") || romName.equalsIgnoreCase("Huawei")) {
            intent = new Intent();
            intent.setClassName("com.android.settings", "com.android.settings.Settings$PreferredListSettingsActivity");
            if (ActivityDispatcher.isIntentResolvable(ctx, intent))
                return intent;
        }
        return null;
    }

    /**
     * Reads a second vendor-defined app op (10021) in the same way as
     * getXiaomiShortcutPermissionState, and maps "0", "1" and "5" to 0, 1 and 2, with -1 for
     * everything else. Other ROMs and a null ctx give -1. getRomName(null) is "Other", so the
     * inner null check is reached only with a non-null ctx.
     */
    public static int getXiaomiBackgroundPopupState(Context ctx) {
        final String rom = getRomName(ctx);
        if (TextUtils.isEmpty(rom))
            return -1;
        if (rom.equalsIgnoreCase("Xiaomi")) {
            if (ctx == null)
                return -1;
            try {
                AppOpsManager ops = (AppOpsManager)
                        ctx.getSystemService(Context.APP_OPS_SERVICE);
                String op = "checkOpNoThrow";
                String pkg = ctx.getApplicationContext().getPackageName();
                int uid = ctx.getApplicationInfo().uid;

                Class<?> appOpsClass = Class.forName(AppOpsManager.class.getName());
                Method checkOpNoThrowMethod = appOpsClass.getDeclaredMethod(op, int.class,
                        int.class, String.class);

                Object result = checkOpNoThrowMethod.invoke(ops, 10021, uid, pkg);
                if (result == null) {
                    return -1;
                }

                // Map the raw op mode to a state value
                int state;
                switch (result.toString()) {
                    case "0":
                        state = 0;
                        break;
                    case "1":
                        state = 1;
                        break;
                    case "5":
                        state = 2;
                        break;
                    default:
                        state = -1;
                }

                switch (state) {
                    case 0:
                        return 0;
                    case 1:
                        return 1;
                    case 2:
                        return 2;
                }
            } catch (Exception ignored) {
            }
        }
        return -1;
    }

    /**
     * From API 23 it uses the platform overlay screen: first scoped to this package through the
     * package: URI, then the unscoped list of apps. It returns null if neither resolves. Below 23
     * it tries vendor screens for a handful of ROM names, and everything else, including "Other",
     * ends at null. checkOverlayPermission uses that null to decide whether prompting makes sense.
     */
    public static Intent getOverlayPermissionIntent(Context ctx) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            intent.setData(Uri.parse("package:" + ctx.getPackageName()));
            if (ActivityDispatcher.isIntentResolvable(ctx, intent)) {
                return intent;
            }
            intent = new Intent();
            intent.setAction(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            if (ActivityDispatcher.isIntentResolvable(ctx, intent)) {
                return intent;
            }
            return null;
        } else {
            final String romname = getRomName(ctx);
            if (romname.equalsIgnoreCase("Xiaomi")) {
                Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                intent.putExtra("extra_pkgname", ctx.getPackageName());
                intent.setClassName("com.miui.securitycenter",
                        "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                if (ActivityDispatcher.isIntentResolvable(ctx, intent)) {
                    return intent;
                }
                // The same Intent is reused, so the action and extra_pkgname extra from the first
                // attempt still apply. Only the target class changes.
                intent.setClassName("com.miui.securitycenter",
                        "com.miui.permcenter.permissions.PermissionsEditorActivity");
                if (ActivityDispatcher.isIntentResolvable(ctx, intent)) {
                    return intent;
                }
            } else if (romname.equalsIgnoreCase("Honor") || romname.equalsIgnoreCase("Huawei")) {
                Intent intent = new Intent();
                intent.setClassName("com.huawei.systemmanager",
                        "com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity");
                if (ActivityDispatcher.isIntentResolvable(ctx, intent)) {
                    return intent;
                }
                // Reusing the Intent means the showTabsNumber extra added next stays on the third
                // candidate as well.
                intent.setClassName("com.huawei.systemmanager",
                        "com.huawei.notificationmanager.ui.NotificationManagmentActivity");
                intent.putExtra("showTabsNumber", 1);
                if (ActivityDispatcher.isIntentResolvable(ctx, intent)) {
                    return intent;
                }
                intent.setClassName("com.huawei.systemmanager",
                        "com.huawei.permissionmanager.ui.MainActivity");
                if (ActivityDispatcher.isIntentResolvable(ctx, intent)) {
                    return intent;
                }
            } else if (romname.equalsIgnoreCase("Meizu")) {
                Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
                intent.setClassName("com.meizu.safe", "com.meizu.safe.security.AppSecActivity");
                intent.putExtra("packageName", ctx.getPackageName());
                if (ActivityDispatcher.isIntentResolvable(ctx, intent)) {
                    return intent;
                }
            } else if (romname.equalsIgnoreCase("OPPO")) {
                // All three attempts on this branch share one Intent. The action and class are
                // replaced together each time, and the packageName extra stays set.
                Intent intent = new Intent();
                intent.putExtra("packageName", ctx.getPackageName());
                intent.setAction("com.oppo.safe");
                intent.setClassName("com.oppo.safe", "com.oppo.safe.permission.floatwindow.FloatWindowListActivity");
                if (ActivityDispatcher.isIntentResolvable(ctx, intent)) {
                    return intent;
                }
                intent.setAction("com.color.safecenter");
                intent.setClassName("com.color.safecenter", "com.color.safecenter.permission.floatwindow.FloatWindowListActivity");
                if (ActivityDispatcher.isIntentResolvable(ctx, intent)) {
                    return intent;
                }
                intent.setAction("com.coloros.safecenter");
                intent.setClassName("com.coloros.safecenter", "com.coloros.safecenter.sysfloatwindow.FloatWindowListActivity");
                if (ActivityDispatcher.isIntentResolvable(ctx, intent)) {
                    return intent;
                }
            } else if (romname.equalsIgnoreCase("vivo")) {
                // Unlike the branches above, each candidate here is a fresh Intent, so extras from
                // one attempt never carry over to the next.
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.vivo.permissionmanager",
                        "com.vivo.permissionmanager.activity.PurviewTabActivity"));
                if (ActivityDispatcher.isIntentResolvable(ctx, intent)) {
                    return intent;
                }
                intent = new Intent();
                intent.putExtra("packageName", ctx.getPackageName());
                intent.setClassName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.FloatWindowManager");
                if (ActivityDispatcher.isIntentResolvable(ctx, intent)) {
                    return intent;
                }
                intent = new Intent();
                intent.putExtra("packageName", ctx.getPackageName());
                intent.setClassName("com.iqoo.secure", "com.iqoo.secure.MainGuideActivity");
                if (ActivityDispatcher.isIntentResolvable(ctx, intent)) {
                    return intent;
                }
                intent = new Intent();
                intent.putExtra("packageName", ctx.getPackageName());
                intent.setClassName("com.iqoo.secure", "com.iqoo.secure.MainActivity");
                if (ActivityDispatcher.isIntentResolvable(ctx, intent)) {
                    return intent;
                }
                intent = new Intent();
                intent.putExtra("packageName", ctx.getPackageName());
                intent.setComponent(new ComponentName("com.iqoo.secure", "com.iqoo.secure.safeguard.PurviewTabActivity"));
                if (ActivityDispatcher.isIntentResolvable(ctx, intent)) {
                    return intent;
                }
                intent = new Intent();
                intent.putExtra("packageName", ctx.getPackageName());
                intent.setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo" + ".permissionmanager.activity.SoftPermissionDetailActivity"));
                intent.setAction("secure.intent.action.softPermissionDetail");
                if (ActivityDispatcher.isIntentResolvable(ctx, intent)) {
                    return intent;
                }
            }
        }
        return null;
    }

    /**
     * Tries a launcher shortcut-settings activity and then a permission manager activity. Both
     * carry this package name under "packageName" because the same Intent is reused. Returns null
     * when neither resolves. hasAutoStartPermissionPage and resolveSettingsIntent use this for one
     * ROM.
     */
    public static Intent getOppoShortcutSettingsIntent(Context ctx) {
        Intent intent = new Intent();
        intent.putExtra("packageName", ctx.getPackageName());
        intent.setClassName("com.oppo.launcher", "com.oppo.launcher.shortcut.ShortcutSettingsActivity");
        if (ActivityDispatcher.isIntentResolvable(ctx, intent)) {
            return intent;
        }
        // setComponent replaces the class set by setClassName, so only the target changes between
        // the two attempts.
        intent.setComponent(new ComponentName("com.color.safecenter", "com.color." + "safecenter.permission.PermissionManagerActivity"));
        if (ActivityDispatcher.isIntentResolvable(ctx, intent)) {
            return intent;
        }
        return null;
    }

    /**
     * Tries two permission-detail components and then an action-based match with CATEGORY_DEFAULT,
     * each with the package name under the lowercase key "packagename" (other builders in this
     * class use "packageName"). Returns the first one that resolves, or null.
     */
    public static Intent getVivoPermissionIntent(Context ctx) {
        Intent intent = new Intent();
        intent.putExtra("packagename", ctx.getPackageName());
        intent.setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo" + ".permissionmanager.activity.SoftPermissionDetailActivity"));
        if (ActivityDispatcher.isIntentResolvable(ctx, intent)) {
            return intent;
        }
        intent = new Intent();
        intent.putExtra("packagename", ctx.getPackageName());
        intent.setComponent(new ComponentName("com.iqoo.secure",
                "com.iqoo.secure" + ".safeguard.SoftPermissionDetailActivity"));
        if (ActivityDispatcher.isIntentResolvable(ctx, intent)) {
            return intent;
        }
        intent = new Intent();
        intent.putExtra("packagename", ctx.getPackageName());
        intent.setAction("permission.intent.action.softPermissionDetail");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (ActivityDispatcher.isIntentResolvable(ctx, intent)) {
            return intent;
        }
        return null;
    }

    /**
     * Returns the system dialog that asks to exempt this package from battery optimizations. It is
     * used only from API 23, and null is returned for a null context, older versions or when
     * nothing resolves. The SuppressLint annotation silences Lint's BatteryLife check for this
     * action.
     */
    @SuppressLint("BatteryLife")
    public static Intent getBatteryOptimizationIntent(Context context) {
        if (context == null) {
            return null;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            if (ActivityDispatcher.isIntentResolvable(context, intent)) {
                return intent;
            }
        }
        return null;
    }

    /**
     * Tries the permission-editor action restricted to the security-center package first, then the
     * same action open to any app that declares it. Both carry this package under extra_pkgname.
     * Since only resolvable intents are returned, callers treat non-null as "the page exists".
     */
    public static Intent getXiaomiPermissionIntent(Context ctx) {
        Intent intent = new Intent();
        intent.setPackage("com.miui.securitycenter");
        intent.setAction("miui.intent.action.APP_PERM_EDITOR");
        intent.putExtra("extra_pkgname", ctx.getPackageName());
        if (ActivityDispatcher.isIntentResolvable(ctx, intent)) {
            return intent;
        }
        intent = new Intent();
        intent.setAction("miui.intent.action.APP_PERM_EDITOR");
        intent.putExtra("extra_pkgname", ctx.getPackageName());
        if (ActivityDispatcher.isIntentResolvable(ctx, intent)) {
            return intent;
        }
        return null;
    }

    /**
     * Last-resort target for several builders: this app's details page through a package: URI,
     * then the top-level settings screen. Returns null only if both fail to resolve.
     */
    public static Intent getAppDetailsIntent(Context ctx) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        final String packageName = ctx.getPackageName();
        intent.setData(Uri.fromParts("package", packageName, null));
        if (ActivityDispatcher.isIntentResolvable(ctx, intent)) {
            return intent;
        }
        intent = new Intent(Settings.ACTION_SETTINGS);
        if (ActivityDispatcher.isIntentResolvable(ctx, intent)) {
            return intent;
        }
        return null;
    }

    /**
     * Maps Build.MANUFACTURER to one of seven names by case-insensitive comparison, or "Other"
     * when none match. Every check needs a non-null ctx, so getRomName(null) is always "Other".
     * The result is never null or empty, so the empty checks in callers never return early. Each
     * manufacturer string can match only one branch, so order matters only for keeping the list
     * readable.
     */
    public static String getRomName(Context ctx) {
        String rom = "Other";
        if (isXiaomiDevice(ctx)) {
            rom = "Xiaomi";
        } else if (ctx != null && !TextUtils.isEmpty(Build.MANUFACTURER) && Build.MANUFACTURER.equalsIgnoreCase("OPPO")) {
            rom = "OPPO";
        } else if (ctx != null && !TextUtils.isEmpty(Build.MANUFACTURER) && Build.MANUFACTURER.equalsIgnoreCase("vivo")) {
            rom = "vivo";
        } else if (isHuaweiDevice(ctx)) {
            rom = "Huawei";
        } else if (ctx != null && !TextUtils.isEmpty(Build.MANUFACTURER) && Build.MANUFACTURER.equalsIgnoreCase("Honor")) {
            rom = "Honor";
        } else if (isSamsungDevice(ctx)) {
            rom = "Samsung";
        } else if (ctx != null && !TextUtils.isEmpty(Build.MANUFACTURER) && Build.MANUFACTURER.equalsIgnoreCase("ASUS")) {
            rom = "ASUS";
        }
        return rom;
    }

    /**
     * True only for a non-null ctx on the matching ROM when getXiaomiPermissionIntent found a
     * resolvable editor. hasAutoStartPermissionPage uses it for that ROM.
     */
    public static boolean hasXiaomiPermissionIntent(Context ctx) {
        Intent intent = null;
        if (ctx != null) {
            final String romname = getRomName(ctx);
            if (!TextUtils.isEmpty(romname) && romname.equalsIgnoreCase("Xiaomi")) {
                intent = getXiaomiPermissionIntent(ctx);
            }
        }
        return intent != null;
    }

    /**
     * Null-safe wrapper. It is true exactly when getAutoStartIntent finds a resolvable screen, so
     * it is false for any ROM name without a branch there.
     */
    public static boolean hasAutoStartIntent(Context ctx) {
        if (ctx == null) return false;
        return PermissionHelper.getAutoStartIntent(ctx) != null;
    }

    /**
     * Other names callers use for the members above.
     */
    public static Intent getAccessibilitySettingsIntent(ActivityAccessibilitySetup ctx) {
        // Delegates unchanged, including the vendor-first order and the possible null result.
        return getAccessibilitySettingIntent(ctx);
    }

    /**
     * Unlike getAccessibilitySettingsIntent, this goes straight to the standard accessibility
     * screen without vendor candidates or a resolvability check. A null ctx or a missing activity
     * throws to the caller.
     */
    public static void openAccessibilitySettings(Context ctx) {
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    public static Intent getAssistSettingsIntent(Context ctx) {
        // Same result as getDefaultAppsIntent, including the API 30 voice-input preference and the
        // possible null.
        return getDefaultAppsIntent(ctx);
    }

    public static void openPhoneApp(Context ctx) {
        // Same behaviour as openDialer, including the uncaught second ActivityNotFoundException.
        openDialer(ctx);
    }

    /**
     * Single point through which every resolvability check in this class passes, delegating to
     * DisplayUtils.isIntentResolvable. Changing that rule changes which candidate each builder
     * returns and whether the has* methods report true.
     */
    static final class ActivityDispatcher {
        static boolean isIntentResolvable(Context ctx, Intent intent) {
            return DisplayUtils.isIntentResolvable(ctx, intent);
        }
    }
}
