/*
 * Builds a settings screen for lock-screen options as a list of rows with switches, keyed by
 * strings such as "VIBRATE" or "FINGERPRINT". The nested adapter inflates one row per key, tags
 * the row with that key and calls the activity's matching bind method, which reads the stored
 * setting and sets the switch, the cover view and the click listeners. Toggle methods find a row
 * again with findViewWithTag, flip its switch, write the new value through AppSettings or
 * LockScreenSettings, and rebind the row. A local broadcast receiver, registered in onCreate and
 * unregistered in onDestroy, rebinds the air-gesture and flip-cover rows whenever the menu-update
 * action is sent, including by this activity's own toggles. Two flows span calls: a
 * sound-permission request that is retried from onRequestPermissionsResult, and a return-home-lock
 * enable that waits for onResume after accessibility setup.
 */
package com.obvania.buttonmaster.ui;

import app.notice.ButtonMasterUtils;

import android.graphics.Color;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import tasks.DelayedTagTask;

import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.service.ServiceAppAccessibility;
import com.obvania.buttonmaster.ui.widget.MySwitchButton;

import app.logging.AssetPacksBinding;
import app.logging.ViewUtils;

import app.settings.AppSettings;
import app.settings.LockScreenSettings;

import app.action.BaseActivity;
import app.action.LockScreenDeferredTask;
import app.action.LockScreenItemClickListener;
import app.action.LockScreenOptionClickListener;
import app.action.LockScreenSettingClickListener;

import app.permission.PermissionHelper;
import app.permission.PrefsStore;
import app.binding.RowBinding;
import app.buttons.holder.ButtonItemViewHolder;
import app.dialog.AlertDialogFragment;
import app.dialog.SoundSettingsFragment;
import app.backup.PermissionRequester;

import app.analytics.Analytics;

import callbacks.ActivityResultHandler;

import app.autostart.AutoStartHelper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ActivityLockScreenSettings extends BaseActivity {
    public static final int DEFAULT_INDEX = 0;

    public static final int defaultIndex = 0;
    /**
     * The list holding the rows; every toggle method looks rows up in it by tag. onDestroy sets it
     * to null, so those methods must not run after that.
     */
    public ListView settingsList;
    public AssetPacksBinding binding;
    /**
     * Row keys in display order; the adapter keeps this same list object and matches keys
     * case-insensitively.
     */
    public final ArrayList<String> menuItems = new ArrayList<>();
    /**
     * Set by requestSoundPermission when it starts a request, and cleared by
     * onRequestPermissionsResult, so that only results of that request trigger the retry.
     */
    public boolean permissionRequested;
    /**
     * The permissions asked for by the last requestSoundPermission call; it stays null until that
     * method first runs.
     */
    public String[] pendingPermissions = null;
    /**
     * Read from the launch intent extras in onCreate and cleared by the first onResume after one
     * analytics event has been logged.
     */
    public boolean launchedFromGestureLock;
    public boolean launchedFromGestureWakeUp;
    public boolean launchedFromFlipCover;
    public PermissionRequester permissionHelper;
    /**
     * Set when the accessibility setup screen is opened for return-home lock; onResume consumes it
     * to finish turning the option on.
     */
    public boolean returnHomeLockPending;
    public final BroadcastReceiver menuUpdateReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            if (action.equalsIgnoreCase("com.obvania.buttonmaster.MenuBuilder.action.MENU_UI_UPDATED")) {
                View view = settingsList.findViewWithTag("AIR_GESTURE_TO_LOCK");
                if (view != null) {
                    bindAirGestureToLock(view);
                }
                view = settingsList.findViewWithTag("AIR_GESTURE_TO_WAKE_UP");
                if (view != null) {
                    bindAirGestureToWakeUp(view);
                }
                view = settingsList.findViewWithTag("HEADER_FLIP_COVER");
                if (view != null) {
                    bindFlipCoverRow(view);
                }
            }
        }
    };
    /**
     * Installed as the list's item click listener in onCreate.
     */
    public final LockScreenItemClickListener itemClickListener = new LockScreenItemClickListener(this);
    /**
     * Registered while the fields are initialised, that is before the activity starts, as the
     * Activity Result API requires; toggleFingerprint launches the permission screen through it.
     */
    public final ActivityResultLauncher<Intent> fingerprintRequestLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultHandler(15, this));

    /**
     * Turns flip cover off only when the argument is true and the switch is checked: it unchecks,
     * stores false, broadcasts a menu update, asks for auto-start if it is not enabled, and
     * rebinds. For example, with z false, or with the switch unchecked, it only logs the
     * "FlipCoverSettings" event.
     */
    public final void disableFlipCover(boolean z) {
        AppSettings appSettings;
        View view = settingsList.findViewWithTag("HEADER_FLIP_COVER");
        if (view == null) {
            return;
        }
        MySwitchButton mySwitchButton = (MySwitchButton) view.findViewById(R.id.listitem_switch_button);
        if (mySwitchButton == null) {
            return;
        }
        boolean enabled = z && mySwitchButton.isChecked();
        if (enabled) {
            mySwitchButton.setChecked(false);
            appSettings = AppSettings.getInstance();
            appSettings.store.setBoolean("FlipCoverEnabled", false);
            // The broadcast also reaches this activity's own receiver, which rebinds the
            // flip-cover row if the row is present.
            Intent intent = new Intent("com.obvania.buttonmaster.MenuBuilder.action.MENU_UI_UPDATED");
            LocalBroadcastManager.getInstance(ButtonMasterUtils.appContext).sendBroadcast(intent);
            if (!AutoStartHelper.isAutoStartEnabled()) {
                AutoStartHelper.requestAutoStart(this);
            }
            bindFlipCoverRow(view);
        } else {
            Analytics.logEvent("FlipCoverSettings");
        }
    }

    /**
     * Turning off needs nothing else. Turning on with the accessibility service running stores
     * true at once and shows a dialog that cannot be cancelled. Without the service it only opens
     * accessibility setup and sets the pending flag, and onResume stores true later if the service
     * is then running.
     */
    public final void onReturnHomeLockClicked() {
        View view = settingsList.findViewWithTag("RETURN_HOME_LOCK");
        if (view == null) {
            return;
        }
        MySwitchButton mySwitchButton = (MySwitchButton) view.findViewById(R.id.listitem_switch_button);
        if (mySwitchButton == null) {
            return;
        }
        if (mySwitchButton.isChecked()) {
            mySwitchButton.setChecked(false);
            LockScreenSettings lockScreenSettings = LockScreenSettings.getInstance();
            lockScreenSettings.store.setBoolean("ReturnHomeLockEnabled", false);
            bindReturnHomeLockRow(view);
        } else {
            if (ServiceAppAccessibility.isAccessibilityEnabled()) {
                mySwitchButton.setChecked(true);
                LockScreenSettings lockScreenSettings = LockScreenSettings.getInstance();
                lockScreenSettings.store.setBoolean("ReturnHomeLockEnabled", true);
                AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
                alertDialogFragment.setCancelable(false);
                alertDialogFragment.titleResId = R.string.quicklock_setting_return_to_home;
                alertDialogFragment.message = getString(R.string.quicklock_session_ios_educational_popup);
                // The dialog's only button is the negative button, labelled with the platform OK
                // string.
                alertDialogFragment.setNegativeButton(android.R.string.ok, new callbacks.CallbackDispatcher(18), true);
                alertDialogFragment.show(getSupportFragmentManager(), "warning return home lock dialog");
            } else {
                ButtonMasterUtils.openAccessibilitySetup(this, getString(R.string.quicklock_setting_return_to_home), false);
                returnHomeLockPending = true;
            }
        }
    }

    /**
     * The switch state decides the new launcher icon state: checked sets it to false, unchecked to
     * true. Both branches then call showNoNetworkDialog(null, true) and post a follow-up task 7000
     * ms (7 s) later on a Handler tied to the current thread's looper.
     */
    public final void onLauncherLockClicked() {
        View view = settingsList.findViewWithTag("LAUNCHER_LOCK");
        if (view == null) {
            return;
        }
        CompoundButton mySwitchButton = (MySwitchButton) view.findViewById(R.id.listitem_switch_button);
        if (mySwitchButton == null) {
            return;
        }
        if (mySwitchButton.isChecked()) {
            ButtonMasterUtils.setLauncherIconEnabled(false);
            showNoNetworkDialog(null, true);
            new Handler().postDelayed(new callbacks.LauncherIconTaskDispatcher(this, mySwitchButton, view, 2), 7000L);
        } else {
            ButtonMasterUtils.setLauncherIconEnabled(true);
            showNoNetworkDialog(null, true);
            new Handler().postDelayed(new LockScreenDeferredTask(this, 1), 7000L);
        }
    }

    /**
     * Android 13 (API 33) split media access into separate permissions, so READ_MEDIA_AUDIO is
     * requested there, and the storage group on older versions. If nothing is missing, the sound
     * settings dialog opens at once.
     */
    public final void requestSoundPermission() {
        if (Build.VERSION.SDK_INT < 33) {
            pendingPermissions = PermissionRequester.PermissionGroups.storagePermissions;
        } else {
            pendingPermissions = new String[]{"android.permission.READ_MEDIA_AUDIO"};
        }
        if (PermissionRequester.hasMissingPermission(pendingPermissions)) {
            // The flag set next makes onRequestPermissionsResult call this method again; if every
            // permission was granted, the second call takes the dialog branch.
            permissionHelper.requestPermissions(pendingPermissions, false);
            permissionRequested = true;
        } else {
            SoundSettingsFragment soundSettingsFragment = new SoundSettingsFragment();
            soundSettingsFragment.show(getSupportFragmentManager(), "DialogFragmentSoundSettings");
        }
    }

    /**
     * The shown state is the stored flag, forced off when neither the accessibility service nor
     * fingerprint support is enabled. Unlike bindFlipCoverRow, that forced value is not written
     * back. The switch is set to block its own toggle, so a tap reaches the listener with code 2
     * and the listener decides the state.
     */
    public final void bindAirGestureToLock(View t) {
        boolean enabled = AppSettings.getInstance().isAirGestureLockEnabled();
        if (enabled && !ServiceAppAccessibility.isAccessibilityEnabled() && !LockScreenSettings.getInstance().isFingerprintSupportEnabled()) {
            enabled = false;
        }
        View view = t.findViewById(R.id.listitem_checkbox_cover);
        if (view != null) {
            view.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
        t.setOnClickListener(new LockScreenSettingClickListener(this, 2));
        MySwitchButton mySwitchButton = (MySwitchButton) t.findViewById(R.id.listitem_switch_button);
        mySwitchButton.setChecked(enabled);
        mySwitchButton.setFocusable(true);
        mySwitchButton.setToggleBlocked(true);
        mySwitchButton.setOnClickListener(new LockScreenOptionClickListener(this, 2));
    }

    /**
     * Uses the stored air-gesture flag as it is, with no accessibility or fingerprint condition,
     * and gives both listeners code 4.
     */
    public final void bindAirGestureToWakeUp(View t) {
        boolean enabled = AppSettings.getInstance().isAirGestureEnabled();
        View view = t.findViewById(R.id.listitem_checkbox_cover);
        if (view != null) {
            view.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
        t.setOnClickListener(new LockScreenSettingClickListener(this, 4));
        MySwitchButton mySwitchButton = (MySwitchButton) t.findViewById(R.id.listitem_switch_button);
        mySwitchButton.setChecked(enabled);
        mySwitchButton.setFocusable(true);
        mySwitchButton.setToggleBlocked(true);
        mySwitchButton.setOnClickListener(new LockScreenOptionClickListener(this, 4));
    }

    /**
     * Reads the cover view without a null check, so the row layout must contain
     * listitem_checkbox_cover. The cover gets a click listener only while fingerprint support is
     * on. The switch is made not focusable, because focusable children in a ListView row keep the
     * list's item click from firing.
     */
    public final void bindFingerprintRow(View t) {
        if (t == null) {
            return;
        }
        boolean enabled = LockScreenSettings.getInstance().isFingerprintSupportEnabled();
        View view = t.findViewById(R.id.listitem_checkbox_cover);
        if (enabled) {
            view.setVisibility(View.VISIBLE);
            view.setOnClickListener(new LockScreenOptionClickListener(this, 0));
        } else {
            view.setVisibility(View.GONE);
            view.setOnClickListener(null);
        }
        MySwitchButton mySwitchButton = (MySwitchButton) t.findViewById(R.id.listitem_switch_button);
        mySwitchButton.setChecked(enabled);
        mySwitchButton.setFocusable(false);
    }

    /**
     * When flip cover is stored as on but neither the accessibility service nor fingerprint
     * support is enabled, the stored value is also set to false, so binding the row changes the
     * setting.
     */
    public final void bindFlipCoverRow(View t) {
        AppSettings appSettings;
        boolean enabled = AppSettings.getInstance().isFlipCoverEnabled();
        if (enabled && !ServiceAppAccessibility.isAccessibilityEnabled() && !LockScreenSettings.getInstance().isFingerprintSupportEnabled()) {
            appSettings = AppSettings.getInstance();
            appSettings.store.setBoolean("FlipCoverEnabled", false);
            enabled = false;
        }
        View view = t.findViewById(R.id.listitem_checkbox_cover);
        if (view != null) {
            view.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
        t.setOnClickListener(new LockScreenSettingClickListener(this, 3));
        MySwitchButton mySwitchButton = (MySwitchButton) t.findViewById(R.id.listitem_switch_button);
        mySwitchButton.setChecked(enabled);
        mySwitchButton.setFocusable(true);
        mySwitchButton.setToggleBlocked(true);
        mySwitchButton.setOnClickListener(new LockScreenOptionClickListener(this, 3));
    }

    /**
     * The switch shows whether any of five launcher components is in a state other than default
     * (0) or disabled (2). The first component is looked up in this app's package and the other
     * four under a fixed package name. If the package manager is null, the switch shows off.
     */
    public final void bindLauncherLockRow(View t) {
        Context context = ButtonMasterUtils.appContext;
        PackageManager packageManager = context.getPackageManager();
        boolean enabled = false;
        if (packageManager != null) {
            // A launcher entry counts as enabled unless it is disabled or left in its default state
            int n = packageManager.getComponentEnabledSetting(new ComponentName(context, "app.ui.RootActivity"));
            // The chain stops at the first component whose state is not 0 or 2. For example, if
            // the first component returns COMPONENT_ENABLED_STATE_ENABLED (1), the result is true
            // and the other four are never queried. If all five return 0 or 2, the result stays
            // false.
            if (n == 2 || n == 0) {
                int n2 = packageManager.getComponentEnabledSetting(new ComponentName("com.obvania.buttonmaster", "com.obvania.buttonmaster.LauncherLockScreenActivity2"));
                if (n2 == 2 || n2 == 0) {
                    n2 = packageManager.getComponentEnabledSetting(new ComponentName("com.obvania.buttonmaster", "com.obvania.buttonmaster.LauncherLockScreenActivity3"));
                    if (n2 == 2 || n2 == 0) {
                        n2 = packageManager.getComponentEnabledSetting(new ComponentName("com.obvania.buttonmaster", "com.obvania.buttonmaster.LauncherLockScreenActivity4"));
                        if (n2 == 2 || n2 == 0) {
                            n2 = packageManager.getComponentEnabledSetting(new ComponentName("com.obvania.buttonmaster", "com.obvania.buttonmaster.LauncherLockScreenActivity5"));
                            if (n2 != 2 && n2 != 0) {
                                enabled = true;
                            }
                        } else {
                            enabled = true;
                        }
                    } else {
                        enabled = true;
                    }
                } else {
                    enabled = true;
                }
            } else {
                enabled = true;
            }
        }
        View view = t.findViewById(R.id.listitem_checkbox_cover);
        if (view != null) {
            // The cover is always hidden on this row and the switch gets no listener of its own,
            // so taps go to the row listener with code 5.
            view.setVisibility(View.GONE);
        }
        t.setOnClickListener(new LockScreenSettingClickListener(this, 5));
        MySwitchButton mySwitchButton = (MySwitchButton) t.findViewById(R.id.listitem_switch_button);
        mySwitchButton.setChecked(enabled);
    }

    /**
     * The stored flag defaults to false and is shown as off while the accessibility service is not
     * running. That display value is not stored. The cover stays hidden, and taps go through the
     * row listener with code 1.
     */
    public final void bindReturnHomeLockRow(View t) {
        if (t == null) {
            return;
        }
        PrefsStore store = LockScreenSettings.getInstance().store;
        boolean enabled = store.getBoolean("ReturnHomeLockEnabled", false);
        if (enabled && !ServiceAppAccessibility.isAccessibilityEnabled()) {
            enabled = false;
        }
        View view = t.findViewById(R.id.listitem_checkbox_cover);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        t.setOnClickListener(new LockScreenSettingClickListener(this, 1));
        MySwitchButton mySwitchButton = (MySwitchButton) t.findViewById(R.id.listitem_switch_button);
        mySwitchButton.setChecked(enabled);
    }

    /**
     * The stored flag defaults to false. Unlike the other rows, the cover uses the setting-click
     * listener with code 0 rather than the option-click listener.
     */
    public final void bindSoundEffectRow(View t) {
        if (t == null) {
            return;
        }
        boolean enabled = LockScreenSettings.getInstance().store.getBoolean("SoundEffectEnabled", false);
        View view = t.findViewById(R.id.listitem_checkbox_cover);
        if (enabled) {
            view.setVisibility(View.VISIBLE);
            view.setOnClickListener(new LockScreenSettingClickListener(this, 0));
        } else {
            view.setVisibility(View.GONE);
            view.setOnClickListener(null);
        }
        MySwitchButton mySwitchButton = (MySwitchButton) t.findViewById(R.id.listitem_switch_button);
        mySwitchButton.setChecked(enabled);
        mySwitchButton.setFocusable(false);
    }

    /**
     * The stored flag defaults to true, so the row shows on before the user has ever changed it.
     */
    public final void bindVibrateRow(View t) {
        if (t == null) {
            return;
        }
        boolean enabled = LockScreenSettings.getInstance().store.getBoolean("VibrateEnabled", true);
        View view = t.findViewById(R.id.listitem_checkbox_cover);
        if (enabled) {
            view.setVisibility(View.VISIBLE);
            view.setOnClickListener(new LockScreenOptionClickListener(this, 1));
        } else {
            view.setVisibility(View.GONE);
            view.setOnClickListener(null);
        }
        MySwitchButton mySwitchButton = (MySwitchButton) t.findViewById(R.id.listitem_switch_button);
        mySwitchButton.setChecked(enabled);
        mySwitchButton.setFocusable(false);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        int n;
        super.onCreate(bundle);
        Intent intent = getIntent();
        if (intent != null) {
            // Each extra defaults to false when it is absent; onResume logs an event for the first
            // one that is true.
            launchedFromGestureLock = intent.getBooleanExtra("launchGestureLock", false);
            launchedFromGestureWakeUp = intent.getBooleanExtra("launchGestureWakeUp", false);
            launchedFromFlipCover = intent.getBooleanExtra("launchFlipCover", false);
        }
        this.binding = AssetPacksBinding.inflate(getLayoutInflater());
        setContentView((CoordinatorLayout) this.binding.assetPacksProvider);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        this.settingsList = (ListView) this.binding.titleProvider;
        // The fingerprint row is added only on API 23 and above; on older versions the list starts
        // with VIBRATE.
        if (Build.VERSION.SDK_INT >= 23) {
            n = 1;
        } else {
            n = 0;
        }
        if (n != 0) {
            menuItems.add("FINGERPRINT");
        }
        menuItems.add("VIBRATE");
        menuItems.add("SOUND_EFFECT");
        menuItems.add("RETURN_HOME_LOCK");
        SettingsAdapter settingsAdapter = new SettingsAdapter(this, menuItems);
        settingsList.setAdapter(settingsAdapter);
        settingsList.setOnItemClickListener(itemClickListener);
        // Must be created before requestSoundPermission or onRequestPermissionsResult use it; both
        // dereference it without a check.
        permissionHelper = new PermissionRequester(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obvania.buttonmaster.MenuBuilder.action.MENU_UI_UPDATED");
        // Registered with the application context's LocalBroadcastManager, and onDestroy
        // unregisters it from the same instance.
        LocalBroadcastManager.getInstance(ButtonMasterUtils.appContext).registerReceiver(menuUpdateReceiver, filter);
    }

    @Override
    public final void onRequestPermissionsResult(int n, String[] permissions, int[] grantResults) {
        // The helper is given the result before the superclass, and the retry check below runs
        // after both.
        permissionHelper.onRequestPermissionsResult(n, permissions, grantResults);
        super.onRequestPermissionsResult(n, permissions, grantResults);
        // Only results that follow requestSoundPermission act here. The flag is cleared before the
        // retry, and if any permission is still missing nothing else happens, so a denial ends the
        // flow quietly.
        if (permissionRequested) {
            permissionRequested = false;
            String[] pending = this.pendingPermissions;
            if (pending != null && !PermissionRequester.hasMissingPermission(pending)) {
                this.requestSoundPermission();
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // At most one event is logged per launch, in priority order: lock gesture, then wake-up
        // gesture, then flip cover. Clearing the flag stops the event from being logged again on
        // later resumes.
        if (launchedFromGestureLock) {
            launchedFromGestureLock = false;
            Analytics.logEvent("AirGestureLockSettings");
        } else if (launchedFromGestureWakeUp) {
            launchedFromGestureWakeUp = false;
            Analytics.logEvent("AirGestureWakeUpSettings");
        } else if (launchedFromFlipCover) {
            launchedFromFlipCover = false;
            Analytics.logEvent("FlipCoverSettings");
        }
        // Runs when returning from accessibility setup started by onReturnHomeLockClicked. The
        // flag is cleared even if the service is still off, so the user must tap again. If the row
        // is missing, nothing is stored either.
        if (returnHomeLockPending) {
            returnHomeLockPending = false;
            if (ServiceAppAccessibility.isAccessibilityEnabled()) {
                View returnHomeRow = settingsList.findViewWithTag("RETURN_HOME_LOCK");
                SwitchCompat mySwitchButton = returnHomeRow == null ? null : (MySwitchButton) returnHomeRow.findViewById(R.id.listitem_switch_button);
                if (mySwitchButton != null) {
                    mySwitchButton.setChecked(true);
                    LockScreenSettings lockScreenSettings = LockScreenSettings.getInstance();
                    lockScreenSettings.store.setBoolean("ReturnHomeLockEnabled", true);
                    // The follow-up task is posted 10 ms later through the list's message queue,
                    // after the switch and the stored value have been updated.
                    settingsList.postDelayed(new LockScreenDeferredTask(this, 0), 10L);
                }
            }
        }
    }

    /**
     * A checked switch is turned off and false is stored. An unchecked switch is turned on only
     * when skipRequest is true or permission 5 is not missing. Otherwise the permission screen is
     * launched, and its result arrives through fingerprintRequestLauncher. In every case the row
     * is rebound from the stored value, so during the request the switch stays off.
     */
    public final void toggleFingerprint(boolean skipRequest) {
        View view = settingsList.findViewWithTag("FINGERPRINT");
        if (view == null) {
            return;
        }
        MySwitchButton mySwitchButton = (MySwitchButton) view.findViewById(R.id.listitem_switch_button);
        if (mySwitchButton == null) {
            return;
        }
        if (mySwitchButton.isChecked()) {
            mySwitchButton.setChecked(false);
            LockScreenSettings lockScreenSettings = LockScreenSettings.getInstance();
            lockScreenSettings.store.setBoolean("FingerprintSupportEnabled", false);
        } else {
            if (!skipRequest && ActivityFunctionPermissionRequester.isPermissionMissing(5)) {
                Intent intent = ActivityFunctionPermissionRequester.createIntentWithButton(ButtonMasterUtils.appContext, 5, this.getString(R.string.enable_fingerprint_popup_setting3), 10000);
                this.fingerprintRequestLauncher.launch(intent);
            } else {
                mySwitchButton.setChecked(true);
                LockScreenSettings lockScreenSettings = LockScreenSettings.getInstance();
                lockScreenSettings.store.setBoolean("FingerprintSupportEnabled", true);
            }
        }
        bindFingerprintRow(view);
    }

    /**
     * Only disables: when the argument is true and the switch is checked, it unchecks, stores
     * false, broadcasts a menu update, asks for auto-start if needed, and rebinds. Any other input
     * only logs the "AirGestureLockSettings" event; nothing here turns the option on.
     */
    public final void toggleAirGestureToLock(boolean requestIfDenied) {
        AppSettings appSettings;
        View view = settingsList.findViewWithTag("AIR_GESTURE_TO_LOCK");
        if (view == null) {
            return;
        }
        MySwitchButton mySwitchButton = (MySwitchButton) view.findViewById(R.id.listitem_switch_button);
        if (mySwitchButton == null) {
            return;
        }
        boolean enabled = requestIfDenied && mySwitchButton.isChecked();
        if (enabled) {
            mySwitchButton.setChecked(false);
            appSettings = AppSettings.getInstance();
            appSettings.store.setBoolean("AirGestureLockEnabled", false);
            Intent intent = new Intent("com.obvania.buttonmaster.MenuBuilder.action.MENU_UI_UPDATED");
            LocalBroadcastManager.getInstance(ButtonMasterUtils.appContext).sendBroadcast(intent);
            if (!AutoStartHelper.isAutoStartEnabled()) {
                AutoStartHelper.requestAutoStart(this);
            }
            bindAirGestureToLock(view);
        } else {
            Analytics.logEvent("AirGestureLockSettings");
        }
    }

    /**
     * Works the same way as toggleAirGestureToLock, but for the wake-up gesture's stored flag and
     * row, and logs "AirGestureWakeUpSettings" when it does not disable.
     */
    public final void toggleAirGestureToWakeUp(boolean requestIfDenied) {
        AppSettings appSettings;
        View view = settingsList.findViewWithTag("AIR_GESTURE_TO_WAKE_UP");
        if (view == null) {
            return;
        }
        MySwitchButton mySwitchButton = (MySwitchButton) view.findViewById(R.id.listitem_switch_button);
        if (mySwitchButton == null) {
            return;
        }
        boolean enabled = requestIfDenied && mySwitchButton.isChecked();
        if (enabled) {
            mySwitchButton.setChecked(false);
            appSettings = AppSettings.getInstance();
            appSettings.store.setBoolean("AirGestureEnabled", false);
            Intent intent = new Intent("com.obvania.buttonmaster.MenuBuilder.action.MENU_UI_UPDATED");
            LocalBroadcastManager.getInstance(ButtonMasterUtils.appContext).sendBroadcast(intent);
            if (!AutoStartHelper.isAutoStartEnabled()) {
                AutoStartHelper.requestAutoStart(this);
            }
            bindAirGestureToWakeUp(view);
        } else {
            Analytics.logEvent("AirGestureWakeUpSettings");
        }
    }

    @Override
    public final String getScreenName() {
        return "LockScreenSettings";
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    /**
     * Any exception thrown while unregistering the receiver is ignored. The adapter is then
     * detached and the list reference dropped, so the adapter's rows can no longer be reached from
     * here.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        try {
            LocalBroadcastManager.getInstance(ButtonMasterUtils.appContext).unregisterReceiver(menuUpdateReceiver);
        } catch (Exception ignored) {
        }
        if (settingsList != null) {
            settingsList.setAdapter(null);
            this.settingsList = null;
        }
    }

    /**
     * Static, and holds the activity only through a weak reference, so the adapter by itself does
     * not keep the activity reachable. The items field is the activity's own menuItems list.
     */
    public static final class SettingsAdapter extends BaseAdapter {
        public static final int defaultPosition = 0;
        public final WeakReference<ActivityLockScreenSettings> settingsRef;
        public final LayoutInflater inflater;
        public final List<String> items;

        public SettingsAdapter(ActivityLockScreenSettings activityLockScreenSettings, ArrayList<String> arrayList) {
            this.settingsRef = new WeakReference<>(activityLockScreenSettings);
            this.inflater = activityLockScreenSettings.getLayoutInflater();
            this.items = arrayList;
        }

        /**
         * Inflates the generic row layout without attaching it to the parent. The subtitle is
         * hidden when the description is null or empty. Every row built here gets the lock icon.
         */
        public final ViewGroup createRow(ViewGroup viewGroup, String string, String string2) {
            ViewGroup row = (ViewGroup) inflater.inflate(R.layout.my_listitem_settings_default, viewGroup, false);
            ((TextView) row.findViewById(R.id.text_title)).setText(string);
            TextView descriptionView = (TextView) row.findViewById(R.id.text_subtitle);
            if (TextUtils.isEmpty(string2)) {
                descriptionView.setVisibility(View.GONE);
            } else {
                descriptionView.setText(string2);
            }
            ((ImageView) row.findViewById(R.id.listitem_item_icon)).setImageResource(R.drawable.ic_lock_img);
            return row;
        }

        @Override
        public final int getCount() {
            return this.items.size();
        }

        @Override
        public final Object getItem(int n) {
            // Items are exposed only through their keys, which getView stores as the row tag, so
            // callers identify a row by tag or position rather than by getItem or getItemId.
            return null;
        }

        @Override
        public final long getItemId(int n) {
            return 0L;
        }

        @Override
        public final boolean isEnabled(int n) {
            return true;
        }

        @Override
        public final View getView(int n, View view, ViewGroup parent) {
            View view3;
            ActivityLockScreenSettings settingsInstance = settingsRef.get();
            if (settingsInstance == null) {
                return RowBinding.inflate(LayoutInflater.from(ButtonMasterUtils.appContext)).rootLayout;
            }
            Resources resources = settingsInstance.getResources();
            String item = items.get(n);
            if (item.equalsIgnoreCase("VIBRATE")) {
                ButtonItemViewHolder holder = ButtonItemViewHolder.create(inflater, 1, true);
                holder.iconView.setImageResource(R.drawable.ic_vibrate);
                holder.titleText.setText(R.string.quicklock_setting_vibrate);
                view3 = holder.rootView;
                settingsInstance.bindVibrateRow(view3);
            } else if (item.equalsIgnoreCase("SOUND_EFFECT")) {
                ButtonItemViewHolder holder = ButtonItemViewHolder.create(inflater, 1, true);
                holder.iconView.setImageResource(R.drawable.ic_sound_effect_new);
                holder.titleText.setText(R.string.quicklock_setting_timer_notification);
                view3 = holder.rootView;
                settingsInstance.bindSoundEffectRow(view3);
            } else if (item.equalsIgnoreCase("LAUNCHER_LOCK")) {
                view3 = this.createRow(parent, resources.getString(R.string.hide_lock_screen_icon_title), "");
                settingsInstance.bindLauncherLockRow(view3);
            } else if (item.equalsIgnoreCase("RETURN_HOME_LOCK")) {
                ButtonItemViewHolder holder = ButtonItemViewHolder.create(inflater, 1, true);
                holder.iconView.setImageResource(R.drawable.ic_lock_img);
                holder.titleText.setText(R.string.quicklock_setting_return_to_home);
                view3 = holder.rootView;
                settingsInstance.bindReturnHomeLockRow(view3);
            } else {
                boolean highlight = false;
                if (item.equalsIgnoreCase("AIR_GESTURE_TO_WAKE_UP")) {
                    // The format joins two resource strings as "first (second)", with the second
                    // string in parentheses after the description.
                    String description = String.format(Locale.getDefault(), "%s (%s)", resources.getString(R.string.air_gesture_wake_desc),
                            resources.getString(R.string.msg_feature_not_supported));
                    view3 = this.createRow(parent, resources.getString(R.string.air_gesture_wake_title), description);
                    settingsInstance.bindAirGestureToWakeUp(view3);
                } else if (item.equalsIgnoreCase("HEADER_FLIP_COVER")) {
                    String description = String.format(Locale.getDefault(), "%s (%s)", resources.getString(R.string.title_non_accessibility_flip_cover2),
                            resources.getString(R.string.msg_feature_not_supported));
                    view3 = this.createRow(parent, resources.getString(R.string.ring_lock_comfortably), description);
                    settingsInstance.bindFlipCoverRow(view3);
                } else if (item.equalsIgnoreCase("AIR_GESTURE_TO_LOCK")) {
                    String description = String.format(Locale.getDefault(), "%s (%s)", resources.getString(R.string.air_gesture_lock_desc),
                            resources.getString(R.string.msg_feature_not_supported));
                    view3 = this.createRow(parent, resources.getString(R.string.air_gesture_lock_title), description);
                    settingsInstance.bindAirGestureToLock(view3);
                } else if (item.equalsIgnoreCase("FINGERPRINT")) {
                    ButtonItemViewHolder holder = ButtonItemViewHolder.create(inflater, 6, true);
                    holder.iconView.setImageResource(R.drawable.ic_baseline_fingerprint_24);
                    holder.titleText.setText(R.string.unlock_with_fingerprint);
                    holder.subtitleText.setText(R.string.show_on_lock_screen);
                    // The highlight stays false below API 28; from API 28 it comes from a device
                    // check in PermissionHelper.
                    if (Build.VERSION.SDK_INT < 28) {
                        int none = PermissionHelper.NONE;
                    } else {
                        highlight = PermissionHelper.isSamsungDevice(settingsInstance);
                    }
                    if (highlight) {
                        // When highlighted, the subtitle takes the color resolved from the theme's
                        // colorPrimary attribute, with Color.BLUE passed to resolveColor.
                        holder.subtitleText.setTextColor(ViewUtils.resolveColor(settingsInstance, R.attr.colorPrimary, Color.BLUE));
                    }
                    view3 = holder.rootView;
                    settingsInstance.bindFingerprintRow(view3);
                } else {
                    // Keys the adapter does not know produce no view, and this method returns
                    // null.
                    view3 = null;
                }
            }
            if (view3 != null) {
                // The tag is the item key, which findViewWithTag in the toggle methods and in the
                // receiver depends on. It is set only on rows that were built, and then a tagged
                // task is posted 5 ms later through the parent.
                view3.setTag(item);
                parent.postDelayed(new DelayedTagTask(settingsInstance, 19, item), 5L);
            }
            return view3;
        }
    }
}
