/*
 * Handles clicks on the permission requester screen, with the action code fixed at construction
 * choosing what a click does. Code 0 opens the notification listener settings. Code 1 either
 * finishes the screen with its result or points the user at the item that still needs attention.
 * Codes 2, 3 and 4, and any other value, open system or device-specific permission pages through
 * PermissionHelper.
 */
package app.action;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.notice.ButtonMasterUtils;
import app.permission.PermissionHelper;
import com.google.android.material.snackbar.Snackbar;
import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.service.ServiceCustomNotificationListener;
import com.obvania.buttonmaster.ui.ActivityFunctionPermissionRequester;


/**
 * Click listener for the buttons of ActivityFunctionPermissionRequester; the action picks the button.
 */
public final class PermissionRequesterClickListener implements View.OnClickListener {

    public final int action;
    public final ActivityFunctionPermissionRequester activity;

    @Override
    public void onClick(View view) {
        ActivityFunctionPermissionRequester act = activity;
        switch (action) {
            case 0:
                int NO_FUNCTION = act.NO_FUNCTION;
                // The toast wording depends on whether the notification listener service is
                // already enabled; in either case the settings page is opened next.
                if (ServiceCustomNotificationListener.isEnabled()) {
                    ButtonMasterUtils.showLongToast(ButtonMasterUtils.appContext, act.getString(R.string.permission_notification_instruction, ButtonMasterUtils.getAppName()));
                } else {
                    ButtonMasterUtils.showLongToast(ButtonMasterUtils.appContext, act.getString(R.string.need_notification_permission, ButtonMasterUtils.getAppName()));
                }
                Context context = ButtonMasterUtils.appContext;
                try {
                    Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                    // The application context is not an activity, so the intent needs the new-task
                    // flag to start.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // Devices with no handler for this settings action show a not-supported toast
                    // instead of crashing.
                    ButtonMasterUtils.showLongToast(context, context.getString(R.string.msg_feature_not_supported));
                }
                return;
            case 1:
                // While an item still needs attention the screen stays open. The flag is set
                // before updateViews so that the refresh animates the highlight, and a snackbar
                // then asks the user to enable the item by hand.
                if (act.needsAttention) {
                    act.animateHighlight = true;
                    act.updateViews();
                    Snackbar snackbar = Snackbar.make(act, act.binding.root, act.getString(R.string.autostart_manually_enable_it), -1);
                    // The snackbar sits above the highlighted item; with none it is shown
                    // unanchored.
                    snackbar.setAnchorView(act.highlightedView);
                    snackbar.show();
                    return;
                }
                // With nothing pending, the screen returns its result and closes.
                act.finishWithResult();
                return;
            case 2:
                int NO_FUNCTION4 = act.NO_FUNCTION;
                PermissionHelper.openDrawOverlaysSettingPage(act);
                return;
            case 3:
                int NO_FUNCTION5 = act.NO_FUNCTION;
                PermissionHelper.openXiaomiAppPermissionPage(act);
                return;
            case 4:
                int NO_FUNCTION6 = act.NO_FUNCTION;
                PermissionHelper.openAutoStartSettings(act);
                return;
            // Unknown codes fall back to the same autostart page as code 4.
            default:
                int NO_FUNCTION7 = act.NO_FUNCTION;
                PermissionHelper.openAutoStartSettings(act);
        }
    }

    public PermissionRequesterClickListener(ActivityFunctionPermissionRequester activity, int action) {
        this.action = action;
        this.activity = activity;
    }
}
