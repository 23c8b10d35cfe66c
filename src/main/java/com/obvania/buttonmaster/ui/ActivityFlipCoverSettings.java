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
import androidx.appcompat.widget.a1_2;
import androidx.appcompat.widget.f1_2;
import androidx.appcompat.widget.i1_2;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

import base.BaseAdActivity;
import base.FlipCoverConflictListener;
import base.FlipCoverRowListener;
import base.FlipCoverSwitchListener;

import com.google.android.gms.internal.ads.kb_2;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.obvania.buttonmaster.service.ServiceAppAccessibility;
import com.obvania.buttonmaster.service.ServiceProximitySensor;
import com.obvania.buttonmaster.ui.widget.MySwitchButton;
import com.yalantis.ucrop.R;

import databinding.ActivityFlipCoverSettingsBinding;
import databinding.InfoCardBinding;

import dialogs.AppsChooserDialog;
import dialogs.MessageDialog;
import dialogs.SwitchClickHandler;

import e.y_2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import k0.k_2;

import listeners.RowClickHandler;

import permissions.PermissionUtils;

import prefs.AppSettings;
import prefs.FlipCoverSettings;

import r.p0_2;
import r.z_2;

import utils.AppUtils;

import y7.d1_2;
import y7.d2_2;

public class ActivityFlipCoverSettings extends BaseAdActivity {

    public static final int DEFAULT_MODE = 0;

    public boolean pendingAccessibilityEnable = false;
    public boolean pendingSensorEnable = false;
    public final StopInAppsClickListener stopInAppsClickListener = new StopInAppsClickListener();
    public final String[] callPermissions = {
            "android.permission.READ_PHONE_STATE"};
    public ActivityFlipCoverSettingsBinding binding;
    public boolean hasWakeUpSensor = false;
    public boolean awaitingCallPermission;

    public final ActivityResultLauncher<Intent> permissionLauncher =
            registerForActivityResult(new d.d_2(), new z_2(22, this));

    @Override
    public final v.e_2 getAdsConfig() {
        return AppUtils.createAdsConfig();
    }

    @Override
    public final long getDelayMillis() {
        // The delay is 2000 ms only while both flip cover close and flip cover wake up are off,
        // and 0 ms as soon as either is on.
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
        y_2.a_2 delegateState = e.k_2.q;
        int tintState = i1_2.a;

        // The layout is inflated without a parent and is only attached by setContentView below, so
        // the binding is complete before any row is touched.
        View root = getLayoutInflater().inflate(2131558444, null, false);
        ActivityFlipCoverSettingsBinding inflated = null;
        int missingId = 2131362190;
        // look up every required child view, stopping at the first missing one
        bindViews:
        {
            View infoView = e8.z_2.K(root, missingId);
            if (infoView == null) {
                break bindViews;
            }
            InfoCardBinding infoCard = InfoCardBinding.bind(infoView);
            missingId = 2131362314;
            View lightSensorView = e8.z_2.K(root, missingId);
            if (lightSensorView == null) {
                break bindViews;
            }
            d2_2 lightSensorRow = d2_2.a(lightSensorView);
            missingId = 2131362325;
            if ((MaterialCardView) e8.z_2.K(root, missingId) == null) {
                break bindViews;
            }
            missingId = 2131362326;
            View closeDelayView = e8.z_2.K(root, missingId);
            if (closeDelayView == null) {
                break bindViews;
            }
            d1_2 closeDelayRow = d1_2.a(closeDelayView);
            missingId = 2131362327;
            View flipCoverCloseView = e8.z_2.K(root, missingId);
            if (flipCoverCloseView == null) {
                break bindViews;
            }
            kb_2 flipCoverCloseRow = kb_2.a(flipCoverCloseView);
            missingId = 2131362333;
            FrameLayout container = (FrameLayout) e8.z_2.K(root, missingId);
            if (container == null) {
                break bindViews;
            }
            missingId = 2131362433;
            if ((NestedScrollView) e8.z_2.K(root, missingId) == null) {
                break bindViews;
            }
            missingId = 2131362496;
            View optionView = e8.z_2.K(root, missingId);
            if (optionView == null) {
                break bindViews;
            }
            o.e_2 optionRow = o.e_2.c(optionView);
            missingId = 2131362497;
            View runInCallView = e8.z_2.K(root, missingId);
            if (runInCallView == null) {
                break bindViews;
            }
            d2_2 runInCallRow = d2_2.a(runInCallView);
            missingId = 2131362498;
            View runInChargingView = e8.z_2.K(root, missingId);
            if (runInChargingView == null) {
                break bindViews;
            }
            d2_2 runInChargingRow = d2_2.a(runInChargingView);
            missingId = 2131362605;
            if ((ScrollView) e8.z_2.K(root, missingId) == null) {
                break bindViews;
            }
            missingId = 2131362606;
            if ((RelativeLayout) e8.z_2.K(root, missingId) == null) {
                break bindViews;
            }
            missingId = 2131362684;
            View stopInAppsView = e8.z_2.K(root, missingId);
            if (stopInAppsView == null) {
                break bindViews;
            }
            d2_2 stopInAppsRow = d2_2.a(stopInAppsView);
            missingId = 2131362763;
            if ((MaterialToolbar) e8.z_2.K(root, missingId) == null) {
                break bindViews;
            }
            missingId = 2131362814;
            if ((MaterialCardView) e8.z_2.K(root, missingId) == null) {
                break bindViews;
            }
            missingId = 2131362815;
            View wakeUpDelayView = e8.z_2.K(root, missingId);
            if (wakeUpDelayView == null) {
                break bindViews;
            }
            d1_2 wakeUpDelayRow = d1_2.a(wakeUpDelayView);
            missingId = 2131362816;
            View flipCoverWakeUpView = e8.z_2.K(root, missingId);
            if (flipCoverWakeUpView == null) {
                break bindViews;
            }
            kb_2 flipCoverWakeUpRow = kb_2.a(flipCoverWakeUpView);
            inflated = new ActivityFlipCoverSettingsBinding((CoordinatorLayout) root, infoCard,
                    lightSensorRow, closeDelayRow, flipCoverCloseRow, container, optionRow,
                    runInCallRow, runInChargingRow, stopInAppsRow, wakeUpDelayRow,
                    flipCoverWakeUpRow);
        }
        // inflated stays null only when a break left the block early; reaching the end of the
        // block always assigns it.
        if (inflated == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(root.getResources().getResourceName(missingId)));
        }
        binding = inflated;
        setContentView(root);

        e.a_2 actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.s(true);
            actionBar.n(true);
        }

        // check whether the proximity sensor can wake the device
        SensorManager sensorManager = (SensorManager) AppUtils.appContext.getSystemService(SENSOR_SERVICE);
        if (sensorManager != null) {
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            if (sensor != null) {
                hasWakeUpSensor = sensor.isWakeUpSensor();
            }
        }

        // A zero stroke width removes the card border.
        binding.infoCard.card.setStrokeWidth(0); // remove boundary

        // With a wake-up proximity sensor the card shows the base message; otherwise it shows the
        // base message, a blank line, then a second message in parentheses.
        if (hasWakeUpSensor) {
            binding.infoCard.message.setText(2132017674);
        } else {
            binding.infoCard.message.setText(AppUtils.format(this, "%s\n\n(%s)", getString(2132017674),
                    getString(2132017542)));
        }

        binding.infoCard.title.setVisibility(View.GONE);
        binding.infoCard.icon.setImageResource(2131231214);
        binding.infoCard.icon.setColorFilter(e8.z_2.L(this, R.attr.colorPrimary, Color.BLUE),
                PorterDuff.Mode.SRC_IN);
        binding.infoCard.closeButton.setVisibility(View.GONE);

        // flip cover close
        ((TextView) binding.flipCoverCloseRow.w).setText(2132017719);
        ((ImageView) binding.flipCoverCloseRow.u).setImageResource(2131231123);
        if (FlipCoverSettings.getInstance().isFlipCoverCloseEnabled()) {
            ((MySwitchButton) binding.flipCoverCloseRow.t).setChecked(true);
        } else {
            ((MySwitchButton) binding.flipCoverCloseRow.t).setChecked(false);
        }
        ((MySwitchButton) binding.flipCoverCloseRow.t).setToggleBlocked(true);
        ((MySwitchButton) binding.flipCoverCloseRow.t).setOnClickListener(new FlipCoverSwitchListener(this, 2));

        // delay before locking
        ((TextView) binding.closeDelayRow.u).setText(2132017720);
        ((ImageView) binding.closeDelayRow.t).setImageResource(2131231105);
        // Stored in milliseconds with a default of 500; 500 is shown as "0.5" and 1250 as "1.2" or
        // "1.3", depending on how the locale format rounds. A value of 0 or less shows the
        // alternate text instead.
        int delay = AppSettings.getInstance().store.getInt("LockDelay", 500);
        if (delay > 0) {
            TextView delayInfo = (TextView) binding.closeDelayRow.v;
            delayInfo.setText(getString(2132017654,
                    AppUtils.format(this, "%.1f",
                            delay / 1000f)));
        } else {
            ((TextView) binding.closeDelayRow.v).setText(2132017420);
        }
        ((RelativeLayout) binding.closeDelayRow.q).setOnClickListener(new FlipCoverRowListener(this, 2));


        // flip cover wake up
        ((TextView) binding.flipCoverWakeUpRow.w).setText(2132017721);
        ((ImageView) binding.flipCoverWakeUpRow.u).setImageResource(2131231124);
        if (FlipCoverSettings.getInstance().isFlipCoverWakeUpEnabled()) {
            ((MySwitchButton) binding.flipCoverWakeUpRow.t).setChecked(true);
        } else {
            ((MySwitchButton) binding.flipCoverWakeUpRow.t).setChecked(false);
        }
        ((MySwitchButton) binding.flipCoverWakeUpRow.t).setToggleBlocked(true);
        ((MySwitchButton) binding.flipCoverWakeUpRow.t).setOnClickListener(new FlipCoverSwitchListener(this, 1));

        // delay before waking up
        ((TextView) binding.wakeUpDelayRow.u).setText(2132017722);
        ((ImageView) binding.wakeUpDelayRow.t).setImageResource(2131231105);
        // Same rule as the lock delay: milliseconds, default 500, and a value of 0 or less shows
        // the alternate text.
        int delay2 = AppSettings.getInstance().store.getInt("WakeUpDelay", 500);
        if (delay2 > 0) {
            TextView delayInfo = (TextView) binding.wakeUpDelayRow.v;
            delayInfo.setText(getString(2132017654,
                    AppUtils.format(this, "%.1f",
                            delay2 / 1000f)));
        } else {
            ((TextView) binding.wakeUpDelayRow.v).setText(2132017420);
        }
        ((RelativeLayout) binding.wakeUpDelayRow.q).setOnClickListener(new FlipCoverRowListener(this, 1));

        // light sensor
        ((TextView) binding.lightSensorRow.w).setText(2132017782);
        ((ImageView) binding.lightSensorRow.u).setImageResource(2131231151);
        ((MySwitchButton) binding.lightSensorRow.t).setChecked(AppSettings.getInstance().store.getBoolean("LightSensor",
                true));
        ((MySwitchButton) binding.lightSensorRow.t).setToggleBlocked(true);
        ((MySwitchButton) binding.lightSensorRow.t).setOnClickListener(new SwitchClickHandler(5,
                this));
        ((RelativeLayout) binding.lightSensorRow.x).setVisibility(View.VISIBLE);
        ((RelativeLayout) binding.lightSensorRow.x).setOnClickListener(new m7.a_2(8, this));

        // running in charging
        ((TextView) binding.runInChargingRow.w).setText(2132017479);
        ((ImageView) binding.runInChargingRow.u).setImageResource(2131231213);
        ((MySwitchButton) binding.runInChargingRow.t).setChecked(AppSettings.getInstance().store.getBoolean("RunningInCharging",
                false));
        ((MySwitchButton) binding.runInChargingRow.t).setToggleBlocked(true);
        ((MySwitchButton) binding.runInChargingRow.t).setOnClickListener(new FlipCoverSwitchListener(this, 0));

        // running in call
        ((TextView) binding.runInCallRow.w).setText(2132017480);
        ((ImageView) binding.runInCallRow.u).setImageResource(2131231082);
        ((MySwitchButton) binding.runInCallRow.t).setChecked(AppSettings.getInstance().store.getBoolean("RunningInCall",
                true) || PermissionUtils.hasPermissions(callPermissions));
        ((MySwitchButton) binding.runInCallRow.t).setToggleBlocked(true);
        ((MySwitchButton) binding.runInCallRow.t).setOnClickListener(new FlipCoverRowListener(this, 0));

        // stop when in apps
        if (AppSettings.getInstance().isStopInAppsEnabled()) {
            // The switch shows on only when the setting is on, the accessibility service is
            // enabled and stop-in-apps is active there; in every other case it shows off and the
            // edit button is hidden.
            if (ServiceAppAccessibility.isEnabled() && ServiceAppAccessibility.isStopInAppsActive()) {
                ((MySwitchButton) binding.stopInAppsRow.t).setChecked(true);
                ((MaterialButton) binding.stopInAppsRow.v).setVisibility(View.VISIBLE);
            } else {
                ((MySwitchButton) binding.stopInAppsRow.t).setChecked(false);
                ((MaterialButton) binding.stopInAppsRow.v).setVisibility(View.GONE);
            }
        } else {
            ((MySwitchButton) binding.stopInAppsRow.t).setChecked(false);
            ((MaterialButton) binding.stopInAppsRow.v).setVisibility(View.GONE);
        }
        ((TextView) binding.stopInAppsRow.w).setText(2132017421);
        ((ImageView) binding.stopInAppsRow.u).setImageResource(2131231256);
        ((MySwitchButton) binding.stopInAppsRow.t).setToggleBlocked(true);
        ((MySwitchButton) binding.stopInAppsRow.t).setOnClickListener(stopInAppsClickListener);
        ((MaterialButton) binding.stopInAppsRow.v).setOnClickListener(new t7.c_2(6, this));

        ((TextView) binding.optionRow.u).setText(2132017732);
        ((ImageView) binding.optionRow.t).setImageResource(2131231212);
        ((RelativeLayout) binding.optionRow.q).setOnClickListener(new RowClickHandler(8, this));

        // Must run after all rows are set up, because it hides or shows whole rows based on the
        // two flip cover settings.
        updateRowVisibility();
    }

    /**
     * Unchecks the switch, clears the stored setting, then syncs the proximity service only when
     * it is not running, and finally refreshes the dependent rows.
     */
    public final void disableFlipCoverClose() {
        ((MySwitchButton) binding.flipCoverCloseRow.t).setChecked(false);
        FlipCoverSettings.getInstance().store.putBoolean("FlipCoverCloseEnabled", false);

        if (!ServiceProximitySensor.isRunning()) {
            ServiceProximitySensor.sync(this);
        }
        updateRowVisibility();
    }

    /**
     * Same steps as disableFlipCoverClose, but for the wake-up setting.
     */
    public final void disableWakeUp() {
        ((MySwitchButton) binding.flipCoverWakeUpRow.t).setChecked(false);
        FlipCoverSettings.getInstance().setFlipCoverWakeUpEnabled(false);

        if (!ServiceProximitySensor.isRunning()) {
            ServiceProximitySensor.sync(this);
        }
        updateRowVisibility();
    }

    /**
     * When proximity lock or proximity wake is already on, this only shows a non-cancelable
     * conflict dialog and changes nothing; the setting is changed only when neither is on.
     */
    public final void enableFlipCoverClose() {
        if (FlipCoverSettings.getInstance().isProximityLockEnabled() ||
                FlipCoverSettings.getInstance().isProximityWakeEnabled()) {
            MessageDialog dialog = new MessageDialog();
            dialog.message = getString(2132017433,
                    getString(2132017673), getString(2132017706));
            dialog.setCancelable(false);
            dialog.negativeAction = new p0_2(15);
            dialog.negativeTextRes = android.R.string.no;
            dialog.setPositiveButton(android.R.string.yes,
                    new FlipCoverConflictListener(this), true);
            dialog.show(getSupportFragmentManager(),
                    "functions conflict dialog");
        } else {
            ((MySwitchButton) binding.flipCoverCloseRow.t).setChecked(true);
            FlipCoverSettings.getInstance().store.putBoolean("FlipCoverCloseEnabled", true);

            // A running service is reloaded so it picks up the new setting, and app monitoring is
            // restarted when stop-in-apps is on. A stopped service is left alone.
            if (ServiceProximitySensor.isRunning()) {
                ServiceProximitySensor.reload(this);
                if (AppSettings.getInstance().isStopInAppsEnabled()) {
                    ServiceAppAccessibility.startAppMonitoring();
                }
            }
            updateRowVisibility();

            // The tips flag defaults to true and is cleared right after the tips are shown, so the
            // tips appear at most once across both enable paths.
            if (AppSettings.getInstance().store.getBoolean("LightSensorTips",
                    true)) {
                showLightSensorTips();
                AppSettings.getInstance().store.putBoolean("LightSensorTips", false);
            }
        }
    }

    /**
     * Same rules as enableFlipCoverClose, but for the wake-up setting and with its own dialog
     * actions.
     */
    public final void enableWakeUp() {
        if (FlipCoverSettings.getInstance().isProximityLockEnabled() ||
                FlipCoverSettings.getInstance().isProximityWakeEnabled()) {
            MessageDialog dialog = new MessageDialog();
            dialog.message = getString(2132017433,
                    getString(2132017673), getString(2132017706));
            dialog.setCancelable(false);
            dialog.negativeAction = new k_2(14);
            dialog.negativeTextRes = android.R.string.no;
            dialog.setPositiveButton(android.R.string.yes,
                    new p7.e_2(20, this), true);
            dialog.show(getSupportFragmentManager(),
                    "functions conflict dialog");
        } else {
            ((MySwitchButton) binding.flipCoverWakeUpRow.t).setChecked(true);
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

        // On a grant the flag is left set, so onResume runs next, clears it and checks the
        // permission again; on a denial the flag is cleared here and onResume skips that branch.
        if (awaitingCallPermission) {
            if (PermissionUtils.hasPermissions(callPermissions)) {
                AppSettings.getInstance().store.putBoolean("RunningInCall", true);
                ((MySwitchButton) binding.runInCallRow.t).setChecked(true);
            } else {
                awaitingCallPermission = false;
                ((MySwitchButton) binding.runInCallRow.t).setChecked(false);
                AppSettings.getInstance().store.putBoolean("RunningInCall", false);
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        // This branch is checked first, so a pending call permission result takes priority over a
        // pending accessibility or sensor step, and at most one of the three is handled per
        // resume.
        if (awaitingCallPermission) {
            awaitingCallPermission = false;
            if (PermissionUtils.hasPermissions(callPermissions)) {
                ((MySwitchButton) binding.runInCallRow.t).setChecked(true);
            } else {
                ((MySwitchButton) binding.runInCallRow.t).setChecked(false);
                AppSettings.getInstance().store.putBoolean("RunningInCall", false);
            }
        } else if (pendingAccessibilityEnable) {
            // Each pending flag is cleared before its action is posted, so a later resume does not
            // repeat that action.
            pendingAccessibilityEnable = false;
            // The action runs 500 ms after resume on a new Handler, not during onResume itself.
            new Handler().postDelayed(new f1_2(19, this), 500L);
        } else if (pendingSensorEnable) {
            pendingSensorEnable = false;
            new Handler().postDelayed(new r.p_2(23, this), 500L);
        }
    }

    @Override
    public final void onAdsStart() {
        super.onAdsStart();
        // The ad view is refreshed at once with false, and a further step runs 1000 ms later;
        // onAdsStop refreshes with true instead.
        refreshAdView(null, false);

        runDelayed(new a1_2(21, this), 1000L);
    }

    @Override
    public final void onAdsStop() {
        refreshAdView(null, true);
    }

    /**
     * selectionMode 3 and the stored package set are passed to the chooser as they are; the set
     * may be null when nothing has been saved yet.
     */
    public final void showStopInAppsDialog(boolean fromAccessibility) {
        AppsChooserDialog appsChooserDialog = new AppsChooserDialog();
        appsChooserDialog.fromAccessibility =
                fromAccessibility;
        appsChooserDialog.setCancelable(true);
        appsChooserDialog.selectionMode = 3;
        appsChooserDialog.setSelectedPackages(AppSettings.getInstance().store.preferences.getStringSet("StopInAppsList",
                null));
        appsChooserDialog.callback = new AppsChooserDialog.Callback() {
            @Override
            public void onConfirm(
                    ArrayList<AppsChooserDialog.AppItem> data) {
                // The virtual keyboard entry is a marker, not a package. Its checked state decides
                // whether every installed input method package is added to the saved set or
                // removed from it.
                boolean enableVKeyboard = false;
                Set<String> data2 = new HashSet<>();
                // A package is kept only when its item is checked; duplicates collapse in the set.
                for (AppsChooserDialog.AppItem item : data) {
                    if ("pkg_name_virtual_keyboard".equalsIgnoreCase(
                            item.packageName)) {
                        enableVKeyboard = item.checked;
                    }
                    if (item.checked) {
                        data2.add(item.packageName);
                    }
                }

                // keyboards follow the virtual keyboard entry
                InputMethodManager imm =
                        (InputMethodManager) AppUtils.appContext.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // When the input method service is unavailable, the keyboard packages are neither
                // added nor removed.
                if (imm != null) {
                    for (InputMethodInfo iminfo : imm.getInputMethodList()) {
                        AppsChooserDialog.AppItem item = new AppsChooserDialog.AppItem();
                        item.packageName = iminfo.getPackageName();
                        if (enableVKeyboard) {
                            data2.add(item.packageName);
                        } else {
                            data2.remove(item.packageName);
                        }
                    }
                }

                // Confirming always turns stop-in-apps on and starts monitoring, even when the
                // saved set is empty.
                AppSettings.getInstance().store.putStringSet("StopInAppsList", data2);
                AppSettings.getInstance().store.putBoolean("StopInApps", true);

                ServiceAppAccessibility.startAppMonitoring();

                // The switch and edit button change only if the switch was off, so confirming
                // again from the edit button leaves them as they are.
                if (!((MySwitchButton) binding.stopInAppsRow.t).isChecked()) {
                    ((MySwitchButton) binding.stopInAppsRow.t).setChecked(true);
                    ((MaterialButton) binding.stopInAppsRow.v).setVisibility(View.VISIBLE);
                }

                // The proximity service is reloaded only when it is already running; it is never
                // started from here.
                if (ServiceProximitySensor.isRunning()) {
                    ServiceProximitySensor.reload(ActivityFlipCoverSettings.this);
                }
            }

            @Override
            public void onCancel() {
            }
        };
        appsChooserDialog.show(getSupportFragmentManager(),
                "auto stop in apps chooser");
    }

    public final void showLightSensorTips() {
        String tips = getString(2132017675, getString(2132017673));
        AppUtils.showTipsDialog(this, getString(2132017782),
                getString(2132017782), tips);
    }

    /**
     * The delay rows follow their own setting, and the shared option rows are shown when at least
     * one of close or wake up is on.
     */
    public final void updateRowVisibility() {
        boolean isFlipCoverClose = FlipCoverSettings.getInstance().isFlipCoverCloseEnabled();
        boolean isWakeUp = FlipCoverSettings.getInstance().isFlipCoverWakeUpEnabled();
        boolean enabled = false;

        if (isFlipCoverClose) {
            ((RelativeLayout) binding.closeDelayRow.q).setVisibility(View.VISIBLE);
            enabled = true;
        } else {
            ((RelativeLayout) binding.closeDelayRow.q).setVisibility(View.GONE);
        }

        if (isWakeUp) {
            ((RelativeLayout) binding.wakeUpDelayRow.q).setVisibility(View.VISIBLE);
            enabled = true;
        } else {
            ((RelativeLayout) binding.wakeUpDelayRow.q).setVisibility(View.GONE);
        }

        // All five shared rows are shown or hidden together.
        if (enabled) {
            ((RelativeLayout) binding.runInChargingRow.q).setVisibility(View.VISIBLE);
            ((RelativeLayout) binding.runInCallRow.q).setVisibility(View.VISIBLE);
            ((RelativeLayout) binding.stopInAppsRow.q).setVisibility(View.VISIBLE);
            ((RelativeLayout) binding.optionRow.q).setVisibility(View.VISIBLE);
            ((RelativeLayout) binding.lightSensorRow.q).setVisibility(View.VISIBLE);
        } else {
            ((RelativeLayout) binding.runInChargingRow.q).setVisibility(View.GONE);
            ((RelativeLayout) binding.runInCallRow.q).setVisibility(View.GONE);
            ((RelativeLayout) binding.stopInAppsRow.q).setVisibility(View.GONE);
            ((RelativeLayout) binding.optionRow.q).setVisibility(View.GONE);
            ((RelativeLayout) binding.lightSensorRow.q).setVisibility(View.GONE);
        }
    }

    /**
     * Handles the three stop-in-apps states: turning it off, sending the user to accessibility
     * settings when the service is off, or opening the chooser.
     */
    private class StopInAppsClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Turning it off clears the stored flag and stops monitoring right away, with no
            // dialog.
            if (((MySwitchButton) binding.stopInAppsRow.t).isChecked()) {
                ((MySwitchButton) binding.stopInAppsRow.t).setChecked(false);
                ((MaterialButton) binding.stopInAppsRow.v).setVisibility(View.GONE);

                AppSettings.getInstance().store.putBoolean("StopInApps", false);
                ServiceAppAccessibility.stopAppMonitoring();
            } else if (!ServiceAppAccessibility.isEnabled()) {
                // Marks the step as pending so onResume can continue it after the user returns
                // from the system settings screen.
                pendingAccessibilityEnable = true;
                AppUtils.openAccessibilitySettings(ActivityFlipCoverSettings.this,
                        getString(2132017421), false);
            } else {
                showStopInAppsDialog(false);
            }

            // The running proximity service is reloaded after any of the three branches, even when
            // only the settings screen or chooser was opened.
            if (ServiceProximitySensor.isRunning()) {
                ServiceProximitySensor.reload(ActivityFlipCoverSettings.this);
            }
        }
    }
}
