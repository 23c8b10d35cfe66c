package app.action;

import android.content.Intent;

import androidx.activity.result.ActivityResult;

import com.obvania.buttonmaster.ui.ActivityFunctionPermissionRequester;
import com.obvania.buttonmaster.ui.FragmentBasicSettings;

public final class BasicSettingsResultCallback implements androidx.activity.result.a_2, FragmentBasicSettings.Item.BasicItemListener {
    public final FragmentBasicSettings settings;

    public BasicSettingsResultCallback(FragmentBasicSettings fragmentBasicSettings) {
        this.settings = fragmentBasicSettings;
    }

    // Opens the settings page matching the function whose permission was granted.
    @Override
    public final void d(Object o) {
        ActivityResult result = (ActivityResult) o;
        int i = FragmentBasicSettings.DEFAULT_INDEX;
        FragmentBasicSettings fragmentBasicSettings = settings;
        fragmentBasicSettings.getClass();
        Intent data = result.g;
        // Only an OK result that carries data is handled.
        if (result.f == -1 && data != null) {
            int i2 = ActivityFunctionPermissionRequester.NO_FUNCTION;
            // Maps the granted function to a settings page: 2 to 1, 6 to 13, 3 to 2 and 4 to 3.
            // Any other value, including -1 for a missing extra, opens nothing.
            int intExtra = data.getIntExtra("function", -1);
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
