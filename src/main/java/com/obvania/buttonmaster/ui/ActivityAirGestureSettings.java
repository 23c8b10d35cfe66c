/*
 * Settings screen for two proximity "air gesture" features: one for when the screen is off, stored
 * under "AirGestureEnabled", and one for when it is on, stored under "AirGestureLockEnabled".
 * Enabling or disabling a feature writes its preference to the AppSettings store, then syncs or
 * reloads ServiceProximitySensor, then rebuilds that feature's card. refreshScreenOffViews and
 * refreshScreenOnViews rebuild each card from stored settings, expanding it with its action,
 * in-call and stop-in-apps rows when enabled. The two cards share one Handler and one
 * refreshRunnable. Pending permission or accessibility requests are tracked in waiting flags,
 * which onRequestPermissionsResult and onResume resolve. onCreate must build binding before any
 * refresh method runs.
 */
package com.obvania.buttonmaster.ui;

import android.graphics.Color;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import callbacks.RedrawTaskDispatcher;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

import actions.ActivityActionHandler;

import adcore.AdConfig;

import app.action.BaseActivity;
import app.backup.PermissionRequester;
import app.dialog.AlertDialogFragment;
import app.dialog.AppsChooserFragment;
import app.logging.ViewUtils;
import app.notice.ButtonMasterUtils;
import app.settings.AppSettings;
import app.settings.FlipCoverSettings;

import bindings.SwitchRowBinding;

import buttons.GestureButtonLoader;

import callbacks.ActivityResultDispatcher;
import callbacks.ConfirmActionDispatcher;
import callbacks.DelayedTaskDispatcher;
import callbacks.NegativeActionDispatcher;
import callbacks.PositiveActionDispatcher;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.obvania.buttonmaster.item.ButtonItem;
import com.obvania.buttonmaster.service.ServiceAppAccessibility;
import com.obvania.buttonmaster.service.ServiceProximitySensor;
import com.obvania.buttonmaster.ui.widget.MySwitchButton;
import com.obvania.buttonmaster.R;

import databinding.ActivityAirGestureSettingsBinding;
import databinding.DescriptionCardBinding;
import databinding.ListItemBinding;

import handlers.DialogActionHandler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

import pickers.ActivityClickHandler;
import pickers.ButtonItemClickHandler;

import results.ActivityResultHandler;

import rows.InfoRowBinding;

import screens.InCallClickListener;
import screens.ItemClickListener;
import screens.ToggleClickListener;

public class ActivityAirGestureSettings extends BaseActivity {
    /**
     * Set when the screen-off in-call switch asks for the phone permission.
     * onRequestPermissionsResult checks it only after waitingLockInCall and clears it only on
     * denial; onResume always clears it.
     */
    public boolean waitingScreenOffInCall;
    /**
     * Six light-theme drawables, the same count as the air_gesture_frame_0 to air_gesture_frame_5
     * strings chosen by the subtitle methods; entries 1 and 3 are the same cover drawable.
     */
    public static final int[] CARD_BACKGROUNDS = {R.drawable.air_gesture_ready, R.drawable.air_gesture_cover, R.drawable.air_gesture_uncover, R.drawable.air_gesture_cover, R.drawable.air_gesture_hold, R.drawable.air_gesture_done};
    /**
     * Dark-theme counterpart of CARD_BACKGROUNDS with the same six positions; only the last entry
     * is the same drawable in both arrays.
     */
    public static final int[] CARD_BACKGROUNDS_DARK = {R.drawable.air_gesture_ready_dark, R.drawable.air_gesture_cover_dark, R.drawable.air_gesture_uncover_dark, R.drawable.air_gesture_cover_dark, R.drawable.air_gesture_hold_dark, R.drawable.air_gesture_done};
    /**
     * Set when the screen-on in-call switch asks for the phone permission; both permission
     * callbacks check it before waitingScreenOffInCall.
     */
    public boolean waitingLockInCall;
    /**
     * Null until onCreate has bound every required view; every refresh and update method
     * dereferences it without a check.
     */
    public ActivityAirGestureSettingsBinding binding = null;

    /**
     * Registered in a field initializer so the launcher exists before the activity starts, since
     * AndroidX only allows registration before the STARTED state; results go to
     * ActivityResultDispatcher with code 19.
     */
    public final ActivityResultLauncher<Intent> actionPickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultDispatcher(19, this));

    /**
     * Registered at construction for the same reason as actionPickerLauncher; results go to
     * ActivityResultHandler with code 17.
     */
    public final ActivityResultLauncher<Intent> settingsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultHandler(17, this));
    /**
     * Set when stop-in-apps is switched on while the accessibility service is not running;
     * onResume clears it and posts a follow-up task 500 ms later.
     */
    public boolean waitingAccessibility = false;
    /**
     * Shared click handler for the stop-in-apps switch, which sets the checked state itself. A
     * checked switch is turned off and the preference cleared. An unchecked switch opens the app
     * chooser only when the accessibility service runs, and the switch becomes checked only after
     * apps are chosen. Otherwise the user is sent to accessibility setup.
     */
    public final View.OnClickListener stopInAppsClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            ActivityAirGestureSettings activityAirGestureSettings = ActivityAirGestureSettings.this;
            if (activityAirGestureSettings.binding.stopInAppsRow.switchButton.isChecked()) {
                activityAirGestureSettings.binding.stopInAppsRow.switchButton.setChecked(false);
                activityAirGestureSettings.binding.stopInAppsRow.actionButton.setVisibility(View.GONE);
                AppSettings.getInstance().store.putBoolean("AirGestureScreenOnStopInAppsEnabled", false);
                // Turning the feature off also stops the accessibility service's app monitoring,
                // so the stored flag and the monitor stay in step.
                ServiceAppAccessibility.stopAppMonitoring();
            } else if (ServiceAppAccessibility.isRunning()) {
                activityAirGestureSettings.showAppChooser(false);
            } else {
                // Marks that the user left for accessibility setup, so onResume can continue the
                // flow after returning.
                activityAirGestureSettings.waitingAccessibility = true;
                ButtonMasterUtils.openAccessibilitySetup(activityAirGestureSettings, activityAirGestureSettings.getString(R.string.stop_in_apps), false);
            }
            // Runs after every branch, including the ones that only opened the chooser or the
            // setup screen, so a running proximity service reloads its settings each time.
            if (ServiceProximitySensor.isRunning()) {
                ServiceProximitySensor.reload(activityAirGestureSettings);
            }
        }
    };
    /**
     * Created with the no-argument constructor, so it binds to the looper of the thread that
     * builds the activity; both cards post refreshRunnable here.
     */
    public final Handler handler = new Handler();
    public int tick = 0;
    /**
     * One instance shared by both cards. Each refresh removes it before posting, so at most one
     * copy is pending, and it is cancelled only when both features are off or in onDestroy.
     */
    public final callbacks.AnimationTickDispatcher refreshRunnable = new callbacks.AnimationTickDispatcher(16, this);
    /**
     * Both in-call switches depend on this single permission. A switch shows as checked only while
     * its stored preference is on and the permission is held.
     */
    public final String[] phonePermissions = {"android.permission.READ_PHONE_STATE"};
    /**
     * Stays false when there is no sensor manager or no proximity sensor, which makes onCreate add
     * the proximity_not_wake_up_sensor note to the info card.
     */
    public boolean wakeUpSensor = false;

    /**
     * The switch and the preference are changed first. The proximity service is synced only when
     * it is not running, and the card and global rows are then rebuilt from AppSettings.
     */
    public final void disableScreenOffGesture() {
        this.binding.screenOffGestureItem.switchButton.setChecked(false);
        AppSettings.getInstance().store.putBoolean("AirGestureEnabled", false);
        if (!ServiceProximitySensor.isRunning()) {
            ServiceProximitySensor.sync(this);
        }
        refreshScreenOffViews();
        updateGlobalRows();
    }

    /**
     * Mirror of disableScreenOffGesture for the screen-on feature and its "AirGestureLockEnabled"
     * preference.
     */
    public final void disableScreenOnGesture() {
        this.binding.screenOnGestureItem.switchButton.setChecked(false);
        AppSettings.getInstance().store.putBoolean("AirGestureLockEnabled", false);
        if (!ServiceProximitySensor.isRunning()) {
            ServiceProximitySensor.sync(this);
        }
        refreshScreenOnViews();
        updateGlobalRows();
    }

    /**
     * Enables directly only when neither flip-cover feature is on. Otherwise a conflict dialog is
     * shown and the switch and preference stay as they are until the user answers. Because the
     * dialog is not cancelable, the user must choose yes, handled by PositiveActionDispatcher(18),
     * or no.
     */
    public final void enableScreenOffGesture() {
        if (!AppSettings.getInstance().isFlipCoverEnabled() && !FlipCoverSettings.getInstance().isFlipCoverWakeUpEnabled()) {
            this.binding.screenOffGestureItem.switchButton.setChecked(true);
            AppSettings.getInstance().store.putBoolean("AirGestureEnabled", true);
            // A running service is reloaded to pick up the new preference; a stopped one is left
            // alone here.
            if (ServiceProximitySensor.isRunning()) {
                ServiceProximitySensor.reload(this);
            }
            refreshScreenOffViews();
            updateGlobalRows();
            return;
        }
        AlertDialogFragment confirmDialog = new AlertDialogFragment();
        confirmDialog.message = getString(R.string.sensor_conflict, getString(R.string.air_gesture), getString(R.string.flip_cover));
        confirmDialog.setCancelable(false);
        confirmDialog.negativeListener = new DialogActionHandler(11);
        confirmDialog.negativeTextRes = android.R.string.no;
        confirmDialog.setPositiveButton(android.R.string.yes, new PositiveActionDispatcher(18, this), true);
        confirmDialog.show(getSupportFragmentManager(), "functions conflict dialog");
    }

    /**
     * Same conflict check as enableScreenOffGesture. On the direct path it also restarts app
     * monitoring when stop-in-apps is on, but only while the proximity service is running. The
     * conflict dialog uses ConfirmActionDispatcher(21) for yes.
     */
    public final void enableScreenOnGesture() {
        if (!AppSettings.getInstance().isFlipCoverEnabled() && !FlipCoverSettings.getInstance().isFlipCoverWakeUpEnabled()) {
            this.binding.screenOnGestureItem.switchButton.setChecked(true);
            AppSettings.getInstance().store.putBoolean("AirGestureLockEnabled", true);
            if (ServiceProximitySensor.isRunning()) {
                ServiceProximitySensor.reload(this);
                // Monitoring restarts only if the stop-in-apps flag was saved earlier; the default
                // is false when the key is absent.
                if (AppSettings.getInstance().store.getBoolean("AirGestureScreenOnStopInAppsEnabled", false)) {
                    ServiceAppAccessibility.startAppMonitoring();
                }
            }
            refreshScreenOnViews();
            updateGlobalRows();
            return;
        }
        AlertDialogFragment confirmDialog = new AlertDialogFragment();
        confirmDialog.message = getString(R.string.sensor_conflict, getString(R.string.air_gesture), getString(R.string.flip_cover));
        confirmDialog.setCancelable(false);
        confirmDialog.negativeListener = new NegativeActionDispatcher(12);
        confirmDialog.negativeTextRes = android.R.string.no;
        confirmDialog.setPositiveButton(android.R.string.yes, new ConfirmActionDispatcher(21, this), true);
        confirmDialog.show(getSupportFragmentManager(), "functions conflict dialog");
    }

    /**
     * Rebuilds the whole screen-off card on every call and reattaches listeners, so it is safe to
     * call after any change. The expanded layout is chosen from AppSettings.isAirGestureEnabled(),
     * not from the switch state.
     */
    public final void refreshScreenOffViews() {
        this.binding.screenOffGestureItem.switchButton.setVisibility(View.VISIBLE);
        // The switch is toggle-blocked and given its own click listener, so only the listener and
        // this method change its checked state.
        this.binding.screenOffGestureItem.switchButton.setToggleBlocked(true);
        this.binding.screenOffGestureItem.switchButton.setOnClickListener(new ToggleClickListener(this, 1));
        this.binding.screenOffGestureItem.title.setText(R.string.air_gesture_screen_off);
        this.binding.screenOffGestureItem.icon.setImageResource(R.drawable.ic_air_gesture);
        if (AppSettings.getInstance().isAirGestureEnabled()) {
            this.binding.screenOffGestureItem.root.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.gesture_item_expanded_height));
            this.binding.screenOffGestureItem.switchButton.setChecked(true);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.binding.screenOffGestureItem.textContainer.getLayoutParams();
            // Rule 15 is RelativeLayout.CENTER_VERTICAL. Removing it lets the title sit at the top
            // so the detail layout below it fits in the expanded height.
            layoutParams.removeRule(15);
            this.binding.screenOffGestureItem.textContainer.setLayoutParams(layoutParams);
            this.binding.screenOffGestureItem.detailLayout.setVisibility(View.VISIBLE);
            this.binding.screenOffPreview.setVisibility(View.VISIBLE);
            this.binding.screenOffButtonItem.root.setVisibility(View.VISIBLE);
            ButtonItem buttonItem = new GestureButtonLoader(this, 14).loadScreenOffButton();
            this.binding.screenOffGestureItem.content.setOnClickListener(new ItemClickListener(this, 1));
            this.binding.screenOffButtonItem.title.setText(R.string.gesture_action);
            this.binding.screenOffButtonItem.icon.setImageResource(R.drawable.ic_gesture_action);
            this.binding.screenOffButtonItem.hint.setVisibility(View.GONE);
            // Three summary cases. An empty item shows gesture_no_action. Type 31 shows the
            // open_website text with the app label in parentheses, for example "%1$s (%2$s)" with
            // those two strings. Any other item shows its label.
            if (buttonItem.isEmpty()) {
                this.binding.screenOffButtonItem.summary.setText(R.string.gesture_no_action);
            } else if (buttonItem.getType() == 31) {
                this.binding.screenOffButtonItem.summary.setText(String.format(Locale.getDefault(), "%1$s (%2$s)", getString(R.string.open_website), buttonItem.getAppLabel()));
            } else {
                this.binding.screenOffButtonItem.summary.setText(buttonItem.getLabel());
            }
            this.binding.screenOffButtonItem.content.setOnClickListener(new ActivityClickHandler(3, this));
            // Each rebuild restarts the subtitle at frame 0.
            updateScreenOffSubtitle(0);
            // Removing before posting keeps repeated refreshes from stacking duplicate posts; the
            // first run comes 1000 ms later.
            this.handler.removeCallbacks(this.refreshRunnable);
            this.handler.postDelayed(this.refreshRunnable, 1000L);
            this.binding.screenOffInCallRow.root.setVisibility(View.VISIBLE);
            this.binding.screenOffInCallRow.icon.setImageResource(R.drawable.ic_in_call);
            this.binding.screenOffInCallRow.title.setText(R.string.run_during_calls);
            // Checked only when "ScreenOffInCallState" is on, defaulting to true, and
            // READ_PHONE_STATE is granted. For example, a stored true with the permission missing
            // shows the switch off without changing the preference.
            this.binding.screenOffInCallRow.switchButton.setChecked(AppSettings.getInstance().store.getBoolean("ScreenOffInCallState", true) && !PermissionRequester.hasMissingPermission(this.phonePermissions));
            this.binding.screenOffInCallRow.switchButton.setToggleBlocked(true);
            this.binding.screenOffInCallRow.switchButton.setOnClickListener(new InCallClickListener(this, 0));
        } else {
            this.binding.screenOffGestureItem.root.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.gesture_item_min_height));
            this.binding.screenOffGestureItem.switchButton.setChecked(false);
            ((RelativeLayout.LayoutParams) this.binding.screenOffGestureItem.textContainer.getLayoutParams()).addRule(15, -1);
            this.binding.screenOffGestureItem.detailLayout.setVisibility(View.GONE);
            this.binding.screenOffPreview.setVisibility(View.GONE);
            this.binding.screenOffButtonItem.root.setVisibility(View.GONE);
            // The runnable is shared, so it is cancelled only if the screen-on feature is also
            // off; otherwise the other card's animation would stop.
            if (!AppSettings.getInstance().isAirGestureLockEnabled()) {
                this.handler.removeCallbacks(this.refreshRunnable);
            }
            this.binding.screenOffInCallRow.root.setVisibility(View.GONE);
        }
    }

    /**
     * Screen-on counterpart of refreshScreenOffViews, keyed on isAirGestureLockEnabled(). It also
     * owns the stop-in-apps row, which is shown and hidden with this card only.
     */
    public final void refreshScreenOnViews() {
        this.binding.screenOnGestureItem.switchButton.setVisibility(View.VISIBLE);
        this.binding.screenOnGestureItem.switchButton.setToggleBlocked(true);
        this.binding.screenOnGestureItem.switchButton.setOnClickListener(new ToggleClickListener(this, 2));
        this.binding.screenOnGestureItem.title.setText(R.string.air_gesture_screen_on);
        this.binding.screenOnGestureItem.icon.setImageResource(R.drawable.ic_air_gesture);
        if (AppSettings.getInstance().isAirGestureLockEnabled()) {
            this.binding.screenOnGestureItem.root.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.gesture_item_expanded_height));
            this.binding.screenOnGestureItem.switchButton.setChecked(true);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.binding.screenOnGestureItem.textContainer.getLayoutParams();
            layoutParams.removeRule(15);
            this.binding.screenOnGestureItem.textContainer.setLayoutParams(layoutParams);
            this.binding.screenOnGestureItem.detailLayout.setVisibility(View.VISIBLE);
            this.binding.screenOnPreview.setVisibility(View.VISIBLE);
            this.binding.screenOnButtonItem.root.setVisibility(View.VISIBLE);
            ButtonItem buttonItem = new GestureButtonLoader(this, 14).loadScreenOnButton();
            this.binding.screenOnGestureItem.content.setOnClickListener(new ItemClickListener(this, 2));
            this.binding.screenOnButtonItem.title.setText(R.string.gesture_action);
            this.binding.screenOnButtonItem.icon.setImageResource(R.drawable.ic_gesture_action);
            this.binding.screenOnButtonItem.hint.setVisibility(View.GONE);
            // Unlike the screen-off row, this handler receives the ButtonItem loaded during this
            // refresh, so a changed action is only reflected after the next refresh.
            this.binding.screenOnButtonItem.content.setOnClickListener(new ButtonItemClickHandler(this, 2, buttonItem));
            if (buttonItem.isEmpty()) {
                this.binding.screenOnButtonItem.summary.setText(R.string.gesture_no_action);
            } else if (buttonItem.getType() == 31) {
                this.binding.screenOnButtonItem.summary.setText(String.format(Locale.getDefault(), "%1$s (%2$s)", getString(R.string.open_website), buttonItem.getAppLabel()));
            } else {
                this.binding.screenOnButtonItem.summary.setText(buttonItem.getLabel());
            }
            // Each rebuild restarts the subtitle at frame 0.
            updateScreenOnSubtitle(0);
            // Same remove-then-post pattern as the screen-off card, so whichever card refreshes
            // last reschedules the one shared runnable.
            this.handler.removeCallbacks(this.refreshRunnable);
            this.handler.postDelayed(this.refreshRunnable, 1000L);
            this.binding.screenOnInCallRow.root.setVisibility(View.VISIBLE);
            this.binding.screenOnInCallRow.icon.setImageResource(R.drawable.ic_in_call);
            this.binding.screenOnInCallRow.title.setText(R.string.run_during_calls);
            // Uses "LockInCallState", default true, with the same permission condition as the
            // screen-off row.
            this.binding.screenOnInCallRow.switchButton.setChecked(AppSettings.getInstance().store.getBoolean("LockInCallState", true) && !PermissionRequester.hasMissingPermission(this.phonePermissions));
            this.binding.screenOnInCallRow.switchButton.setToggleBlocked(true);
            this.binding.screenOnInCallRow.switchButton.setOnClickListener(new InCallClickListener(this, 1));
            this.binding.stopInAppsRow.root.setVisibility(View.VISIBLE);
            this.binding.stopInAppsRow.icon.setImageResource(R.drawable.ic_stop_in_apps);
            this.binding.stopInAppsRow.title.setText(R.string.stop_in_apps);
            // Shown as on only when the preference is on, the accessibility service is running and
            // its app filter is active. Otherwise the switch shows off and the edit button is
            // hidden, but the stored preference is not changed.
            if (AppSettings.getInstance().store.getBoolean("AirGestureScreenOnStopInAppsEnabled", false)) {
                if (ServiceAppAccessibility.isRunning() && ServiceAppAccessibility.isAppFilterActive()) {
                    this.binding.stopInAppsRow.switchButton.setChecked(true);
                    this.binding.stopInAppsRow.actionButton.setVisibility(View.VISIBLE);
                } else {
                    this.binding.stopInAppsRow.switchButton.setChecked(false);
                    this.binding.stopInAppsRow.actionButton.setVisibility(View.GONE);
                }
            } else {
                this.binding.stopInAppsRow.switchButton.setChecked(false);
                this.binding.stopInAppsRow.actionButton.setVisibility(View.GONE);
            }
            this.binding.stopInAppsRow.switchButton.setToggleBlocked(true);
            // Reuses the field listener instead of a new instance, so its three-way logic is the
            // single place that changes this switch.
            this.binding.stopInAppsRow.switchButton.setOnClickListener(this.stopInAppsClickListener);
            this.binding.stopInAppsRow.actionButton.setOnClickListener(new ActivityActionHandler(4, this));
        } else {
            this.binding.screenOnGestureItem.root.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.gesture_item_min_height));
            this.binding.screenOnGestureItem.switchButton.setChecked(false);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.binding.screenOnGestureItem.textContainer.getLayoutParams();
            layoutParams.addRule(15, -1);
            this.binding.screenOnGestureItem.textContainer.setLayoutParams(layoutParams);
            this.binding.screenOnGestureItem.detailLayout.setVisibility(View.GONE);
            this.binding.screenOnPreview.setVisibility(View.GONE);
            this.binding.screenOnButtonItem.root.setVisibility(View.GONE);
            // Cancelled only when the screen-off feature is off too, because both cards share the
            // runnable.
            if (!AppSettings.getInstance().isAirGestureEnabled()) {
                this.handler.removeCallbacks(this.refreshRunnable);
            }
            this.binding.screenOnInCallRow.root.setVisibility(View.GONE);
            // Stop-in-apps belongs to the screen-on feature, so it is hidden whenever that card
            // collapses.
            this.binding.stopInAppsRow.root.setVisibility(View.GONE);
        }
    }

    /**
     * Opens a multi-select, cancelable chooser preloaded with the stored
     * "AirGestureScreenOnStopInApps" set, which is null when nothing was saved. Cancelling does
     * nothing, so the switch stays unchanged. Confirming replaces the stored set, turns the
     * feature on, starts monitoring and reloads a running proximity service.
     */
    public final void showAppChooser(boolean editMode) {
        AppsChooserFragment appListDialog = new AppsChooserFragment();
        appListDialog.multiSelect = true;
        appListDialog.setCancelable(true);
        appListDialog.titleMode = 2;
        appListDialog.titleRes = R.string.stop_in_apps;
        appListDialog.setSelectedPackages(AppSettings.getInstance().store.preferences.getStringSet("AirGestureScreenOnStopInApps", null));
        appListDialog.callback = new AppsChooserFragment.ChooserCallback() {
            @Override
            public final void onCancel() {
            }

            @Override
            public final void onAppsChosen(ArrayList arrayList) {
                // The set is rebuilt only from this dialog's selection, so packages left
                // unselected are removed from the stored list.
                HashSet hashSet = new HashSet();
                boolean keyboardChecked = false;
                for (AppsChooserFragment.AppItem listItem : (ArrayList<AppsChooserFragment.AppItem>) arrayList) {
                    // The pseudo entry is matched case-insensitively. Its selected flag decides
                    // the keyboard rule below, and because the generic check that follows also
                    // applies, the pseudo name is stored itself when selected.
                    if ("pkg_name_virtual_keyboard".equalsIgnoreCase(listItem.packageName)) {
                        keyboardChecked = listItem.selected;
                    }
                    if (listItem.selected) {
                        hashSet.add(listItem.packageName);
                    }
                }
                // "input_method" is Context.INPUT_METHOD_SERVICE; when the manager is null the
                // keyboard rule is skipped and only the direct selection is saved.
                InputMethodManager inputMethodManager = (InputMethodManager) ButtonMasterUtils.appContext.getApplicationContext().getSystemService("input_method");
                if (inputMethodManager != null) {
                    // Every installed keyboard follows the virtual keyboard entry.
                    for (InputMethodInfo inputMethodInfo : inputMethodManager.getInputMethodList()) {
                        AppsChooserFragment.AppItem keyboardItem = new AppsChooserFragment.AppItem();
                        String packageName = inputMethodInfo.getPackageName();
                        keyboardItem.packageName = packageName;
                        // The keyboard entry overrides single choices. For example, if a keyboard
                        // app was ticked on its own but the virtual keyboard entry was not, that
                        // package is removed here.
                        if (keyboardChecked) {
                            hashSet.add(packageName);
                        } else {
                            hashSet.remove(packageName);
                        }
                    }
                }
                // Saved even when the selection is empty, and the enabled flag is set to true
                // either way.
                AppSettings.getInstance().store.putStringSet("AirGestureScreenOnStopInApps", hashSet);
                AppSettings.getInstance().store.putBoolean("AirGestureScreenOnStopInAppsEnabled", true);
                ServiceAppAccessibility.startAppMonitoring();
                ActivityAirGestureSettings activityAirGestureSettings = ActivityAirGestureSettings.this;
                // Checked first so that editing an existing list, when the switch is already on,
                // leaves the row as it is.
                if (!activityAirGestureSettings.binding.stopInAppsRow.switchButton.isChecked()) {
                    activityAirGestureSettings.binding.stopInAppsRow.switchButton.setChecked(true);
                    activityAirGestureSettings.binding.stopInAppsRow.actionButton.setVisibility(View.VISIBLE);
                }
                if (ServiceProximitySensor.isRunning()) {
                    ServiceProximitySensor.reload(activityAirGestureSettings);
                }
            }
        };
        appListDialog.show(getSupportFragmentManager(), "auto stop in apps chooser");
    }

    /**
     * Maps step 0 to 5 to frame strings air_gesture_frame_0 to air_gesture_frame_5; any other
     * value falls back to frame 0. Each frame gets the same five arguments, namely cover, uncover,
     * cover, hold and the gesture action name, and the result is parsed as HTML before it is
     * shown.
     */
    public final void updateScreenOffSubtitle(int step) {
        int textRes = R.string.air_gesture_frame_0;
        if (step != 0) {
            if (step == 1) {
                textRes = R.string.air_gesture_frame_1;
            } else if (step == 2) {
                textRes = R.string.air_gesture_frame_2;
            } else if (step == 3) {
                textRes = R.string.air_gesture_frame_3;
            } else if (step == 4) {
                textRes = R.string.air_gesture_frame_4;
            } else if (step == 5) {
                textRes = R.string.air_gesture_frame_5;
            }
        }
        this.binding.screenOffGestureItem.summary.setText(Html.fromHtml(getString(textRes, getString(R.string.air_gesture_step_cover), getString(R.string.air_gesture_step_uncover), getString(R.string.air_gesture_step_cover), getString(R.string.air_gesture_step_hold), getString(R.string.gesture_action))));
        // The hint line stays hidden so only the animated summary is visible in the expanded card.
        this.binding.screenOffGestureItem.hint.setVisibility(View.GONE);
    }

    /**
     * Same step-to-frame mapping as updateScreenOffSubtitle, written to the screen-on card's
     * summary.
     */
    public final void updateScreenOnSubtitle(int step) {
        int textRes = R.string.air_gesture_frame_0;
        if (step != 0) {
            if (step == 1) {
                textRes = R.string.air_gesture_frame_1;
            } else if (step == 2) {
                textRes = R.string.air_gesture_frame_2;
            } else if (step == 3) {
                textRes = R.string.air_gesture_frame_3;
            } else if (step == 4) {
                textRes = R.string.air_gesture_frame_4;
            } else if (step == 5) {
                textRes = R.string.air_gesture_frame_5;
            }
        }
        this.binding.screenOnGestureItem.summary.setText(Html.fromHtml(getString(textRes, getString(R.string.air_gesture_step_cover), getString(R.string.air_gesture_step_uncover), getString(R.string.air_gesture_step_cover), getString(R.string.air_gesture_step_hold), getString(R.string.gesture_action))));
        this.binding.screenOnGestureItem.hint.setVisibility(View.GONE);
    }

    /**
     * Both global rows are visible when either feature is on and hidden only when both are off.
     */
    public final void updateGlobalRows() {
        if (AppSettings.getInstance().isAirGestureLockEnabled() || AppSettings.getInstance().isAirGestureEnabled()) {
            this.binding.globalEnabledRow.root.setVisibility(View.VISIBLE);
            this.binding.iconPreviewRow.root.setVisibility(View.VISIBLE);
        } else {
            this.binding.globalEnabledRow.root.setVisibility(View.GONE);
            this.binding.iconPreviewRow.root.setVisibility(View.GONE);
        }
    }

    @Override
    public final AdConfig getPageOptions() {
        return ButtonMasterUtils.buildAdRequest();
    }

    /**
     * Returns 2000 ms when both features are off and 0 when either is on. For example, with only
     * the screen-on gesture enabled the delay is 0.
     */
    @Override
    public final long getStartDelay() {
        return !(AppSettings.getInstance().isAirGestureLockEnabled() || AppSettings.getInstance().isAirGestureEnabled()) ? 2000L : 0L;
    }

    /**
     * Reads binding, so it is valid only after onCreate has built it.
     */
    @Override
    public final ViewGroup getContentHolder() {
        return this.binding.contentHolder;
    }

    @Override
    public final String getScreenName() {
        return "AirGesture";
    }

    /**
     * Binds views by hand. Before each lookup missingId is set to the ID being sought, so the
     * first absent view stops the chain and its resource name goes into the thrown exception. Some
     * views, such as the cards, scroll containers and toolbar, are only checked for presence and
     * not stored. After binding, the method sets up the info card and global rows and builds both
     * cards.
     */
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Inflated without a parent or attachment because the root is handed to setContentView
        // once every lookup has succeeded.
        View viewInflate = getLayoutInflater().inflate(R.layout.activity_air_gesture_settings, (ViewGroup) null, false);
        int missingId = R.id.info_card;
        View callGestureView = ViewUtils.findChildViewById(viewInflate, R.id.info_card);
        if (callGestureView != null) {
            DescriptionCardBinding callGestureCard = DescriptionCardBinding.bind(callGestureView);
            missingId = R.id.ad_container;
            FrameLayout frameLayout = (FrameLayout) ViewUtils.findChildViewById(viewInflate, R.id.ad_container);
            if (frameLayout != null) {
                missingId = R.id.nested_scroll_view;
                if ((NestedScrollView) ViewUtils.findChildViewById(viewInflate, R.id.nested_scroll_view) != null) {
                    // For example, if option_row is absent the chain stops here and the exception
                    // names option_row.
                    missingId = R.id.option_row;
                    View globalEnabledView = ViewUtils.findChildViewById(viewInflate, R.id.option_row);
                    if (globalEnabledView != null) {
                        InfoRowBinding globalEnabledRow = InfoRowBinding.bind(globalEnabledView);
                        missingId = R.id.screen_off_button_item;
                        View screenOffButtonView = ViewUtils.findChildViewById(viewInflate, R.id.screen_off_button_item);
                        if (screenOffButtonView != null) {
                            ListItemBinding screenOffButtonItem = ListItemBinding.bind(screenOffButtonView);
                            missingId = R.id.screen_off_card;
                            if ((MaterialCardView) ViewUtils.findChildViewById(viewInflate, R.id.screen_off_card) != null) {
                                missingId = R.id.screen_off_preview;
                                RelativeLayout screenOffPreview = (RelativeLayout) ViewUtils.findChildViewById(viewInflate, R.id.screen_off_preview);
                                if (screenOffPreview != null) {
                                    missingId = R.id.screen_off_gesture_item;
                                    View screenOffGestureView = ViewUtils.findChildViewById(viewInflate, R.id.screen_off_gesture_item);
                                    if (screenOffGestureView != null) {
                                        ListItemBinding screenOffGestureItem = ListItemBinding.bind(screenOffGestureView);
                                        missingId = R.id.screen_off_in_call_row;
                                        View screenOffInCallView = ViewUtils.findChildViewById(viewInflate, R.id.screen_off_in_call_row);
                                        if (screenOffInCallView != null) {
                                            SwitchRowBinding screenOffInCallRow = SwitchRowBinding.bind(screenOffInCallView);
                                            missingId = R.id.screen_on_button_item;
                                            View screenOnButtonView = ViewUtils.findChildViewById(viewInflate, R.id.screen_on_button_item);
                                            if (screenOnButtonView != null) {
                                                ListItemBinding screenOnButtonItem = ListItemBinding.bind(screenOnButtonView);
                                                missingId = R.id.screen_on_card;
                                                if ((MaterialCardView) ViewUtils.findChildViewById(viewInflate, R.id.screen_on_card) != null) {
                                                    missingId = R.id.screen_on_preview;
                                                    RelativeLayout screenOnPreview = (RelativeLayout) ViewUtils.findChildViewById(viewInflate, R.id.screen_on_preview);
                                                    if (screenOnPreview != null) {
                                                        missingId = R.id.screen_on_gesture_item;
                                                        View screenOnGestureView = ViewUtils.findChildViewById(viewInflate, R.id.screen_on_gesture_item);
                                                        if (screenOnGestureView != null) {
                                                            ListItemBinding screenOnGestureItem = ListItemBinding.bind(screenOnGestureView);
                                                            missingId = R.id.screen_on_in_call_row;
                                                            View screenOnInCallView = ViewUtils.findChildViewById(viewInflate, R.id.screen_on_in_call_row);
                                                            if (screenOnInCallView != null) {
                                                                SwitchRowBinding screenOnInCallRow = SwitchRowBinding.bind(screenOnInCallView);
                                                                missingId = R.id.stop_in_apps_row;
                                                                View stopInAppsView = ViewUtils.findChildViewById(viewInflate, R.id.stop_in_apps_row);
                                                                if (stopInAppsView != null) {
                                                                    SwitchRowBinding stopInAppsRow = SwitchRowBinding.bind(stopInAppsView);
                                                                    missingId = R.id.settings_scroll;
                                                                    if ((ScrollView) ViewUtils.findChildViewById(viewInflate, R.id.settings_scroll) != null) {
                                                                        missingId = R.id.settings_content;
                                                                        if ((RelativeLayout) ViewUtils.findChildViewById(viewInflate, R.id.settings_content) != null) {
                                                                            missingId = R.id.gesture_test_row;
                                                                            View iconPreviewView = ViewUtils.findChildViewById(viewInflate, R.id.gesture_test_row);
                                                                            if (iconPreviewView != null) {
                                                                                InfoRowBinding iconPreviewRow = InfoRowBinding.bind(iconPreviewView);
                                                                                missingId = R.id.gesture_preview_screen_off;
                                                                                ImageView imageView = (ImageView) ViewUtils.findChildViewById(viewInflate, R.id.gesture_preview_screen_off);
                                                                                if (imageView != null) {
                                                                                    missingId = R.id.gesture_preview_screen_on;
                                                                                    ImageView imageView2 = (ImageView) ViewUtils.findChildViewById(viewInflate, R.id.gesture_preview_screen_on);
                                                                                    if (imageView2 != null) {
                                                                                        missingId = R.id.toolbarLayout;
                                                                                        if ((MaterialToolbar) ViewUtils.findChildViewById(viewInflate, R.id.toolbarLayout) != null) {
                                                                                            // The layout root must be a CoordinatorLayout; it
                                                                                            // becomes both the binding root and the content
                                                                                            // view.
                                                                                            CoordinatorLayout rootLayout = (CoordinatorLayout) viewInflate;
                                                                                            this.binding = new ActivityAirGestureSettingsBinding(rootLayout, callGestureCard, frameLayout, globalEnabledRow, screenOffButtonItem, screenOffPreview, screenOffGestureItem, screenOffInCallRow, screenOnButtonItem, screenOnPreview, screenOnGestureItem, screenOnInCallRow, stopInAppsRow, iconPreviewRow, imageView, imageView2);
                                                                                            setContentView(rootLayout);
                                                                                            ActionBar supportActionBar = getSupportActionBar();
                                                                                            if (supportActionBar != null) {
                                                                                                supportActionBar.setDisplayHomeAsUpEnabled(true);
                                                                                                supportActionBar.setHomeButtonEnabled(true);
                                                                                            }
                                                                                            // "sensor" is Context.SENSOR_SERVICE, fetched from
                                                                                            // the application context.
                                                                                            SensorManager sensorManager = (SensorManager) ButtonMasterUtils.appContext.getSystemService("sensor");
                                                                                            if (sensorManager != null) {
                                                                                                // Type 8 is Sensor.TYPE_PROXIMITY; a device without
                                                                                                // one leaves wakeUpSensor false.
                                                                                                Sensor defaultSensor = sensorManager.getDefaultSensor(8);
                                                                                                if (defaultSensor != null) {
                                                                                                    this.wakeUpSensor = defaultSensor.isWakeUpSensor();
                                                                                                }
                                                                                            }
                                                                                            this.binding.callGestureCard.card.setStrokeWidth(0);
                                                                                            // A non-wake-up proximity sensor gets the extra note
                                                                                            // appended after a blank line, formatted through
                                                                                            // "%s\n\n(%s)".
                                                                                            if (this.wakeUpSensor) {
                                                                                                this.binding.callGestureCard.description.setText(R.string.air_gesture_info);
                                                                                            } else {
                                                                                                this.binding.callGestureCard.description.setText(ButtonMasterUtils.formatLocalized(this, "%s\n\n(%s)", getString(R.string.air_gesture_info), getString(R.string.proximity_not_wake_up_sensor)));
                                                                                            }
                                                                                            this.binding.callGestureCard.header.setVisibility(View.GONE);
                                                                                            this.binding.callGestureCard.icon.setImageResource(R.drawable.ic_air_gesture_info);
                                                                                            this.binding.callGestureCard.icon.setColorFilter(ViewUtils.getThemeColor(this, R.attr.colorPrimary, Color.BLUE), PorterDuff.Mode.SRC_IN);
                                                                                            this.binding.callGestureCard.footer.setVisibility(View.GONE);
                                                                                            this.binding.globalEnabledRow.text.setText(R.string.lock_screen_options);
                                                                                            this.binding.globalEnabledRow.icon.setImageResource(R.drawable.ic_options);
                                                                                            this.binding.globalEnabledRow.root.setOnClickListener(new ToggleClickListener(this, 0));
                                                                                            this.binding.iconPreviewRow.text.setText(R.string.air_gesture_try);
                                                                                            this.binding.iconPreviewRow.icon.setImageResource(R.drawable.ic_air_gesture_test);
                                                                                            this.binding.iconPreviewRow.root.setOnClickListener(new ItemClickListener(this, 0));
                                                                                            // Both cards are built before updateGlobalRows, and
                                                                                            // all three need binding assigned above.
                                                                                            refreshScreenOnViews();
                                                                                            refreshScreenOffViews();
                                                                                            updateGlobalRows();
                                                                                            return;
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null; missingId then holds the ID of the first
        // missing view.
        throw new NullPointerException("Missing required view with ID: ".concat(viewInflate.getResources().getResourceName(missingId)));
    }

    /**
     * Cancels the shared runnable, then clears every remaining callback and message on this
     * handler, since a null token matches all of them.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        this.handler.removeCallbacks(this.refreshRunnable);
        this.handler.removeCallbacksAndMessages(null);
    }

    /**
     * If both flags are set, only the screen-on case runs. When the permission is granted both
     * in-call switches are checked, because they share it, and the flag stays set for onResume.
     * When it is denied, the flag is cleared, the matching switch is unchecked and its preference
     * is stored as false.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (this.waitingLockInCall) {
            if (!PermissionRequester.hasMissingPermission(this.phonePermissions)) {
                this.binding.screenOnInCallRow.switchButton.setChecked(true);
                this.binding.screenOffInCallRow.switchButton.setChecked(true);
                return;
            } else {
                this.waitingLockInCall = false;
                this.binding.screenOnInCallRow.switchButton.setChecked(false);
                AppSettings.getInstance().store.putBoolean("LockInCallState", false);
                return;
            }
        }
        // Screen-off counterpart of the block above, using "ScreenOffInCallState".
        if (this.waitingScreenOffInCall) {
            if (!PermissionRequester.hasMissingPermission(this.phonePermissions)) {
                this.binding.screenOnInCallRow.switchButton.setChecked(true);
                this.binding.screenOffInCallRow.switchButton.setChecked(true);
            } else {
                this.waitingScreenOffInCall = false;
                this.binding.screenOffInCallRow.switchButton.setChecked(false);
                AppSettings.getInstance().store.putBoolean("ScreenOffInCallState", false);
            }
        }
    }

    /**
     * Resolves the same in-call flags as onRequestPermissionsResult but clears each one first and
     * returns after the first one found. For example, with waitingLockInCall set, a pending
     * waitingAccessibility is left for a later resume.
     */
    @Override
    public final void onResume() {
        super.onResume();
        if (this.waitingLockInCall) {
            this.waitingLockInCall = false;
            // The permission is checked again because the user may have changed it in system
            // settings instead of through the dialog.
            if (!PermissionRequester.hasMissingPermission(this.phonePermissions)) {
                this.binding.screenOnInCallRow.switchButton.setChecked(true);
                this.binding.screenOffInCallRow.switchButton.setChecked(true);
                return;
            } else {
                this.binding.screenOnInCallRow.switchButton.setChecked(false);
                AppSettings.getInstance().store.putBoolean("LockInCallState", false);
                return;
            }
        }
        if (this.waitingScreenOffInCall) {
            this.waitingScreenOffInCall = false;
            if (!PermissionRequester.hasMissingPermission(this.phonePermissions)) {
                this.binding.screenOnInCallRow.switchButton.setChecked(true);
                this.binding.screenOffInCallRow.switchButton.setChecked(true);
                return;
            } else {
                this.binding.screenOffInCallRow.switchButton.setChecked(false);
                AppSettings.getInstance().store.putBoolean("ScreenOffInCallState", false);
                return;
            }
        }
        if (this.waitingAccessibility) {
            this.waitingAccessibility = false;
            // Posted on a new Handler rather than the field, so it is not among the callbacks
            // onDestroy removes; the 500 ms delay runs after the activity has resumed.
            new Handler().postDelayed(new DelayedTaskDispatcher(20, this), 500L);
        }
    }

    /**
     * Updates the header in its non-reset mode, then schedules RedrawTaskDispatcher(18) through
     * runDelayed after 1000 ms.
     */
    @Override
    public final void onRefresh() {
        super.onRefresh();
        updateHeader(null, false);
        runDelayed(new RedrawTaskDispatcher(18, this), 1000L);
    }

    /**
     * Same header update as onRefresh but in reset mode, with no delayed redraw.
     */
    @Override
    public final void onReset() {
        updateHeader(null, true);
    }
}
