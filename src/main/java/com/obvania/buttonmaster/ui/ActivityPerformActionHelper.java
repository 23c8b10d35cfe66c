/*
 * Starters (createActionIntent, performAction, showMessage and the start methods) put a single
 * extra or the VIEW action on an intent, and launch sends it, adding NEW_TASK when the caller is
 * not an activity. onCreate handles only the first extra it recognises, in a fixed order: it shows
 * a dialog fragment, asks for a permission, enables the floating ball or rebuilds a ButtonItem and
 * runs it. The activity stays open only while a dialog fragment exists or permissionRequested is
 * set; listeners and finish end it. A granted permission runs the stored VIEW action again. The
 * static launchState and the showFloatingButtonWhenClose flag are handled in onCreate and
 * onDestroy.
 */
package com.obvania.buttonmaster.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.item.ButtonItem;
import com.obvania.buttonmaster.service.ServiceAppAccessibility;
import com.obvania.buttonmaster.service.ServiceFloatingBall;
import com.obvania.buttonmaster.service.ServiceForegroundAction;
import com.obvania.qrscanner.ui.ActivityBarcodeScanner;

import app.action.ActionListener;
import app.action.BaseActivity;
import app.action.ChoiceListener;
import app.dialog.AlertDialogFragment;
import app.dialog.BrightnessDialogFragment;
import app.dialog.VolumeDialog;
import app.notice.ButtonMasterUtils;
import app.permission.PermissionHelper;
import app.settings.AppSettings;

/**
 * Transparent activity that runs one button action outside a menu: widgets, shortcuts, the tile
 * and shake start it with the extras of createActionIntent. It also hosts the dialogs that
 * services cannot show themselves (brightness, volume, screen timeout, hiding the floating
 * button, a message), asks for permissions for other contexts and enables the floating button
 * after the overlay permission is granted. It finishes when the action or dialog is done.
 */
public class ActivityPerformActionHelper extends BaseActivity {
    /**
     * This one code serves both the runtime permission request and startActivityOrFallback in
     * launch.
     */
    public static final int REQUEST_CODE = 1009;
    // 1 while an instance is alive, 0 otherwise.
    public static int launchState;

    /**
     * This has the same value as Intent.ACTION_VIEW; it marks intents built by createActionIntent,
     * so both onCreate and onRequestPermissionsResult depend on it.
     */
    public static final String ACTION_VIEW = "android.intent.action.VIEW";
    public static final String ACTION_LOCK_SCREEN = "com.obvania.buttonmaster.action.LOCK_SCREEN";
    public static final int SCREEN_TIMEOUT_INDEX_NONE = -1;
    /**
     * The values are milliseconds, from 15 seconds to 30 minutes, and are compared exactly with
     * the system setting to preselect an entry.
     */
    public static final long[] SCREEN_TIMEOUTS = {15000, 30000, 60000, 120000, 300000, 600000, 1800000};

    /**
     * This is read only from the intent extra, and makes onDestroy show the floating ball icon
     * again.
     */
    public boolean showFloatingButtonWhenClose;
    /**
     * While true, performStoredAction does not finish, because the system permission dialog is
     * still pending.
     */
    public boolean permissionRequested;
    /**
     * The field initializer registers the launcher before the activity is started, which
     * registerForActivityResult needs.
     */
    public final ActivityResultLauncher<Intent> overlayPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActionListener(this, 0));

    /**
     * The intent that runs the item's action here. fromType tells where it was started from (2008
     * widget or shortcut, 2011 shake, 2016 tile) and key is the quick menu id that the action uses.
     */
    public static Intent createActionIntent(int fromType, long key, Context context, ButtonItem item, String title) {
        Intent intent = new Intent(context, ActivityPerformActionHelper.class);
        intent.setAction(ACTION_VIEW);
        // CLEAR_TOP reuses an instance that is already on top rather than stacking a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("fromType", fromType);
        // Each field is copied out of the item, so performStoredAction can rebuild an equivalent
        // ButtonItem with no reference to the original.
        intent.putExtra("actionType", item.getActionType());
        intent.putExtra("actionId", item.getCustomId());
        intent.putExtra("pkgName", item.getPackageName());
        intent.putExtra("actName", item.getActName());
        intent.putExtra("quickMenuId", key);
        intent.putExtra("fromTitle", title);
        intent.putExtra("buttonArgLong", item.getArgLong());
        return intent;
    }

    /**
     * Runs the item's action from a context that cannot show dialogs (a service or the application).
     */
    public static void performAction(int fromType, long key, Context context, ButtonItem item, String title) {
        // launch adds the flags that a service or application context needs to start an activity.
        launch(context, createActionIntent(fromType, key, context, item, title));
    }

    /**
     * Tells the user that the named feature needs the accessibility service.
     */
    public static void showMessage(Context context, String featureName) {
        // The intent has no action, so onCreate shows the message dialog rather than running an
        // action.
        launch(context, new Intent(context, ActivityPerformActionHelper.class).putExtra("featureName", featureName));
    }

    public static void startAccessibilityEnableDialog(Context context, String featureName) {
        // This goes straight to the accessibility setup screen and does not pass through this
        // helper activity.
        ActivityAccessibilitySetup.startWithFeature(context, ButtonMasterUtils.getAppName(),
                ServiceAppAccessibility.class.getName(), featureName);
    }

    public static void startQrScanner(Context context) {
        // This goes through launch only to get NEW_TASK for contexts that are not activities; the
        // scanner is started directly.
        launch(context, new Intent(context, ActivityBarcodeScanner.class));
    }

    public static void startScreenTimeoutDialog(Context context) {
        // The list writes Settings.System, so the grant screen comes first when that is not allowed.
        if (!PermissionHelper.checkWriteSettingsPermission(context)) {
            // The dialog is skipped; the user has to trigger the action again after granting.
            ButtonMasterUtils.requestWriteSettings(context);
            return;
        }
        launch(context, new Intent(context, ActivityPerformActionHelper.class).putExtra("showScreenTimeoutDlg", true));
    }

    public static void startForceShowFloatingButton(Context context) {
        launch(context, new Intent(context, ActivityPerformActionHelper.class).putExtra("forceShowFloatingButton", true));
    }

    /**
     * mode 0 (action 49) asks how to hide; 1 (50) hides, 2 (51) hides for the item's argLong
     * seconds, 3 and 4 (52, 53) hide through the accessibility service.
     */
    public static void startHideFloatingButton(Context context, int mode, ButtonItem item) {
        // Modes 1 and 2 act at once without opening any screen, and only mode 0 starts this
        // activity.
        switch (mode) {
            case 0:
                launch(context, new Intent(context, ActivityPerformActionHelper.class).putExtra("showHideFloatingButtonDlg", true));
                break;
            case 1:
                ServiceFloatingBall.hideButton(context);
                break;
            case 2:
                // argLong is passed through unchanged as the hide duration.
                ServiceFloatingBall.sendHideButtonTemp(context, item.getArgLong());
                break;
            // Modes 3, 4 and any other value need the accessibility service, and fall back to
            // explaining that when it is off.
            default:
                if (ServiceAppAccessibility.isAccessibilityEnabled()) {
                    ServiceFloatingBall.hideButtonByAccessibility(context);
                } else {
                    startAccessibilityEnableDialog(context, context.getString(R.string.hide_floating_button));
                }
                break;
        }
    }

    public static void startRequestPermissions(Context context, String[] permissions) {
        launch(context, new Intent(context, ActivityPerformActionHelper.class).putExtra("permissions", permissions));
    }

    private static void launch(Context context, Intent intent) {
        // An activity context can start this one in its own task; every other context needs
        // NEW_TASK.
        if (context instanceof Activity) {
            context.startActivity(intent);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The request code and the null argument are passed through to startActivityOrFallback
            // as they are.
            ButtonMasterUtils.startActivityOrFallback(context, intent, REQUEST_CODE, null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This stays 1 until onDestroy, so other code can see whether a helper instance is alive.
        launchState = 1;
        Intent intent = getIntent();
        showFloatingButtonWhenClose = intent.getBooleanExtra("showFloatingButtonWhenClose", false);
        // This else-if chain handles only the first matching extra, so an intent with several
        // extras gets only the earliest one in this order.
        if (intent.getBooleanExtra("showScreenBrightnessControlDlg", false)) {
            BrightnessDialogFragment fragment = new BrightnessDialogFragment();
            fragment.titleRes = R.string.screen_brightness;
            // The dialog's own listeners finish the activity; nothing here finishes it while the
            // dialog is shown.
            fragment.dismissListener = new ChoiceListener(this, 1);
            fragment.positiveListener = new ChoiceListener(this, 3);
            fragment.positiveTextRes = R.string.done;
            fragment.show(getSupportFragmentManager(), "DialogFragmentScreenBrightness");
        } else if (intent.getBooleanExtra("showVolumeControlDlg", false)) {
            VolumeDialog fragment = new VolumeDialog();
            fragment.listener = new ActionListener(this, 1);
            fragment.positiveListener = new ActionListener(this, 1);
            fragment.positiveTextRes = R.string.done;
            fragment.titleRes = R.string.volume;
            fragment.show(getSupportFragmentManager(), "DialogFragmentVolumeControl");
        } else if (intent.getBooleanExtra("showScreenTimeoutDlg", false)) {
            showScreenTimeoutDialog();
        } else if (intent.getBooleanExtra("showHideFloatingButtonDlg", false)) {
            AlertDialogFragment dialog = new AlertDialogFragment();
            dialog.titleRes = R.string.hide_floating_button;
            dialog.cancelListener = new ActionListener(this, 0);
            dialog.setChoiceItems(new CharSequence[]{getString(R.string.hide_floating_button_now),
                    getString(R.string.hide_floating_button_for_a_while),
                    getString(R.string.hide_floating_button_in_apps)}, -1, new ActionListener(this, 0), false);
            dialog.show(getSupportFragmentManager(), "hide fb btn dlg");
        } else if (intent.getBooleanExtra("forceShowFloatingButton", false)) {
            if (ActivityFunctionPermissionRequester.isPermissionMissing(2)) {
                // The activity stays open while the permission screen is shown;
                // overlayPermissionLauncher's listener handles what follows.
                overlayPermissionLauncher.launch(ActivityFunctionPermissionRequester.createIntent(this, 2));
            } else {
                // The setting is saved before the refresh, so the refresh finds the ball enabled.
                AppSettings.getInstance().setFloatingBallEnabled(true);
                ButtonMasterUtils.refreshFloatingBall(ButtonMasterUtils.appContext);
                finish();
            }
        } else if (intent.hasExtra("permissions")) {
            // This stays open until onRequestPermissionsResult; the intent has no VIEW action, so
            // that method finishes it.
            requestPermissions(intent.getStringArrayExtra("permissions"));
        } else if (intent.hasExtra("featureName")) {
            AlertDialogFragment dialog = new AlertDialogFragment();
            dialog.message = getString(R.string.msg_accessibility_service_required, intent.getStringExtra("featureName"));
            dialog.cancelListener = new ChoiceListener(this, 0);
            dialog.positiveListener = new ChoiceListener(this, 3);
            dialog.positiveTextRes = android.R.string.ok;
            dialog.show(getSupportFragmentManager(), "message dlg");
        } else if (ACTION_VIEW.equals(intent.getAction())) {
            performStoredAction(intent);
        } else if (ACTION_LOCK_SCREEN.equals(intent.getAction())) {
            // The lock-screen launcher shortcut of ActivityAddLockScreenShortcut.
            ServiceForegroundAction.lockScreen(this);
            finish();
        } else {
            // Any intent that is not recognised closes the activity at once, so it never stays on
            // screen empty.
            finish();
        }
    }

    /**
     * Rebuilds the button from the extras of createActionIntent and runs its action. The activity
     * stays only while the action shows a dialog here or waits for a permission.
     */
    public final void performStoredAction(Intent intent) {
        // Each default matches what createActionIntent would have written, with 2008 standing for
        // the widget or shortcut origin.
        int fromType = intent.getIntExtra("fromType", 2008);
        long quickMenuId = intent.getLongExtra("quickMenuId", 0L);
        String fromTitle = intent.getStringExtra("fromTitle");
        ButtonItem.Builder builder = new ButtonItem.Builder(3);
        // -1 gives the rebuilt button no slot in any menu.
        builder.setPositionAndId(-1);
        builder.actionType = intent.getIntExtra("actionType", 0);
        builder.customId = intent.getIntExtra("actionId", -1);
        builder.packageName = intent.getStringExtra("pkgName");
        builder.actName = intent.getStringExtra("actName");
        builder.argLong = intent.getLongExtra("buttonArgLong", 0L);
        ButtonItem item = new ButtonItem(builder);
        // No source point (-1, -1): a folder menu opens from its default place.
        item.performAction(this, fromType, true, quickMenuId, fromTitle, -1, -1, fromTitle, 0L, 0, 0);
        // fragment.show only schedules a commit; without running it now, getFragments would still
        // be empty and the activity would finish, taking the new dialog with it.
        getSupportFragmentManager().executePendingTransactions();
        // The activity stays open for a shown dialog or a pending permission; every other action
        // finishes it here.
        if (!permissionRequested && getSupportFragmentManager().getFragments().isEmpty()) {
            finish();
        }
    }

    public final void showScreenTimeoutDialog() {
        // The timeout is read in milliseconds, and 0 when the setting is missing, which matches no
        // entry.
        int current = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0);
        int checked = SCREEN_TIMEOUT_INDEX_NONE;
        CharSequence[] labels = new CharSequence[SCREEN_TIMEOUTS.length];
        for (int i = 0; i < SCREEN_TIMEOUTS.length; i++) {
            // For example 15000 ms gives 15 and the seconds plural, while 120000 ms gives 120
            // seconds and so "2" with the minutes plural.
            long seconds = SCREEN_TIMEOUTS[i] / 1000;
            labels[i] = seconds < 60
                    ? getResources().getQuantityString(R.plurals._second, (int) seconds, seconds)
                    : getResources().getQuantityString(R.plurals._minute, (int) (seconds / 60), seconds / 60);
            // A match has to be exact; a current timeout of 45000 ms matches nothing and leaves
            // checked at -1, so no entry is preselected.
            if (SCREEN_TIMEOUTS[i] == current) {
                checked = i;
            }
        }
        AlertDialogFragment dialog = new AlertDialogFragment();
        dialog.titleRes = R.string.screen_timeout;
        dialog.cancelListener = new ChoiceListener(this, 0);
        // Writing the chosen value is done by the ChoiceListener, which is why the write
        // permission is checked before starting this activity.
        dialog.setChoiceItems(labels, checked, new ChoiceListener(this, 2), true);
        dialog.show(getSupportFragmentManager(), "screen timeout dlg");
    }

    public final void requestPermissions(String[] permissions) {
        // The flag is set before the request so that performStoredAction, or any other code
        // checking it, knows not to finish.
        permissionRequested = true;
        requestPermissions(permissions, REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, which comes back when the request is cancelled, counts as denied.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        // A grant asked for by an action started here runs that action again.
        if (granted && ACTION_VIEW.equals(getIntent().getAction())) {
            // The flag is cleared first so the repeat run can finish the activity normally when it
            // shows nothing.
            permissionRequested = false;
            performStoredAction(getIntent());
        } else {
            // A denial, or a grant for a plain permissions request without the VIEW action, just
            // closes the activity.
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // This is cleared on every exit, so launchState is 0 once no instance is alive.
        launchState = 0;
        if (showFloatingButtonWhenClose) {
            ServiceFloatingBall.sendShowHideIcon(this, true);
        }
        super.onDestroy();
    }
}
