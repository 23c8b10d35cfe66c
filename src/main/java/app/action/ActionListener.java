/*
 * Handles the dialog and activity-result callbacks of ActivityPerformActionHelper, with the
 * constructor's mode choosing what an item selection means. Mode 0 handles a three-item menu for
 * the floating button. It can hide the button at once, hide it through the accessibility service,
 * or open a duration dialog whose picks go to a second instance that turns the index into seconds.
 * Every path except opening that duration dialog ends by finishing the host, so the helper
 * activity lasts only as long as its dialog. A successful activity result reporting function 2
 * turns the floating ball setting on and refreshes it.
 */
package app.action;


import com.obvania.buttonmaster.R;
import android.content.Intent;
import android.content.res.Resources;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import app.dialog.AlertDialogFragment;
import app.dialog.VolumeDialog;
import app.notice.ButtonMasterUtils;
import app.settings.AppSettings;
import com.obvania.buttonmaster.service.ServiceAppAccessibility;
import com.obvania.buttonmaster.service.ServiceFloatingBall;
import com.obvania.buttonmaster.ui.ActivityPerformActionHelper;

public final class ActionListener implements AlertDialogFragment.CancelListener, VolumeDialog.DestroyListener, AlertDialogFragment.ItemSelectListener, AlertDialogFragment.PositiveListener, ActivityResultCallback<ActivityResult> {
    public final ActivityPerformActionHelper host;
    /**
     * Only onItemSelected reads this: 0 selects the hide-menu branch, and any other value selects
     * the duration branch.
     */
    public final int mode;

    public ActionListener(ActivityPerformActionHelper activityPerformActionHelper, int i) {
        this.mode = i;
        host = activityPerformActionHelper;
    }

    @Override
    public final void onItemSelected(int i2) {
        int i = ActivityPerformActionHelper.REQUEST_CODE;
        ActivityPerformActionHelper activityPerformActionHelper = host;
        activityPerformActionHelper.getClass();
        switch (this.mode) {
            case 0:
                if (i2 == 0) {
                    ServiceFloatingBall.hideButton(activityPerformActionHelper);
                } else if (i2 == 1) {
                    // Ask how long the floating button should stay hidden.
                    Resources resources = activityPerformActionHelper.getResources();
                    // The label order must match the seconds table in the default branch below (5
                    // s, 15 s, 1, 2, 5, 10, 30 min give 5, 15, 60, 120, 300, 600, 1800), so
                    // reordering one list without the other hides the button for the wrong time.
                    String[] durations = new String[7];
                    durations[0] = resources.getQuantityString(R.plurals._second, 5, 5);
                    durations[1] = resources.getQuantityString(R.plurals._second, 15, 15);
                    durations[2] = resources.getQuantityString(R.plurals._minute, 1, 1);
                    durations[3] = resources.getQuantityString(R.plurals._minute, 2, 2);
                    durations[4] = resources.getQuantityString(R.plurals._minute, 5, 5);
                    durations[5] = resources.getQuantityString(R.plurals._minute, 10, 10);
                    durations[6] = resources.getQuantityString(R.plurals._minute, 30, 30);
                    AlertDialogFragment dialog = new AlertDialogFragment();
                    dialog.titleRes = R.string.hide_duration;
                    // Cancelling the duration dialog finishes the host through
                    // ChoiceListener.onCancel, so the activity does not stay open behind a
                    // dismissed dialog.
                    dialog.cancelListener = new ChoiceListener(activityPerformActionHelper, 5);
                    // The picked index goes to a mode-5 instance, which falls into the default
                    // branch of this method.
                    dialog.setChoiceItems(durations, -1, new ActionListener(activityPerformActionHelper, 5), true);
                    dialog.show(activityPerformActionHelper.getSupportFragmentManager(), "hide fb btn duration dlg");
                    // Returns without finishing because the host must stay alive while the
                    // duration dialog is showing.
                    return;
                } else if (i2 == 2) {
                    // The accessibility variant needs the accessibility service running; otherwise
                    // a toast names the floating button as needing it, and the host still finishes
                    // below.
                    if (ServiceAppAccessibility.isRunning()) {
                        ServiceFloatingBall.hideButtonByAccessibility(activityPerformActionHelper);
                    } else {
                        ButtonMasterUtils.showToast(activityPerformActionHelper, activityPerformActionHelper.getString(R.string.msg_accessibility_service_required, activityPerformActionHelper.getString(R.string.floating_button)), false);
                    }
                }
                // Reached for every index except 1, including indexes outside 0..2, which do
                // nothing but finish.
                activityPerformActionHelper.finish();
                return;
            default:
                // Hide duration in seconds.
                long j = 5;
                switch (i2) {
                    case 1:
                        j = 15;
                        break;
                    case 2:
                        j = 60;
                        break;
                    case 3:
                        j = 120;
                        break;
                    case 4:
                        j = 300;
                        break;
                    case 5:
                        j = 600;
                        break;
                    case 6:
                        j = 1800;
                        break;
                }
                ServiceFloatingBall.sendHideButtonTemp(activityPerformActionHelper, j);
                activityPerformActionHelper.finish();
        }
    }

    @Override
    public final void onCancel() {
        host.finish();
    }

    @Override
    public final void onPositive() {
        host.finish();
    }

    @Override
    public final void onDestroyed() {
        host.finish();
    }

    @Override
    public final void onActivityResult(ActivityResult activityResult) {
        int i = ActivityPerformActionHelper.REQUEST_CODE;
        ActivityPerformActionHelper activityPerformActionHelper = host;
        activityPerformActionHelper.getClass();
        Intent data = activityResult.getData();
        // -1 is Activity.RESULT_OK, and a missing extra reads as -1, so only a successful result
        // carrying function 2 enables the setting; any other result only finishes.
        if (activityResult.getResultCode() == -1 && data != null && data.getIntExtra("function", -1) == 2) {
            AppSettings.getInstance().setFloatingBallEnabled(true);
            // The refresh uses the application context, not the host activity, which finishes on
            // the next line.
            ButtonMasterUtils.refreshFloatingBall(ButtonMasterUtils.appContext);
        }
        activityPerformActionHelper.finish();
    }
}
