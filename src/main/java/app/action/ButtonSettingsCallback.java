/*
 * Handles the results of activities and dialogs launched from the button settings screen, with one
 * instance per use and the constructor's type choosing the branch in onNegative. The other three
 * callbacks ignore type. onActivityResult rebuilds the shortcut grid, animates the snapshot and
 * saves. apply stores the idle-mode values from the idle dialog. onItemSelected stores a shake
 * sensitivity and starts or resets the shake service. onNegative either asks the accessibility
 * service to open quick settings or opens the assist-app settings page.
 */
package app.action;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import app.dialog.AlertDialogFragment;
import app.dialog.IdleModeDialog;
import app.notice.ButtonMasterUtils;
import app.permission.PermissionHelper;
import app.settings.AppSettings;
import app.settings.FloatingBtnSettings;
import app.settings.ShakePhoneSettings;
import logging.Logger;
import com.obvania.buttonmaster.help.MyWorkMgr;
import com.obvania.buttonmaster.service.ServiceAppAccessibility;
import com.obvania.buttonmaster.service.ServiceShakePhone;
import com.obvania.buttonmaster.ui.ActivityButtonSettings;
import com.obvania.buttonmaster.ui.widget.MySwitchButton;
import androidx.core.content.ContextCompat;

public final class ButtonSettingsCallback implements ActivityResultCallback, AlertDialogFragment.NegativeListener, IdleModeDialog.IdleSettingsListener, AlertDialogFragment.ItemSelectListener {
    /**
     * Only onNegative reads this: 1 opens quick settings through the accessibility service, and
     * every other value, such as the 2, 3 and 4 used by ButtonSettingsClickListener3, opens the
     * assist settings page.
     */
    public final int type;
    public final ActivityButtonSettings activity;

    public ButtonSettingsCallback(final ActivityButtonSettings activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public void onActivityResult(Object result) {
        ActivityResult r = (ActivityResult) result;
        int code = r.getResultCode();
        // The refresh also runs on a cancelled result when ButtonMasterUtils.enabled is set, and
        // the flag is cleared first so that one setting triggers only one refresh.
        if (code == Activity.RESULT_OK || ButtonMasterUtils.enabled) {
            ButtonMasterUtils.enabled = false;
            activity.bindShortcutGrid();
            activity.animateSnapshot(activity.binding.snapshotView);
            activity.saveSettings(false, true);
        }
    }

    @Override
    public void onNegative() {
        switch (type) {
            case 1:
                // When the accessibility service is not running, this branch does nothing at all.
                if (ServiceAppAccessibility.isServiceRunning()) {
                    Intent intent2 = new Intent(activity, ServiceAppAccessibility.class);
                    intent2.setAction("com.obvania.buttonmaster.ServiceAppAccessibility.action.OPEN_QUICK_SETTINGS");
                    activity.startService(intent2);
                    MyWorkMgr.enqueueAccessibilityCheck();
                }
                break;
            default:
                // The flag is set before the launch attempt, so it stays set even when the intent
                // is null, the API level is too low or the launch throws.
                activity.pendingRefresh = true;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Intent intent = PermissionHelper.getAssistSettingsIntent(activity);
                    if (intent != null) {
                        try {
                            // Resolving the intent first avoids calling startActivity when no
                            // activity handles it; any exception from the lookup or the launch is
                            // only logged.
                            if (activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                activity.startActivity(intent);
                            }
                        } catch (Exception e) {
                            Logger.getInstance().log("d", "launchAssistAppSettingPage " + e.getMessage());
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void apply(int alpha, long delay) {
        // The switch is checked and IdleEnabled is stored as true on every apply, so confirming
        // the idle dialog always turns idle mode on.
        MySwitchButton button = activity.binding.idleRow.switchButton;
        button.setChecked(true);
        FloatingBtnSettings.getInstance().store.putBoolean("IdleEnabled", true);
        // putInt takes the value before the key, unlike putBoolean and putLong, so keep this
        // argument order.
        FloatingBtnSettings.getInstance().store.putInt(alpha, "IdleAlpha");
        FloatingBtnSettings.getInstance().store.putLong("IdleTime", delay);
        activity.refreshIdleRow();
        activity.saveSettings(false, false);
    }

    @Override
    public void onItemSelected(int position) {
        // The stored index follows the chooser built in ButtonSettingsClickListener3 case 8: 0 is
        // low, 1 medium, 2 high.
        ShakePhoneSettings.getInstance().store.putInt(position, "Sensitivity");
        if (AppSettings.getInstance().isShakePhoneEnabled()) {
            // A running service is reset to pick up the new sensitivity, otherwise it is started
            if (ButtonMasterUtils.isServiceRunning(activity, ServiceShakePhone.class)) {
                Intent intent = new Intent(activity, ServiceShakePhone.class);
                intent.setAction("com.obvania.buttonmasterServiceShakePhone.action.RESET_SERVICE");
                // From API 26 the service is started with startForegroundService; older versions
                // use a plain startService with the same intent.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ContextCompat.startForegroundService(activity, intent);
                } else {
                    activity.startService(intent);
                }
            } else {
                Intent intent = new Intent(activity, ServiceShakePhone.class);
                intent.setAction("com.obvania.buttonmasterServiceShakePhone.action.ENABLE_SERVICE");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ContextCompat.startForegroundService(activity, intent);
                } else {
                    activity.startService(intent);
                }
            }
        }
        // The row is redrawn even when shake-phone is disabled and no service is touched.
        activity.bindSensitivityRow();
    }
}
