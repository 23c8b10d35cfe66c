/*
 * Carries the lock screen settings screen, a switch and a row, so a posted run can update them
 * later. run reads only the screen and the switch, and only kind 2 acts.
 */
package callbacks;

import android.view.View;
import android.widget.CompoundButton;

import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.ui.ActivityLockScreenSettings;

import app.notice.ButtonMasterUtils;

/**
 * Runnable posted by ActivityLockScreenSettings. Kind 2: some seconds after the launcher lock icon
 * was switched off, the progress dialog closes, the row's switch turns off and a snackbar says so.
 */
public final class LauncherIconTaskDispatcher implements Runnable {
    public final ActivityLockScreenSettings settings;
    public final CompoundButton toggle;
    public final View row;
    public final int kind;

    public LauncherIconTaskDispatcher(ActivityLockScreenSettings settings, CompoundButton toggle, View row, int kind) {
        this.settings = settings;
        this.toggle = toggle;
        this.row = row;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 2:
                settings.showNoNetworkDialog(null, false);
                // CompoundButton calls its change listener, if one is set, when this changes the
                // checked state.
                toggle.setChecked(false);
                // The message comes from the launcher_lock_icon_removed string, resolved through
                // the screen.
                ButtonMasterUtils.showSnackbar(settings, settings.getString(R.string.launcher_lock_icon_removed));
                break;
        }
    }
}
