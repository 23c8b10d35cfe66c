/*
 * Handles taps on the flip-cover rows, choosing the branch by kind. Each tap updates AppSettings
 * and the row's view, then reloads the proximity service if it is running so the service gets the
 * new values. The delay rows build a single-choice dialog from DELAYS and preselect the stored
 * value.
 */
package base;

import android.view.View;

import androidx.core.app.ActivityCompat;

import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.service.ServiceProximitySensor;
import com.obvania.buttonmaster.ui.ActivityFlipCoverSettings;

import app.backup.PermissionRequester;
import app.dialog.AlertDialogFragment;
import app.notice.ButtonMasterUtils;
import app.settings.AppSettings;

import rows.InfoRowBinding;

/**
 * The flip-cover screen's rows: 0 the in-call switch (asks for the phone state permission first),
 * 1 the wake-up delay, 2 the lock delay.
 */
public final class FlipCoverRowListener implements View.OnClickListener {
    /**
     * Delay choices in milliseconds; a stored value that is not in this list opens the dialog with
     * no item checked.
     */
    public static final int[] DELAYS = {0, 500, 1000, 1500, 2000, 3000};

    public final ActivityFlipCoverSettings activity;
    public final int kind;

    public FlipCoverRowListener(ActivityFlipCoverSettings activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        if (kind == 0) {
            if (activity.binding.runInCallRow.switchButton.isChecked()) {
                activity.binding.runInCallRow.switchButton.setChecked(false);
                AppSettings.getInstance().store.putBoolean("RunningInCall", false);
            } else if (!PermissionRequester.hasMissingPermission(activity.callPermissions)) {
                activity.binding.runInCallRow.switchButton.setChecked(true);
                AppSettings.getInstance().store.putBoolean("RunningInCall", true);
            } else {
                // The flag tells the activity that the result of request code 1 belongs to this
                // switch; here the switch stays off and nothing is stored.
                activity.awaitingCallPermission = true;
                ActivityCompat.requestPermissions(activity, activity.callPermissions, 1);
            }
            // Runs in all three branches, including the permission request, where no value has
            // changed yet.
            reloadService();
            return;
        }
        // Any kind other than 1 is treated as the lock delay row.
        String key = kind == 1 ? "WakeUpDelay" : "LockDelay";
        InfoRowBinding row = kind == 1 ? activity.binding.wakeUpDelayRow : activity.binding.closeDelayRow;
        // 500 is used when nothing is stored; it equals DELAYS[1], so that item is checked on
        // first use.
        int current = AppSettings.getInstance().store.getInt(key, 500);
        CharSequence[] labels = new CharSequence[DELAYS.length];
        // Stays -1, meaning no item is preselected, when the stored delay is not in DELAYS.
        int checked = -1;
        for (int i = 0; i < DELAYS.length; i++) {
            labels[i] = delayText(DELAYS[i]);
            if (DELAYS[i] == current) {
                checked = i;
            }
        }
        AlertDialogFragment dialog = new AlertDialogFragment();
        dialog.titleRes = kind == 1 ? R.string.flip_cover_wake_up_delay : R.string.flip_cover_close_delay;
        // The lambda captures key, row and labels, so a pick updates the row it came from; for
        // example, position 3 stores 1500 and shows the same 1.5 label the list showed.
        dialog.setChoiceItems(labels, checked, position -> {
            // setInt takes the value before the key.
            AppSettings.getInstance().store.setInt(DELAYS[position], key);
            row.value.setText(labels[position]);
            reloadService();
        }, true);
        dialog.show(activity.getSupportFragmentManager(), "flip cover delay dialog");
    }

    /** The row text of a delay, as the screen shows it. */
    public final String delayText(int millis) {
        // Zero or less shows the no-delay text instead of 0.0 seconds.
        if (millis <= 0) {
            return activity.getString(R.string.delay_none);
        }
        // Milliseconds become seconds with one decimal through formatLocalized; for example, 1500
        // gives 1.5 and 3000 gives 3.0.
        return activity.getString(R.string.delay_seconds, ButtonMasterUtils.formatLocalized(activity, "%.1f", millis / 1000f));
    }

    public void reloadService() {
        // A stopped service is not started here, only a running one is reloaded.
        if (ServiceProximitySensor.isRunning()) {
            ServiceProximitySensor.reload(activity);
        }
    }
}
