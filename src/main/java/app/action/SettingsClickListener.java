/*
 * Handles clicks on ActivityFakeScreenOffSettings, with mode set at construction. Mode 0 opens the
 * clock view picker. Any other mode opens the system security settings, or falls back to
 * PermissionHelper.openSettings when no activity handles that screen.
 */
package app.action;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;

import app.permission.PermissionHelper;
import com.obvania.buttonmaster.ui.ActivityClockViewPicker;
import com.obvania.buttonmaster.ui.ActivityFakeScreenOffSettings;

public final class SettingsClickListener implements View.OnClickListener {
    /**
     * 0 opens the clock picker; any other value opens security settings.
     */
    public final int mode;
    public final ActivityFakeScreenOffSettings settings;

    public SettingsClickListener(ActivityFakeScreenOffSettings activityFakeScreenOffSettings, int i) {
        this.mode = i;
        settings = activityFakeScreenOffSettings;
    }

    @Override
    public final void onClick(View v) {
        switch (this.mode) {
            case 0:
                ActivityFakeScreenOffSettings activityFakeScreenOffSettings = settings;
                int i = ActivityFakeScreenOffSettings.UNSET_VALUE;
                activityFakeScreenOffSettings.getClass();
                Intent intent = new Intent(activityFakeScreenOffSettings, ActivityClockViewPicker.class);
                // setFlags replaces any flags already on the intent instead of adding to them.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activityFakeScreenOffSettings.startActivity(intent);
                return;
            default:
                ActivityFakeScreenOffSettings activityFakeScreenOffSettings2 = settings;
                int i2 = ActivityFakeScreenOffSettings.UNSET_VALUE;
                activityFakeScreenOffSettings2.getClass();
                try {
                    // This action string is Settings.ACTION_SECURITY_SETTINGS.
                    Intent intent2 = new Intent("android.settings.SECURITY_SETTINGS");
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activityFakeScreenOffSettings2.startActivity(intent2);
                } catch (ActivityNotFoundException e) {
                    PermissionHelper.openSettings(activityFakeScreenOffSettings2);
                }
        }
    }
}
