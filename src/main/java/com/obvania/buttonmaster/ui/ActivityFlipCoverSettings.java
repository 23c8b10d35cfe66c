/*
 * Builds and runs the flip-cover settings screen. onCreate inflates the layout, checks that every
 * required child view exists, fills each row from FlipCoverSettings and the AppSettings store, and
 * attaches click listeners. Every switch is set toggle-blocked before its listener is attached,
 * and the handlers shown here set the checked state themselves after writing the setting. The
 * enable and disable methods change the settings, reload or sync ServiceProximitySensor, and
 * finish with updateRowVisibility, which shows the dependent rows only while close or wake-up is
 * on. Three public flags record a pending trip to system settings or a permission prompt, and
 * onResume reads and clears them.
 */
package com.obvania.buttonmaster.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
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
import callbacks.SyncTaskDispatcher;
import callbacks.RedrawTaskDispatcher;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

import adcore.AdConfig;

import app.action.BaseActivity;
import app.backup.PermissionRequester;
import app.dialog.AlertDialogFragment;
import app.dialog.AppsChooserFragment;
import app.logging.ViewUtils;
import app.notice.ButtonMasterUtils;
import app.settings.AppSettings;
import app.settings.FlipCoverSettings;

import base.FlipCoverConflictListener;
import base.FlipCoverRowListener;
import base.FlipCoverSwitchListener;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.obvania.buttonmaster.service.ServiceAppAccessibility;
import com.obvania.buttonmaster.service.ServiceProximitySensor;
import com.obvania.buttonmaster.ui.widget.MySwitchButton;
import com.obvania.buttonmaster.R;

import bindings.SwitchRowBinding;

import databinding.ActivityFlipCoverSettingsBinding;
import databinding.InfoCardBinding;

import dialogs.SwitchClickHandler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import callbacks.WakeUpConflictNoListener;

import listeners.RowClickHandler;

import callbacks.CoverCloseConflictNoListener;
import callbacks.ResultRefreshDispatcher;

import rows.InfoRowBinding;

/**
 * The binding field is assigned in onCreate, so every method that reads binding, including the
 * listeners and dispatchers given this activity, must run after onCreate has returned.
 */
public class ActivityFlipCoverSettings extends BaseActivity {

    public static final int DEFAULT_MODE = 0;

    /**
     * StopInAppsClickListener sets this just before it opens accessibility setup. onResume clears
     * it and posts a RedrawTaskDispatcher 500 ms later.
     */
    public boolean pendingAccessibilityEnable = false;
    /**
     * onResume reads and clears this, then posts a ServiceStartDispatcher 500 ms later, but only
     * when neither of the earlier flags in its else-if chain matched.
     */
    public boolean pendingSensorEnable = false;
    /**
     * One listener instance is kept in a field and attached to the stop-in-apps switch in
     * onCreate.
     */
    public final StopInAppsClickListener stopInAppsClickListener = new StopInAppsClickListener();
    /**
     * This is the permission set given to PermissionRequester.hasMissingPermission. The
     * run-during-calls switch is shown checked only when none of these permissions is missing.
     */
    public final String[] callPermissions = {
            "android.permission.READ_PHONE_STATE"};
    public ActivityFlipCoverSettingsBinding binding;
    /**
     * This becomes true only when a proximity sensor exists and reports itself as a wake-up
     * sensor. It stays false if either the SensorManager or the sensor is null, and it picks the
     * info card text.
     */
    public boolean hasWakeUpSensor = false;
    /**
     * While this is true, onRequestPermissionsResult and onResume bring the run-in-call switch and
     * the RunningInCall key in line with the current grant state.
     */
    public boolean awaitingCallPermission;

    /**
     * The launcher is registered in a field initializer because AndroidX requires
     * registerForActivityResult to be called before the activity reaches STARTED. Results are
     * passed to a ResultRefreshDispatcher bound to this activity.
     */
    public final ActivityResultLauncher<Intent> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ResultRefreshDispatcher(22, this));

    @Override
    public final AdConfig getAdsConfig() {
        return ButtonMasterUtils.buildAdRequest();
    }

    /**
     * This returns 2000 ms only when both flip-cover close and wake-up are off. If either is on,
     * it returns 0.
     */
    @Override
    public final long getDelayMillis() {
        boolean show = !FlipCoverSettings.getInstance().isFlipCoverWakeUpEnabled() &&
                !FlipCoverSettings.getInstance().isFlipCoverCloseEnabled();
        if (show) {
            return 2000L;
        }
        return 0L;
    }

    @Override
    public final ViewGroup getContainerView() {
        return binding.container;
    }

    @Override
    public final String getScreenName() {
        return "FlipCover";
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View root = getLayoutInflater().inflate(R.layout.activity_flip_cover_settings, null, false);
        ActivityFlipCoverSettingsBinding inflated = null;
        // missingId always holds the id being looked up right now. After any break it still names
        // the first view that was not found, and the exception below uses it.
        int missingId = R.id.info_card;
        // look up every required child view, stopping at the first missing one
        bindViews:
        {
            View infoView = ViewUtils.findChildViewById(root, missingId);
            if (infoView == null) {
                break bindViews;
            }
            InfoCardBinding infoCard = InfoCardBinding.bind(infoView);
            missingId = R.id.light_sensor_row;
            View lightSensorView = ViewUtils.findChildViewById(root, missingId);
            if (lightSensorView == null) {
                break bindViews;
            }
            SwitchRowBinding lightSensorRow = SwitchRowBinding.bind(lightSensorView);
            missingId = R.id.flip_cover_close_card;
            // The close card, both scroll views, the content layout, the toolbar and the wake-up
            // card are only checked for existence. They are not stored in the binding.
            if ((MaterialCardView) ViewUtils.findChildViewById(root, missingId) == null) {
                break bindViews;
            }
            missingId = R.id.close_delay_row;
            View closeDelayView = ViewUtils.findChildViewById(root, missingId);
            if (closeDelayView == null) {
                break bindViews;
            }
            InfoRowBinding closeDelayRow = InfoRowBinding.bind(closeDelayView);
            missingId = R.id.flip_cover_close_row;
            View flipCoverCloseView = ViewUtils.findChildViewById(root, missingId);
            if (flipCoverCloseView == null) {
                break bindViews;
            }
            SwitchRowBinding flipCoverCloseRow = SwitchRowBinding.bind(flipCoverCloseView);
            missingId = R.id.ad_container;
            // The ad container is the only looked-up view passed to the binding directly, without
            // a row binding class.
            FrameLayout container = (FrameLayout) ViewUtils.findChildViewById(root, missingId);
            if (container == null) {
                break bindViews;
            }
            missingId = R.id.nested_scroll_view;
            if ((NestedScrollView) ViewUtils.findChildViewById(root, missingId) == null) {
                break bindViews;
            }
            missingId = R.id.option_row;
            View optionView = ViewUtils.findChildViewById(root, missingId);
            if (optionView == null) {
                break bindViews;
            }
            InfoRowBinding optionRow = InfoRowBinding.bind(optionView);
            missingId = R.id.run_in_call_row;
            View runInCallView = ViewUtils.findChildViewById(root, missingId);
            if (runInCallView == null) {
                break bindViews;
            }
            SwitchRowBinding runInCallRow = SwitchRowBinding.bind(runInCallView);
            missingId = R.id.run_in_charging_row;
            View runInChargingView = ViewUtils.findChildViewById(root, missingId);
            if (runInChargingView == null) {
                break bindViews;
            }
            SwitchRowBinding runInChargingRow = SwitchRowBinding.bind(runInChargingView);
            missingId = R.id.settings_scroll;
            if ((ScrollView) ViewUtils.findChildViewById(root, missingId) == null) {
                break bindViews;
            }
            missingId = R.id.settings_content;
            if ((RelativeLayout) ViewUtils.findChildViewById(root, missingId) == null) {
                break bindViews;
            }
            missingId = R.id.stop_in_apps_row;
            View stopInAppsView = ViewUtils.findChildViewById(root, missingId);
            if (stopInAppsView == null) {
                break bindViews;
            }
            SwitchRowBinding stopInAppsRow = SwitchRowBinding.bind(stopInAppsView);
            missingId = R.id.toolbarLayout;
            if ((MaterialToolbar) ViewUtils.findChildViewById(root, missingId) == null) {
                break bindViews;
            }
            missingId = R.id.flip_cover_wake_up_card;
            if ((MaterialCardView) ViewUtils.findChildViewById(root, missingId) == null) {
                break bindViews;
            }
            missingId = R.id.wake_up_delay_row;
            View wakeUpDelayView = ViewUtils.findChildViewById(root, missingId);
            if (wakeUpDelayView == null) {
                break bindViews;
            }
            InfoRowBinding wakeUpDelayRow = InfoRowBinding.bind(wakeUpDelayView);
            missingId = R.id.flip_cover_wake_up_row;
            View flipCoverWakeUpView = ViewUtils.findChildViewById(root, missingId);
            if (flipCoverWakeUpView == null) {
                break bindViews;
            }
            SwitchRowBinding flipCoverWakeUpRow = SwitchRowBinding.bind(flipCoverWakeUpView);
            // root is cast to CoordinatorLayout, so the layout's top-level view must be a
            // CoordinatorLayout, or this throws ClassCastException.
            inflated = new ActivityFlipCoverSettingsBinding((CoordinatorLayout) root, infoCard,
                    lightSensorRow, closeDelayRow, flipCoverCloseRow, container, optionRow,
                    runInCallRow, runInChargingRow, stopInAppsRow, wakeUpDelayRow,
                    flipCoverWakeUpRow);
        }
        if (inflated == null) {
            // The message ends with the full resource name that getResourceName returns for the
            // missing id.
            throw new NullPointerException("Missing required view with ID: "
                    .concat(root.getResources().getResourceName(missingId)));
        }
        // binding is assigned before setContentView and before any row is configured, because
        // everything below reads it.
        binding = inflated;
        setContentView(root);

        // getSupportActionBar returns null when the theme provides no action bar, so up navigation
        // is enabled only when one exists.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        // check whether the proximity sensor can wake the device
        SensorManager sensorManager = (SensorManager) ButtonMasterUtils.appContext.getSystemService(SENSOR_SERVICE);
        if (sensorManager != null) {
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            if (sensor != null) {
                hasWakeUpSensor = sensor.isWakeUpSensor();
            }
        }

        binding.infoCard.card.setStrokeWidth(0); // remove boundary

        // With a wake-up sensor the plain info text is shown. Otherwise the "%s\n\n(%s)" pattern
        // adds the not-a-wake-up-sensor note in parentheses after a blank line.
        if (hasWakeUpSensor) {
            binding.infoCard.message.setText(R.string.flip_cover_info);
        } else {
            binding.infoCard.message.setText(ButtonMasterUtils.formatLocalized(this, "%s\n\n(%s)", getString(R.string.flip_cover_info),
                    getString(R.string.proximity_not_wake_up_sensor)));
        }

        binding.infoCard.title.setVisibility(View.GONE);
        binding.infoCard.icon.setImageResource(R.drawable.ic_flip_cover);
        // SRC_IN keeps the icon's alpha shape and replaces its colours with the resolved theme
        // colour.
        binding.infoCard.icon.setColorFilter(ViewUtils.getThemeColor(this, R.attr.colorPrimary, Color.BLUE),
                PorterDuff.Mode.SRC_IN);
        binding.infoCard.closeButton.setVisibility(View.GONE);

        // flip cover close
        binding.flipCoverCloseRow.title.setText(R.string.flip_cover_close);
        binding.flipCoverCloseRow.icon.setImageResource(R.drawable.ic_flip_cover_close);
        if (FlipCoverSettings.getInstance().isFlipCoverCloseEnabled()) {
            binding.flipCoverCloseRow.switchButton.setChecked(true);
        } else {
            binding.flipCoverCloseRow.switchButton.setChecked(false);
        }
        // Toggle blocking is set before the listener is attached. FlipCoverSwitchListener then
        // receives the click.
        binding.flipCoverCloseRow.switchButton.setToggleBlocked(true);
        binding.flipCoverCloseRow.switchButton.setOnClickListener(new FlipCoverSwitchListener(this, 2));

        // delay before locking
        binding.closeDelayRow.text.setText(R.string.flip_cover_close_delay);
        binding.closeDelayRow.icon.setImageResource(R.drawable.ic_delay);
        // LockDelay is stored in milliseconds and defaults to 500. For example, 1500 becomes 1.5f
        // and is formatted as "1.5" in the current locale. A value of 0 or less shows the
        // delay_none text instead.
        int delay = AppSettings.getInstance().store.getInt("LockDelay", 500);
        if (delay > 0) {
            TextView delayInfo = binding.closeDelayRow.value;
            delayInfo.setText(getString(R.string.delay_seconds,
                    ButtonMasterUtils.formatLocalized(this, "%.1f",
                            delay / 1000f)));
        } else {
            binding.closeDelayRow.value.setText(R.string.delay_none);
        }
        binding.closeDelayRow.root.setOnClickListener(new FlipCoverRowListener(this, 2));


        // flip cover wake up
        binding.flipCoverWakeUpRow.title.setText(R.string.flip_cover_wake_up);
        binding.flipCoverWakeUpRow.icon.setImageResource(R.drawable.ic_flip_cover_wake_up);
        if (FlipCoverSettings.getInstance().isFlipCoverWakeUpEnabled()) {
            binding.flipCoverWakeUpRow.switchButton.setChecked(true);
        } else {
            binding.flipCoverWakeUpRow.switchButton.setChecked(false);
        }
        binding.flipCoverWakeUpRow.switchButton.setToggleBlocked(true);
        binding.flipCoverWakeUpRow.switchButton.setOnClickListener(new FlipCoverSwitchListener(this, 1));

        // delay before waking up
        binding.wakeUpDelayRow.text.setText(R.string.flip_cover_wake_up_delay);
        binding.wakeUpDelayRow.icon.setImageResource(R.drawable.ic_delay);
        // WakeUpDelay follows the same rule as LockDelay. The default of 500 is shown as "0.5",
        // and 0 or less shows delay_none.
        int delay2 = AppSettings.getInstance().store.getInt("WakeUpDelay", 500);
        if (delay2 > 0) {
            TextView delayInfo = binding.wakeUpDelayRow.value;
            delayInfo.setText(getString(R.string.delay_seconds,
                    ButtonMasterUtils.formatLocalized(this, "%.1f",
                            delay2 / 1000f)));
        } else {
            binding.wakeUpDelayRow.value.setText(R.string.delay_none);
        }
        binding.wakeUpDelayRow.root.setOnClickListener(new FlipCoverRowListener(this, 1));

        // light sensor
        binding.lightSensorRow.title.setText(R.string.light_sensor);
        binding.lightSensorRow.icon.setImageResource(R.drawable.ic_light_sensor);
        // LightSensor defaults to true when the key has never been written.
        binding.lightSensorRow.switchButton.setChecked(AppSettings.getInstance().store.getBoolean("LightSensor",
                true));
        binding.lightSensorRow.switchButton.setToggleBlocked(true);
        binding.lightSensorRow.switchButton.setOnClickListener(new SwitchClickHandler(5,
                this));
        // The light sensor row's extra row is shown here and gets its own ClickDispatcher,
        // separate from the switch.
        binding.lightSensorRow.extraRow.setVisibility(View.VISIBLE);
        binding.lightSensorRow.extraRow.setOnClickListener(new callbacks.ClickDispatcher(8, this));

        // running in charging
        binding.runInChargingRow.title.setText(R.string.run_while_charging);
        binding.runInChargingRow.icon.setImageResource(R.drawable.ic_charging);
        // RunningInCharging defaults to false, unlike LightSensor and RunningInCall.
        binding.runInChargingRow.switchButton.setChecked(AppSettings.getInstance().store.getBoolean("RunningInCharging",
                false));
        binding.runInChargingRow.switchButton.setToggleBlocked(true);
        binding.runInChargingRow.switchButton.setOnClickListener(new FlipCoverSwitchListener(this, 0));

        // running in call
        binding.runInCallRow.title.setText(R.string.run_during_calls);
        binding.runInCallRow.icon.setImageResource(R.drawable.ic_in_call);
        // A stored true still shows as unchecked if a call permission is missing. The stored value
        // is not changed here.
        binding.runInCallRow.switchButton.setChecked(AppSettings.getInstance().store.getBoolean("RunningInCall",
                true) && !PermissionRequester.hasMissingPermission(callPermissions));
        binding.runInCallRow.switchButton.setToggleBlocked(true);
        binding.runInCallRow.switchButton.setOnClickListener(new FlipCoverRowListener(this, 0));

        // stop when in apps
        if (AppSettings.getInstance().isStopInAppsEnabled()) {
            if (ServiceAppAccessibility.isEnabled() && ServiceAppAccessibility.isStopInAppsActive()) {
                binding.stopInAppsRow.switchButton.setChecked(true);
                binding.stopInAppsRow.actionButton.setVisibility(View.VISIBLE);
            } else {
                binding.stopInAppsRow.switchButton.setChecked(false);
                binding.stopInAppsRow.actionButton.setVisibility(View.GONE);
            }
        } else {
            binding.stopInAppsRow.switchButton.setChecked(false);
            binding.stopInAppsRow.actionButton.setVisibility(View.GONE);
        }
        binding.stopInAppsRow.title.setText(R.string.stop_in_apps);
        binding.stopInAppsRow.icon.setImageResource(R.drawable.ic_stop_in_apps);
        binding.stopInAppsRow.switchButton.setToggleBlocked(true);
        binding.stopInAppsRow.switchButton.setOnClickListener(stopInAppsClickListener);
        binding.stopInAppsRow.actionButton.setOnClickListener(new callbacks.EditClickDispatcher(6, this));

        binding.optionRow.text.setText(R.string.lock_screen_options);
        binding.optionRow.icon.setImageResource(R.drawable.ic_options);
        binding.optionRow.root.setOnClickListener(new RowClickHandler(8, this));

        // This runs last, after every row has been configured, so the first layout already hides
        // rows for disabled features.
        updateRowVisibility();
    }

    /**
     * This unchecks the switch and writes FlipCoverEnabled false. It then calls
     * ServiceProximitySensor.sync only when the service is not running, and refreshes row
     * visibility.
     */
    public final void disableFlipCoverClose() {
        binding.flipCoverCloseRow.switchButton.setChecked(false);
        AppSettings.getInstance().store.putBoolean("FlipCoverEnabled", false);

        if (!ServiceProximitySensor.isRunning()) {
            ServiceProximitySensor.sync(this);
        }
        updateRowVisibility();
    }

    /**
     * This mirrors disableFlipCoverClose for wake-up, but writes through the FlipCoverSettings
     * setter instead of the store key.
     */
    public final void disableWakeUp() {
        binding.flipCoverWakeUpRow.switchButton.setChecked(false);
        FlipCoverSettings.getInstance().setFlipCoverWakeUpEnabled(false);

        if (!ServiceProximitySensor.isRunning()) {
            ServiceProximitySensor.sync(this);
        }
        updateRowVisibility();
    }

    /**
     * When proximity lock or proximity wake is on, only a conflict dialog is shown. The switch and
     * the setting stay unchanged, and the dialog's yes and no listeners decide the outcome.
     */
    public final void enableFlipCoverClose() {
        if (FlipCoverSettings.getInstance().isProximityLockEnabled() ||
                FlipCoverSettings.getInstance().isProximityWakeEnabled()) {
            AlertDialogFragment dialog = new AlertDialogFragment();
            dialog.message = getString(R.string.sensor_conflict,
                    getString(R.string.flip_cover), getString(R.string.air_gesture));
            // The dialog is not cancelable, so it closes only through its yes or no button.
            dialog.setCancelable(false);
            dialog.negativeListener = new CoverCloseConflictNoListener(15);
            dialog.negativeTextRes = android.R.string.no;
            dialog.setPositiveButton(android.R.string.yes,
                    new FlipCoverConflictListener(this), true);
            dialog.show(getSupportFragmentManager(),
                    "functions conflict dialog");
        } else {
            // With no conflict, the switch and FlipCoverEnabled are set first. A running proximity
            // service is then reloaded, and app monitoring is restarted if stop-in-apps is
            // enabled.
            binding.flipCoverCloseRow.switchButton.setChecked(true);
            AppSettings.getInstance().store.putBoolean("FlipCoverEnabled", true);

            if (ServiceProximitySensor.isRunning()) {
                ServiceProximitySensor.reload(this);
                if (AppSettings.getInstance().isStopInAppsEnabled()) {
                    ServiceAppAccessibility.startAppMonitoring();
                }
            }
            updateRowVisibility();

            // LightSensorTips defaults to true and is set false after the first display. Because
            // enableWakeUp uses the same key, the tips appear once across both features.
            if (AppSettings.getInstance().store.getBoolean("LightSensorTips",
                    true)) {
                showLightSensorTips();
                AppSettings.getInstance().store.putBoolean("LightSensorTips", false);
            }
        }
    }

    /**
     * This follows the same two paths as enableFlipCoverClose. The conflict dialog uses wake-up
     * listeners, and the no-conflict path writes through setFlipCoverWakeUpEnabled.
     */
    public final void enableWakeUp() {
        if (FlipCoverSettings.getInstance().isProximityLockEnabled() ||
                FlipCoverSettings.getInstance().isProximityWakeEnabled()) {
            AlertDialogFragment dialog = new AlertDialogFragment();
            dialog.message = getString(R.string.sensor_conflict,
                    getString(R.string.flip_cover), getString(R.string.air_gesture));
            dialog.setCancelable(false);
            dialog.negativeListener = new WakeUpConflictNoListener(14);
            dialog.negativeTextRes = android.R.string.no;
            dialog.setPositiveButton(android.R.string.yes,
                    new callbacks.ConflictPositiveDispatcher(20, this), true);
            dialog.show(getSupportFragmentManager(),
                    "functions conflict dialog");
        } else {
            binding.flipCoverWakeUpRow.switchButton.setChecked(true);
            FlipCoverSettings.getInstance().setFlipCoverWakeUpEnabled(true);

            if (ServiceProximitySensor.isRunning()) {
                ServiceProximitySensor.reload(this);
                if (AppSettings.getInstance().isStopInAppsEnabled()) {
                    ServiceAppAccessibility.startAppMonitoring();
                }
            }
            updateRowVisibility();

            if (AppSettings.getInstance().store.getBoolean("LightSensorTips",
                    true)) {
                showLightSensorTips();
                AppSettings.getInstance().store.putBoolean("LightSensorTips", false);
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode,
                                                 String[] permissions,
                                                 int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);

        // If the permission is granted, RunningInCall becomes true, the switch is checked, and
        // awaitingCallPermission stays set for onResume to clear. If it is denied, the flag is
        // cleared here and the setting is turned off.
        if (awaitingCallPermission) {
            if (!PermissionRequester.hasMissingPermission(callPermissions)) {
                AppSettings.getInstance().store.putBoolean("RunningInCall", true);
                binding.runInCallRow.switchButton.setChecked(true);
            } else {
                awaitingCallPermission = false;
                binding.runInCallRow.switchButton.setChecked(false);
                AppSettings.getInstance().store.putBoolean("RunningInCall", false);
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        // The branches form an else-if chain, so only the first set flag is handled on a given
        // resume. Any later flag stays set until a resume on which the earlier flags are clear.
        if (awaitingCallPermission) {
            awaitingCallPermission = false;
            // If the permission is missing on return, RunningInCall is written false so the store
            // matches the unchecked switch.
            if (!PermissionRequester.hasMissingPermission(callPermissions)) {
                binding.runInCallRow.switchButton.setChecked(true);
            } else {
                binding.runInCallRow.switchButton.setChecked(false);
                AppSettings.getInstance().store.putBoolean("RunningInCall", false);
            }
        } else if (pendingAccessibilityEnable) {
            pendingAccessibilityEnable = false;
            // new Handler() binds to the calling thread's looper, which is the main thread in
            // onResume. The redraw runs 500 ms after resume.
            new Handler().postDelayed(new RedrawTaskDispatcher(19, this), 500L);
        } else if (pendingSensorEnable) {
            pendingSensorEnable = false;
            new Handler().postDelayed(new callbacks.ServiceStartDispatcher(23, this), 500L);
        }
    }

    @Override
    public final void onAdsStart() {
        super.onAdsStart();
        // The ad view is refreshed with false here and with true in onAdsStop. A
        // SyncTaskDispatcher then runs one second later.
        refreshAdView(null, false);

        runDelayed(new SyncTaskDispatcher(21, this), 1000L);
    }

    @Override
    public final void onAdsStop() {
        refreshAdView(null, true);
    }

    /**
     * The chooser opens in multi-select mode, pre-selected with the stored StopInAppsList.
     * getStringSet returns null when that key has never been saved.
     */
    public final void showStopInAppsDialog(boolean fromAccessibility) {
        AppsChooserFragment appsChooserDialog = new AppsChooserFragment();
        appsChooserDialog.multiSelect = true;
        appsChooserDialog.setCancelable(true);
        appsChooserDialog.titleMode = 3;
        appsChooserDialog.titleRes = R.string.stop_in_apps;
        appsChooserDialog.setSelectedPackages(AppSettings.getInstance().store.preferences.getStringSet("StopInAppsList",
                null));
        appsChooserDialog.callback = new AppsChooserFragment.ChooserCallback() {
            @Override
            public void onAppsChosen(
                    ArrayList data) {
                boolean enableVKeyboard = false;
                Set<String> data2 = new HashSet<>();
                // The callback's list is raw, and each element is cast to AppItem. Any other
                // element type throws ClassCastException here.
                for (AppsChooserFragment.AppItem item : (ArrayList<AppsChooserFragment.AppItem>) data) {
                    // The virtual keyboard entry is matched case-insensitively. Its selected state
                    // is remembered separately, and it is still added to the set like any other
                    // selected item.
                    if ("pkg_name_virtual_keyboard".equalsIgnoreCase(
                            item.packageName)) {
                        enableVKeyboard = item.selected;
                    }
                    if (item.selected) {
                        data2.add(item.packageName);
                    }
                }

                // keyboards follow the virtual keyboard entry
                InputMethodManager imm =
                        (InputMethodManager) ButtonMasterUtils.appContext.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // Every installed input method package is added when the virtual keyboard
                    // entry was selected and removed when it was not. For example, if a keyboard
                    // app was ticked but the virtual keyboard entry was not, that app is dropped
                    // from the saved list.
                    for (InputMethodInfo iminfo : imm.getInputMethodList()) {
                        AppsChooserFragment.AppItem item = new AppsChooserFragment.AppItem();
                        item.packageName = iminfo.getPackageName();
                        if (enableVKeyboard) {
                            data2.add(item.packageName);
                        } else {
                            data2.remove(item.packageName);
                        }
                    }
                }

                // Saving a list always turns StopInApps on and starts monitoring, even when the
                // user selected nothing.
                AppSettings.getInstance().store.putStringSet("StopInAppsList", data2);
                AppSettings.getInstance().store.putBoolean("StopInApps", true);

                ServiceAppAccessibility.startAppMonitoring();

                // The switch is checked and the edit button shown only if the switch was not
                // already checked, so editing an existing list leaves the row as it is.
                if (!binding.stopInAppsRow.switchButton.isChecked()) {
                    binding.stopInAppsRow.switchButton.setChecked(true);
                    binding.stopInAppsRow.actionButton.setVisibility(View.VISIBLE);
                }

                if (ServiceProximitySensor.isRunning()) {
                    ServiceProximitySensor.reload(ActivityFlipCoverSettings.this);
                }
            }

            // Cancelling leaves the stored list, the StopInApps flag and the switch unchanged.
            @Override
            public void onCancel() {
            }
        };
        appsChooserDialog.show(getSupportFragmentManager(),
                "auto stop in apps chooser");
    }

    public final void showLightSensorTips() {
        String tips = getString(R.string.light_sensor_tips, getString(R.string.flip_cover));
        // The light sensor string is passed both as the dialog's title and as its second argument,
        // and the tips text names the flip cover feature.
        ButtonMasterUtils.showInfoDialog(this, getString(R.string.light_sensor),
                getString(R.string.light_sensor), tips);
    }

    /**
     * The delay rows follow their own feature, and the five shared rows follow whether either
     * feature is on. For example, with close on and wake-up off, the close delay row and all
     * shared rows are visible and the wake-up delay row is gone. With both off, all seven rows are
     * gone.
     */
    public final void updateRowVisibility() {
        boolean isFlipCoverClose = FlipCoverSettings.getInstance().isFlipCoverCloseEnabled();
        boolean isWakeUp = FlipCoverSettings.getInstance().isFlipCoverWakeUpEnabled();
        boolean enabled = false;

        if (isFlipCoverClose) {
            binding.closeDelayRow.root.setVisibility(View.VISIBLE);
            enabled = true;
        } else {
            binding.closeDelayRow.root.setVisibility(View.GONE);
        }

        if (isWakeUp) {
            binding.wakeUpDelayRow.root.setVisibility(View.VISIBLE);
            enabled = true;
        } else {
            binding.wakeUpDelayRow.root.setVisibility(View.GONE);
        }

        if (enabled) {
            binding.runInChargingRow.root.setVisibility(View.VISIBLE);
            binding.runInCallRow.root.setVisibility(View.VISIBLE);
            binding.stopInAppsRow.root.setVisibility(View.VISIBLE);
            binding.optionRow.root.setVisibility(View.VISIBLE);
            binding.lightSensorRow.root.setVisibility(View.VISIBLE);
        } else {
            binding.runInChargingRow.root.setVisibility(View.GONE);
            binding.runInCallRow.root.setVisibility(View.GONE);
            binding.stopInAppsRow.root.setVisibility(View.GONE);
            binding.optionRow.root.setVisibility(View.GONE);
            binding.lightSensorRow.root.setVisibility(View.GONE);
        }
    }

    /**
     * A checked switch turns stop-in-apps off. If it is unchecked and accessibility is disabled,
     * the listener flags the pending enable and opens accessibility setup. Otherwise it opens the
     * app chooser.
     */
    private class StopInAppsClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (binding.stopInAppsRow.switchButton.isChecked()) {
                binding.stopInAppsRow.switchButton.setChecked(false);
                binding.stopInAppsRow.actionButton.setVisibility(View.GONE);

                AppSettings.getInstance().store.putBoolean("StopInApps", false);
                ServiceAppAccessibility.stopAppMonitoring();
            } else if (!ServiceAppAccessibility.isEnabled()) {
                pendingAccessibilityEnable = true;
                ButtonMasterUtils.openAccessibilitySetup(ActivityFlipCoverSettings.this,
                        getString(R.string.stop_in_apps), false);
            } else {
                showStopInAppsDialog(false);
            }

            // The reload runs after all three branches whenever the proximity service is running,
            // including the branch that only opens accessibility setup.
            if (ServiceProximitySensor.isRunning()) {
                ServiceProximitySensor.reload(ActivityFlipCoverSettings.this);
            }
        }
    }
}
