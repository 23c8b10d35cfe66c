/*
 * Opens system pages, and pages supplied by PermissionHelper, where the user can grant what a
 * function needs, with one listener per button and the constructor's mode choosing the page. Most
 * modes get an intent from PermissionHelper, add NEW_TASK and CLEAR_TOP and start it. A launch
 * failure ends in a log line, a toast or a fallback to the app's details page. The notification
 * mode either opens the app's notification settings or requests the notification runtime
 * permissions through the activity's permissionLauncher.
 */
package app.action;


import com.obvania.buttonmaster.R;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;

import app.backup.PermissionRequester;
import logging.Logger;
import app.notice.ButtonMasterUtils;
import app.permission.PermissionHelper;
import com.obvania.buttonmaster.ui.ActivityFunctionPermissionRequester;

import java.util.List;

public final class ToggleClickListener implements View.OnClickListener {
    public final ActivityFunctionPermissionRequester requester;

    // action ids
    public static final int ACTION_LAUNCH_ADD_HOME_SHORTCUT_PERMISSION_PAGE = 0;
    public static final int ACTION_LAUNCH_WRITE_SETTINGS_PERMISSION_PAGE = 1;
    public static final int ACTION_LAUNCH_NOTIFICATION_PERMISSION_PAGE = 2;
    public static final int ACTION_LAUNCH_XIAOMI_APP_PERMISSION_PAGE = 3;
    public static final int ACTION_LAUNCH_BATTERY_OPTIMIZATION_PAGE = 4;
    public static final int ACTION_LAUNCH_XIAOMI_SECURITY_SCANNER_PAGE = 5;
    public static final int ACTION_LAUNCH_BATTERY_OPTIMIZATION_PAGE_2 = 6;

    /**
     * Chosen at construction; 4, 6 and any unknown value all run the battery optimization branch.
     */
    public final int mode;

    public ToggleClickListener(ActivityFunctionPermissionRequester requester, int mode) {
        this.requester = requester;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        final ActivityFunctionPermissionRequester activity = requester;
        switch (mode) {
            case ACTION_LAUNCH_ADD_HOME_SHORTCUT_PERMISSION_PAGE:
                try {
                    // A null intent is not treated as an error: it is logged and the app details
                    // page is opened instead.
                    Intent intent = PermissionHelper.resolveSettingsIntent(activity);
                    if (intent != null) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(intent);
                    } else {
                        Logger.getInstance().log("d", "launchAddHomeShortcutPermissionPage intent is null");
                        Intent fallbackIntent = PermissionHelper.getAppDetailsIntent(activity);
                        if (fallbackIntent != null) {
                            fallbackIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            activity.startActivity(fallbackIntent);
                        }
                    }
                } catch (ActivityNotFoundException e) {
                    Logger.getInstance().log("d", e.getMessage());
                    Intent fallbackIntent = PermissionHelper.getAppDetailsIntent(activity);
                    if (fallbackIntent != null) {
                        fallbackIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(fallbackIntent);
                    }
                } catch (SecurityException e) {
                    Logger.getInstance().log("d", e.getMessage());
                    Intent fallbackIntent = PermissionHelper.getAppDetailsIntent(activity);
                    if (fallbackIntent != null) {
                        fallbackIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(fallbackIntent);
                    }
                }
                break;

            case ACTION_LAUNCH_WRITE_SETTINGS_PERMISSION_PAGE:
                Context ctx = ButtonMasterUtils.appContext;
                boolean started = false;
                // started becomes true only when openWriteSettingsPage returns without throwing;
                // this flag decides between the not-found toast and the hint snackbar.
                try {
                    PermissionHelper.openWriteSettingsPage(activity);
                    started = true;
                } catch (ActivityNotFoundException ignored) {
                }
                if (!started) {
                    ButtonMasterUtils.showToast(activity.getString(R.string.msg_settings_page_not_found));
                } else {
                    ButtonMasterUtils.showSnackbar(activity, activity.getString(R.string.permission_find_app_hint));
                }
                break;

            case ACTION_LAUNCH_NOTIFICATION_PERMISSION_PAGE:
                // While notifications are off for the app, its notification settings page is
                // opened; once they are on, the notification permission group is requested through
                // the activity's permissionLauncher.
                if (!ButtonMasterUtils.areNotificationsEnabled()) {
                    ButtonMasterUtils.openAppNotificationSettings();
                } else {
                    String[] notificationPermissions = PermissionRequester.PermissionGroups.notificationPermissions;
                    activity.permissionLauncher.launch(notificationPermissions);
                }
                break;

            case ACTION_LAUNCH_XIAOMI_APP_PERMISSION_PAGE:
                // The helper launches the page; no result or exception is checked here.
                PermissionHelper.openXiaomiAppPermissionPage(activity);
                break;

            case ACTION_LAUNCH_BATTERY_OPTIMIZATION_PAGE:
                try {
                    Intent batteryIntent = PermissionHelper.getBatteryOptimizationIntent(activity);
                    if (batteryIntent != null) {
                        batteryIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(batteryIntent);
                    }
                } catch (Exception e) {
                    ButtonMasterUtils.showLongToast(activity, activity.getString(R.string.permission_find_app_hint));
                }
                break;

            case ACTION_LAUNCH_XIAOMI_SECURITY_SCANNER_PAGE:
                Intent securityScanIntent = PermissionHelper.getXiaomiSecurityScanIntent(activity);
                if (securityScanIntent != null) {
                    try {
                        // The intent is started only when at least one activity resolves with
                        // MATCH_DEFAULT_ONLY, so an absent page is skipped without notice;
                        // exceptions are only logged.
                        List<ResolveInfo> resolveInfoList = activity.getPackageManager().queryIntentActivities(securityScanIntent,
                                PackageManager.MATCH_DEFAULT_ONLY);
                        if (resolveInfoList.size() > 0) {
                            securityScanIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            activity.startActivity(securityScanIntent);
                        }
                    } catch (Exception e) {
                        Logger.getInstance().log("d", e.getMessage());
                    }
                }
                break;

            // Identical to mode 4.
            case ACTION_LAUNCH_BATTERY_OPTIMIZATION_PAGE_2:
            default:
                try {
                    Intent batteryIntent = PermissionHelper.getBatteryOptimizationIntent(activity);
                    if (batteryIntent != null) {
                        batteryIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(batteryIntent);
                    }
                } catch (Exception e) {
                    ButtonMasterUtils.showLongToast(activity, activity.getString(R.string.permission_find_app_hint));
                }
                break;
        }
    }
}
