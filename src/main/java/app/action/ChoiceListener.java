/*
 * Finishes ActivityPerformActionHelper from every dialog callback. An item selection first writes
 * the matching screen-off timeout into system settings. The stored mode picks a switch branch, but
 * each branch finishes the host the same way.
 */
package app.action;

import android.content.Context;
import android.provider.Settings;

import app.dialog.AlertDialogFragment;
import app.dialog.BrightnessDialogFragment;
import app.logging.ViewUtils;
import com.obvania.buttonmaster.ui.ActivityPerformActionHelper;

public final class ChoiceListener implements AlertDialogFragment.CancelListener, BrightnessDialogFragment.DismissListener, AlertDialogFragment.ItemSelectListener, AlertDialogFragment.PositiveListener {
    public final ActivityPerformActionHelper host;
    public final int mode;

    public ChoiceListener(ActivityPerformActionHelper activityPerformActionHelper, int i) {
        this.mode = i;
        host = activityPerformActionHelper;
    }

    // Applies the chosen screen-off timeout in milliseconds.
    @Override
    public final void onItemSelected(int i2) {
        int i = ActivityPerformActionHelper.REQUEST_CODE;
        Context context = host;
        context.getClass();
        // -1 acts as "no choice": an index outside 0..6 leaves it there, and the write is skipped.
        // For example, index 3 gives 120000 ms, two minutes.
        long j = -1;
        switch (i2) {
            case 0:
                j = 15000;
                break;
            case 1:
                j = 30000;
                break;
            case 2:
                j = 60000;
                break;
            case 3:
                j = 120000;
                break;
            case 4:
                j = 300000;
                break;
            case 5:
                j = 600000;
                break;
            case 6:
                j = 1800000;
                break;
        }
        if (j > 0) {
            // Writing a system setting can throw, for example a SecurityException without
            // write-settings permission; the failure is only logged, and the host still finishes
            // below.
            try {
                // The largest value, 1800000, fits in an int, so the cast keeps the value.
                Settings.System.putInt(context.getContentResolver(), "screen_off_timeout", (int) j);
            } catch (Exception e) {
                ViewUtils.logError("ActivityPerformActionHelper", "recoverScreenOffTime " + e.getMessage());
            }
        }
        host.finish();
    }

    @Override
    public final void onCancel() {
        // Both branches finish the host, so the mode does not change the outcome.
        switch (this.mode) {
            case 0:
                host.finish();
                return;
            default:
                host.finish();
        }
    }

    @Override
    public final void onPositive() {
        switch (this.mode) {
            case 3:
                host.finish();
                return;
            default:
                host.finish();
        }
    }

    @Override
    public final void onDismiss() {
        host.finish();
    }
}
