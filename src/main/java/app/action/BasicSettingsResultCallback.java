/*
 * Handles the result of a function permission request for FragmentBasicSettings by opening the
 * button settings page for the function the requester reports. Cancelled results and results
 * without data are ignored.
 */
package app.action;

import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.obvania.buttonmaster.ui.ActivityFunctionPermissionRequester;
import com.obvania.buttonmaster.ui.FragmentBasicSettings;

public final class BasicSettingsResultCallback implements ActivityResultCallback<ActivityResult>, FragmentBasicSettings.BasicSettingsAdapter.BasicItemListener {
    public final FragmentBasicSettings settings;
    /**
     * Holds the same fragment as settings; only settings is read in this class.
     */
    public final FragmentBasicSettings fragment;

    public BasicSettingsResultCallback(FragmentBasicSettings fragmentBasicSettings) {
        this.settings = fragmentBasicSettings;
        this.fragment = fragmentBasicSettings;
    }

    // Opens the settings page matching the function whose permission was granted.
    @Override
    public final void onActivityResult(ActivityResult result) {
        FragmentBasicSettings fragmentBasicSettings = settings;
        fragmentBasicSettings.getClass();
        Intent data = result.getData();
        // -1 is Activity.RESULT_OK; a non-null data Intent is needed because the function number
        // travels as its extra.
        if (result.getResultCode() == -1 && data != null) {
            int i2 = ActivityFunctionPermissionRequester.NO_FUNCTION;
            int intExtra = data.getIntExtra("function", -1);
            // Maps function 2 to page 1, 6 to 13, 3 to 2 and 4 to 3; any other value, including -1
            // for a missing extra, opens nothing.
            if (intExtra == 2) {
                fragmentBasicSettings.openButtonSettings(1);
            } else if (intExtra == 6) {
                fragmentBasicSettings.openButtonSettings(13);
            } else if (intExtra == 3) {
                fragmentBasicSettings.openButtonSettings(2);
            } else if (intExtra == 4) {
                fragmentBasicSettings.openButtonSettings(3);
            }
        }
    }
}
