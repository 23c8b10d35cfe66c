/*
 * Serves many unrelated callbacks across the app from one class. The int kind chooses the
 * behaviour, and target holds the object that behaviour acts on. onActivityResult, onPositive and
 * onNegative switch on kind. The other callbacks ignore kind and cast target straight to the one
 * type they serve. onPositive and onNegative forward to each other for kinds 4, 5, 7 and 21, so a
 * dialog button reaches its branch whichever slot it was wired to. A kind paired with the wrong
 * target type fails with ClassCastException only when the callback fires.
 */
package compat;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import android.provider.Settings;
import android.view.MenuItem;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.NavController;
import androidx.navigation.ui.NavigationUI;
import androidx.work.ListenableWorker;

import app.adapter.ButtonListAdapter;
import app.dialog.AlertDialogFragment;
import app.dialog.AppsChooserFragment;
import app.dialog.BrightnessDialogFragment;
import app.dialog.ButtonEditFragment;
import app.dialog.DelayDialogFragment;
import app.dialog.IdleModeDialog;
import app.backup.ButtonIconCache;
import app.notice.ButtonMasterUtils;
import app.settings.AppFeatureSettings;
import app.settings.FloatingBtnSettings;
import app.settings.LockTouchScreenSettingMgr;
import app.settings.RecordScreenSettings;
import settingsui.AccountPickerDialog;
import app.logging.ViewUtils;

import com.google.android.material.navigation.NavigationBarView;
import com.google.android.material.slider.LabelFormatter;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.obvania.base.icon.ButtonIcon;
import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.help.AccessibilityStateCheckTask;
import com.obvania.buttonmaster.help.MyWorkMgr;
import com.obvania.buttonmaster.screenrecorder.ActivityRecordScreen;
import com.obvania.buttonmaster.screenrecorder.ScreenRecorderConfig;
import com.obvania.buttonmaster.screenrecorder.ServiceRecordScreen;
import com.obvania.buttonmaster.screenshot.ActivityScreenshot;
import com.obvania.buttonmaster.service.ServiceAppAccessibility;
import com.obvania.buttonmaster.service.ServiceFloatingBall;
import com.obvania.buttonmaster.ui.ActivityAccessibilitySetup;
import com.obvania.buttonmaster.ui.ActivityButtonSettings;
import com.obvania.buttonmaster.ui.ActivityIconPicker;
import com.obvania.buttonmaster.ui.ActivityLockTouchScreenSettings;
import com.obvania.buttonmaster.ui.ActivityMenu;
import com.obvania.buttonmaster.ui.ActivityScreenRecorderSettings;
import com.obvania.buttonmaster.ui.widget.MenuCustomRelativeLayout;
import com.obvania.buttonmaster.ui.widget.MySwitchButton;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ActionListener implements NavigationBarView.OnItemSelectedListener,
        AlertDialogFragment.NegativeListener,
        AlertDialogFragment.PositiveListener,
        LabelFormatter,
        CallbackToFutureAdapter.Resolver<ListenableWorker.Result>,
        ButtonListAdapter.Callback,
        ActivityResultCallback<ActivityResult>,
        ServiceRecordScreen.ElapsedTimerTask.TickListener,
        MenuCustomRelativeLayout.KeyEventListener,
        IdleModeDialog.IdleSettingsListener,
        DelayDialogFragment.DelayListener,
        AlertDialogFragment.ItemSelectListener {
    /**
     * Picks the branch in the switching callbacks. Values handled are 11, 13, 15 and 17 for
     * activity results, and 4, 5, 7, 21 and 22 for dialog buttons. Any other value takes the
     * default branches.
     */
    public final int kind;
    /**
     * Never null-checked here; every branch casts it to the type it expects before use.
     */
    public final Object target;
    /** The same object as target, under the name the button grid reads. */
    public final Object owner;

    @Override
    public final void onActivityResult(ActivityResult param0) {


        switch (this.kind) {
            case 11: {
                ActivityRecordScreen screen = (ActivityRecordScreen) this.target;
                ActivityResult result = param0;
                Intent data = result.getData();
                // -1 is Activity.RESULT_OK. The consent Intent is stored in a static field before
                // the recording service starts. A cancel or missing data shows the floating ball
                // again instead. The activity finishes on both paths.
                if (result.getResultCode() == -1 && data != null) {
                    ActivityRecordScreen.projectionData = data;
                    ScreenRecorderConfig config = ScreenRecorderConfig.load(screen);
                    // The activity's countDown flag chooses between a delayed start and an
                    // immediate one, using the same loaded config.
                    if (screen.countDown) {
                        ServiceRecordScreen.startDelayed(screen, config);
                    } else {
                        ServiceRecordScreen.start(screen, config);
                    }
                    screen.finish();
                } else {
                    ServiceFloatingBall.setBallVisible(screen, true);
                    screen.finish();
                }
                break;
            }
            case 13: {
                ActivityScreenshot screenshot = (ActivityScreenshot) this.target;
                ActivityResult result = param0;
                Intent data = result.getData();
                // Same pattern as the recording case: on consent the Intent goes to a static field
                // and capture receives the countDown flag; otherwise the ball is shown again.
                if (result.getResultCode() == -1 && data != null) {
                    ActivityScreenshot.projectionIntent = data;
                    ActivityScreenshot.capture(screenshot, screenshot.countDown);
                    screenshot.finish();
                } else {
                    ServiceFloatingBall.setBallVisible(screenshot, true);
                    screenshot.finish();
                }
                break;
            }
            case 15: {
                ActivityAccessibilitySetup accessibilitySetup = (ActivityAccessibilitySetup) this.target;
                ActivityResult result = param0;
                boolean shouldFinish = true;
                // The labelled block lets the agreement path jump past the running-service check
                // while keeping the activity open.
                check: {
                    // Only RESULT_OK runs the checks; any other code finishes at once. On API 24+,
                    // if the stored agreement flag is false (also its default), the agreement is
                    // shown and the activity stays open. Otherwise a stopped service brings up the
                    // guide. For example, an agreed user with the service running finishes.
                    if (result.getResultCode() == -1) {
                        int sdk = Build.VERSION.SDK_INT;
                        if (sdk >= 24) {
                            AppFeatureSettings accessibilitySettings = AppFeatureSettings.getInstance();
                            boolean agreed;
                            if (sdk < 24) {
                                agreed = true;
                            } else {
                                agreed = accessibilitySettings.prefs.getBoolean("AppAccServiceUserAgreed", false);
                            }
                            if (!agreed) {
                                accessibilitySetup.agreementPending = true;
                                accessibilitySetup.showUserAgreement();
                                shouldFinish = false;
                                break check;
                            }
                        }
                        if (!ServiceAppAccessibility.isRunning()) {
                            accessibilitySetup.showAccessibilityGuide();
                            shouldFinish = false;
                        }
                    }
                }
                if (shouldFinish) {
                    accessibilitySetup.finish();
                }
                break;
            }
            case 17: {
                ActivityIconPicker activityIconPicker = (ActivityIconPicker) target;
                ActivityResult result = param0;
                // A null result or null data is only logged, and a non-OK result is ignored.
                // finish is called on none of these paths, so the picker stays open.
                if (result == null) {
                    ViewUtils.log("ActivityIconPicker", "initRequestClockViewChooserResult result == null");
                } else {
                    Intent intent = result.getData();
                    if (intent == null) {
                        ViewUtils.log("ActivityIconPicker", "initRequestClockViewChooserResult intent == null");
                    } else if (result.getResultCode() == -1) {
                        // The "theme" extra, 6 when absent, is stored in argLong of the icon
                        // fetched for id -6. That icon is then handed back through finishWithIcon.
                        int resId = intent.getIntExtra("theme", 6);
                        ButtonIcon newIcon = ButtonIconCache.getInstance().getIcon(activityIconPicker, -6);
                        newIcon.argLong = resId;
                        activityIconPicker.finishWithIcon(newIcon);
                    }
                }
                break;
            }
            default: {
                ActivityMenu activityMenu = (ActivityMenu) target;
                ActivityResult result = param0;
                int resultCode = result.getResultCode();
                break;
            }
        }
    }

    @Override
    public final Boolean attachCompleter(CallbackToFutureAdapter.Completer<ListenableWorker.Result> completer) {
        MyWorkMgr.AccessibilityStateCheckWorker worker = (MyWorkMgr.AccessibilityStateCheckWorker) this.target;
        // The completer goes to a task run once on the worker's timer after 5000 ms, which leaves
        // resolving the future to that task. The returned object serves only as the future's label
        // in the adapter.
        worker.timer.schedule(new AccessibilityStateCheckTask(worker, completer), 5000L);
        return Boolean.TRUE;
    }

    @Override
    public final void onDelayChanged(long timeout) {
        ActivityLockTouchScreenSettings settingsActivity = (ActivityLockTouchScreenSettings) this.target;
        // The pref is written first. The row tagged LONG_PRESS_TIMEOUT is rebound only when the
        // list currently holds such a view; otherwise only the stored value changes.
        LockTouchScreenSettingMgr.getInstance().prefs.putLong("LongPressTimeout", timeout);
        View view = settingsActivity.listView.findViewWithTag("LONG_PRESS_TIMEOUT");
        if (view != null) {
            settingsActivity.bindLongPressTimeout(view);
        }
    }

    @Override
    public final void onPositive() {
        switch (this.kind) {
            case 4:
                // The apps chooser's cancel button.
                onNegative();
                return;
            case 5: {
                ButtonEditFragment f = (ButtonEditFragment) this.target;
                String string = null;
                // The name is trimmed, and it is null when the field has no text.
                String str = f.binding.nameInput.getText() != null ? f.binding.nameInput.getText().toString().trim() : null;
                // Type 31 buttons need an argument. A null or empty one sets an error and returns
                // before anything is saved, leaving the dialog open. Otherwise the name also
                // becomes the label.
                if (f.button.getType() == 31) {
                    if (f.binding.argumentInput.getText() != null) {
                        string = f.binding.argumentInput.getText().toString().trim();
                    }

                    if (TextUtils.isEmpty(string)) {
                        f.binding.argumentLayout.setError(f.getString(R.string.argument_is_required));
                        return;
                    }

                    f.button.setLabel(str);
                    f.button.setArgument(string);
                }
                f.button.setName(str);

                // The listener receives the edited button before the dialog is dismissed.
                f.listener.onEdited(f.button);
                f.dismiss();
                return;
            }
            case 7: {
                AccountPickerDialog accountPickerDialog = (AccountPickerDialog) this.target;
                AccountPickerDialog.AccountAdapter accountAdapter = accountPickerDialog.adapter;
                // With no adapter the selection callback is skipped, but the dialog is still
                // dismissed. The item is read at the adapter's selectedPosition.
                if (accountAdapter != null) {
                    AccountPickerDialog.AccountInfo accountInfo = (AccountPickerDialog.AccountInfo) accountAdapter.getItem(accountAdapter.selectedPosition);
                    accountPickerDialog.callback.onAccountSelected(accountInfo.account, accountInfo.label);
                }
                accountPickerDialog.dismiss();
                return;
            }
            case 21:
                openNetworkSettings((Activity) this.target);
                return;
            case 22: {
                Context context = (FragmentActivity) this.target;
                // Tries the store's market scheme for the app package first. If no activity
                // handles it, ButtonMasterUtils.openUrl opens the web store page.
                try {
                    Intent intent = new Intent("android.intent.action.VIEW",
                            Uri.parse("market://details?id=com.google.android.apps.photos"));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    ButtonMasterUtils.openUrl("https://play.google.com/store/apps/details?id=com.google.android.apps.photos");
                }
                return;
            }
            default: {
                // Any unlisted kind treats target as a Context and opens network settings,
                // dropping ActivityNotFoundException.
                Context context = (Context) this.target;
                try {
                    openNetworkSettings(context);
                } catch (ActivityNotFoundException e) {}
                return;
            }
        }
    }

    @Override
    public final void apply(int alpha, long idleTime) {
        // target is the floating button settings activity.
        ActivityButtonSettings settings = (ActivityButtonSettings) this.target;

        // Confirming the idle dialog always turns idle mode on. The switch is checked, the enabled
        // flag, alpha and time are saved, and then the row is redrawn and the settings saved.
        MySwitchButton switchView = settings.binding.idleRow.switchButton;
        switchView.setChecked(true);
        FloatingBtnSettings.getInstance().prefs.putBoolean("IdleEnabled", true);
        FloatingBtnSettings.getInstance().prefs.putInt(alpha, "IdleAlpha");
        FloatingBtnSettings.getInstance().prefs.putLong("IdleTime", idleTime);

        settings.refreshIdleRow();
        settings.saveSettings(false, false);
    }

    @Override
    public final void onItemSelected(int visibility) {
        ActivityScreenRecorderSettings mActivityScreenRecorderSettings = (ActivityScreenRecorderSettings) this.target;
        // The pref is stored first; the FLOATING_BALL row is rebound only when the list has a view
        // with that tag.
        RecordScreenSettings.getInstance().prefs.putInt(visibility, "FloatingBtnVisibility");
        if (mActivityScreenRecorderSettings.listView.findViewWithTag("FLOATING_BALL") != null) {
            View view = mActivityScreenRecorderSettings.listView.findViewWithTag("FLOATING_BALL");
            if (view != null) {
                ActivityScreenRecorderSettings.bindFloatingBallStatus(view);
            }
        }
    }

    @Override
    public final void onNegative() {
        // Kinds 5, 7 and 21 are the save, OK and settings buttons of their dialogs, set in the
        // negative place.
        if (kind == 5 || kind == 7 || kind == 21) {
            onPositive();
            return;
        }
        // Kind 4 (reached through onPositive) and any other kind not forwarded above expect an
        // AppsChooserFragment. Its cancel listener is optional.
        AppsChooserFragment appsChooserFragment = (AppsChooserFragment) target;
        if (appsChooserFragment.cancelListener != null) {
            appsChooserFragment.cancelListener.onCancel();
        }

    }

    @Override
    public final String getFormattedValue(float value) {
        BrightnessDialogFragment brightnessDialogFragment = (BrightnessDialogFragment) this.target;
        // The slider value is scaled to a percentage of maxBrightness, minBrightness is
        // subtracted, and the result is truncated to int. For example, 128 with max 255 and min 0
        // gives 50.19, then 50, then "50%".
        return String.format(Locale.getDefault(), "%s%%", (int) ((value * 100.0F / brightnessDialogFragment.maxBrightness) - brightnessDialogFragment.minBrightness));
    }

    /** Kind 1: the main page's bottom bar shows the page of the tapped tab. */
    @Override
    public final boolean onNavigationItemSelected(MenuItem item) {
        // Returns true only when the controller could navigate to a destination matching the
        // item's id.
        return NavigationUI.onNavDestinationSelected(item, (NavController) this.target);
    }

    /** The system's network settings, for a download that found no connection. */
    public static void openNetworkSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        // NEW_TASK is needed because callers may pass a non-Activity Context, as the default
        // onPositive branch does.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public ActionListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
        // Aliases target, so both fields always hold the same reference.
        this.owner = target;
    }
}
