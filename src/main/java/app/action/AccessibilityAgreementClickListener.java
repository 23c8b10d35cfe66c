/*
 * Handles the buttons of the accessibility-service setup screen, with one listener per button and
 * the constructor's mode choosing what a click does. The cancel modes only close the setup
 * activity. The settings mode opens the system accessibility settings, falls back to
 * PermissionHelper.openAccessibilitySettings when no intent is available or it cannot be started,
 * and then closes the activity. The agree mode stores consent in AppFeatureSettings under the same
 * key that AccessibilityServiceClickListener sets to false when stopping the service.
 */
package app.action;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import app.permission.PermissionHelper;
import app.settings.AppFeatureSettings;
import com.obvania.buttonmaster.ui.ActivityAccessibilitySetup;

public final class AccessibilityAgreementClickListener implements View.OnClickListener {
    public final ActivityAccessibilitySetup setup;

    // action ids
    public static final int ACTION_ACCESSIBILITY_DIALOG_CANCEL = 0;
    public static final int ACTION_ACCESSIBILITY_DIALOG_CANCEL_2 = 1;
    public static final int ACTION_OPEN_ACCESSIBILITY_SETTINGS = 2;
    public static final int ACTION_ACCESSIBILITY_DIALOG_AGREE = 3;

    /**
     * Fixed at construction; a value outside 0 to 3 reaches the agree branch through the default
     * label.
     */
    public final int mode;

    public AccessibilityAgreementClickListener(ActivityAccessibilitySetup setup, int mode) {
        this.setup = setup;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case ACTION_ACCESSIBILITY_DIALOG_CANCEL:
                setup.finish();
                break;
            // Mode 1 behaves exactly like mode 0.
            case ACTION_ACCESSIBILITY_DIALOG_CANCEL_2:
                setup.finish();
                break;
            case ACTION_OPEN_ACCESSIBILITY_SETTINGS:
                Intent intent = PermissionHelper.getAccessibilitySettingsIntent(setup);
                if (intent != null) {
                    try {
                        // highlight this app's service entry in the settings page
                        if (!TextUtils.isEmpty(setup.serviceClassName)) {
                            Bundle bundle = new Bundle();
                            // The key is the package name, a slash and the service class name, so
                            // package com.example with service Svc gives "com.example/Svc".
                            bundle.putString(":settings:fragment_args_key", setup.getPackageName() + "/" + setup.serviceClassName);
                            intent.putExtra(":settings:show_fragment_args", bundle);
                        }
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        setup.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // If no activity handles the prepared intent, the helper's own launch is
                        // tried once more, and a second failure is swallowed so the activity still
                        // finishes below.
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
                // Finishing runs on every path, including when no settings page could be opened.
                setup.finish();
                break;
            case ACTION_ACCESSIBILITY_DIALOG_AGREE:
            default:
                AppFeatureSettings.getInstance().prefs.putBoolean("AppAccServiceUserAgreed", true);
                // When serviceType is 4 the flow ends here without the feature confirmation; any
                // other type goes on to showFeatureConfirm.
                if (setup.serviceType != 4) {
                    setup.showFeatureConfirm();
                } else {
                    setup.finish();
                }
                break;
        }
    }
}
