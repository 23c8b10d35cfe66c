/*
 * Builds the dialog from its "editMode" argument and writes the choice when a button is tapped. OK
 * stores true, the neutral button shown in edit mode stores false, and Cancel only closes the
 * dialog. After writing, the hosting settings screen redraws its hardware buttons row.
 */
package settingsui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.ui.ActivityLockTouchScreenSettings;

import app.settings.LockTouchScreenSettingMgr;

/**
 * Asks whether the hardware buttons are blocked while the touch screen is locked. In edit mode
 * (already on) it also offers to turn the block off. The choice is stored as LockHardwareButtons
 * and the row of the settings list is rebound.
 */
public class LockHardwareButtonsDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Missing arguments count as not in edit mode, so only OK and Cancel are shown.
        boolean editMode = getArguments() != null && getArguments().getBoolean("editMode", false);
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setTitle(R.string.switch_buttons_title)
                .setMessage(R.string.lock_hardware_buttons_message)
                .setPositiveButton(R.string.ok, (dialog, which) -> save(true))
                .setNegativeButton(R.string.cancel, null);
        if (editMode) {
            builder.setNeutralButton(R.string.lock_hardware_buttons_off, (dialog, which) -> save(false));
        }
        return builder.create();
    }

    public final void save(boolean enabled) {
        LockTouchScreenSettingMgr.getInstance().store.setBoolean("LockHardwareButtons", enabled);
        // The instanceof check also fails when the dialog is detached and getActivity returns
        // null; then only the setting is written.
        if (getActivity() instanceof ActivityLockTouchScreenSettings) {
            ActivityLockTouchScreenSettings screen = (ActivityLockTouchScreenSettings) getActivity();
            // The row is found by its tag. Without a list view, or with no view carrying that tag,
            // bindHardwareButtons is called with null.
            View row = screen.listView == null ? null : screen.listView.findViewWithTag("BK_HARDWARE_BUTTONS");
            screen.bindHardwareButtons(row);
        }
    }
}
