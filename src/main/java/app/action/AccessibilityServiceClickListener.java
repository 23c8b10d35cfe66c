/*
 * Handles the buttons of the accessibility setup screen that lead to the system settings or stop
 * the running service, with the constructor's mode choosing the action. Modes 0 and 1 open the
 * system accessibility settings with this app's service entry highlighted, fall back to
 * PermissionHelper.openAccessibilitySettings, and then finish the activity. Mode 2 only finishes.
 * Mode 3, and any unknown mode, asks the accessibility service to turn off when it is enabled,
 * records a normal stop and sets the "AppAccServiceUserAgreed" preference, which the agreement
 * listener sets to true, back to false.
 */
package app.action;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import app.notice.ButtonMasterUtils;
import app.permission.PermissionHelper;
import app.settings.AppFeatureSettings;
import com.obvania.buttonmaster.service.ServiceAppAccessibility;
import com.obvania.buttonmaster.ui.ActivityAccessibilitySetup;

public final class AccessibilityServiceClickListener implements View.OnClickListener {
    public final ActivityAccessibilitySetup setup;

    // action ids
    public static final int ACTION_NAVIGATE_ACCESSIBILITY_SETTINGS = 0;
    public static final int ACTION_NAVIGATE_ACCESSIBILITY_SETTINGS_1 = 1;
    public static final int ACTION_FINISH_ACTIVITY = 2;
    public static final int ACTION_STOP_ACCESSIBILITY_SERVICE = 3;

    /**
     * Set once at construction and read on each click; any value above 3 takes the stop branch.
     */
    public final int mode;

    public AccessibilityServiceClickListener(ActivityAccessibilitySetup setup, int mode) {
        this.setup = setup;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            // The braces scope each case's intent variable so that the next case can declare its
            // own.
            case ACTION_NAVIGATE_ACCESSIBILITY_SETTINGS: {
                Intent intent = PermissionHelper.getAccessibilitySettingsIntent(setup);
                if (intent != null) {
                    try {
                        // highlight this app's service entry in the settings page
                        if (!TextUtils.isEmpty(setup.serviceClassName)) {
                            Bundle bundle = new Bundle();
                            bundle.putString(":settings:fragment_args_key", setup.getPackageName() + "/" + setup.serviceClassName);
                            intent.putExtra(":settings:show_fragment_args", bundle);
                        }
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        setup.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        try {
                            PermissionHelper.openAccessibilitySettings(setup);
                        } catch (ActivityNotFoundException ignored) {
                        }
                    }
                } else {
                    try {
                        PermissionHelper.openAccessibilitySettings(setup);
                    } catch (ActivityNotFoundException ignored) {
                    }
                }
                setup.finish();
                break;
            }
            // Same steps as mode 0, including the highlight extras, the fallback and the finish.
            case ACTION_NAVIGATE_ACCESSIBILITY_SETTINGS_1: {
                Intent intent = PermissionHelper.getAccessibilitySettingsIntent(setup);
                if (intent != null) {
                    try {
                        // highlight this app's service entry in the settings page
                        if (!TextUtils.isEmpty(setup.serviceClassName)) {
                            Bundle bundle = new Bundle();
                            bundle.putString(":settings:fragment_args_key", setup.getPackageName() + "/" + setup.serviceClassName);
                            intent.putExtra(":settings:show_fragment_args", bundle);
                        }
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        setup.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        try {
                            PermissionHelper.openAccessibilitySettings(setup);
                        } catch (ActivityNotFoundException ignored) {
                        }
                    }
                } else {
                    try {
                        PermissionHelper.openAccessibilitySettings(setup);
                    } catch (ActivityNotFoundException ignored) {
                    }
                }
                setup.finish();
                break;
            }
            case ACTION_FINISH_ACTIVITY:
                setup.finish();
                break;
            case ACTION_STOP_ACCESSIBILITY_SERVICE:
            default:
                // The off request is sent only when the service reports itself enabled and an
                // application context exists; the bookkeeping below runs in every case.
                if (ServiceAppAccessibility.isAccessibilityEnabled()) {
                    Context context = ButtonMasterUtils.appContext;
                    if (context != null) {
                        Intent intent = new Intent(context, ServiceAppAccessibility.class);
                        // The request is an intent carrying the OFF_SERVICE action sent with
                        // startService, so it arrives as a command to the service rather than as a
                        // stopService call.
                        intent.setAction("com.obvania.buttonmaster.ServiceAppAccessibility.action.OFF_SERVICE");
                        context.startService(intent);
                    }
                }
                // The stop is recorded as normal and consent is reset to false even when no off
                // request was sent above.
                ServiceAppAccessibility.saveNormalStop(setup, true);
                AppFeatureSettings.getInstance().prefs.putBoolean("AppAccServiceUserAgreed", false);
                setup.finish();
                break;
        }
    }
}
