/*
 * Tracks itself through the static instance and two flags in its own prefs. IsNormalStop is false
 * while it runs and true after onDestroy, so false with no running instance means it ended without
 * onDestroy; ServiceEnabled is the app's own switch, checked by runButton and onKeyEvent. On
 * Android 8 and later onServiceConnected registers the accessibility button callback and onDestroy
 * removes it.
 */
package com.obvania.buttonmaster.service;

import android.accessibilityservice.AccessibilityButtonController;
import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;

import app.settings.ButtonActionSettings;

import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.item.ButtonItem;
import com.obvania.buttonmaster.ui.ActivityPerformActionHelper;

import app.notice.ButtonMasterUtils;
import app.settings.LockTouchScreenSettingMgr;

/**
 * The second accessibility service: the system accessibility button runs the stored button 14,
 * and while the touch screen is locked with "LockHardwareButtons" on, hardware keys are swallowed.
 * Its own state lives in the prefs "HardwareBtnAccServiceSettings".
 */
public class ServiceAccBtn extends AccessibilityService {

    public static final String PREFS = "HardwareBtnAccServiceSettings";

    /**
     * Set in onServiceConnected and cleared in onDestroy; volatile so other threads read the
     * current value.
     */
    public static volatile ServiceAccBtn instance;

    public AccessibilityButtonController.AccessibilityButtonCallback buttonCallback;

    /** True when the system lists this service among the enabled accessibility services. */
    public static boolean isEnabled() {
        Context context = ButtonMasterUtils.appContext;
        if (context == null) return false;
        // The setting is a colon-separated list of component names and can be empty or null when
        // no service is on.
        String enabled = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (TextUtils.isEmpty(enabled)) return false;
        // A component may be listed with the full class name or with the short form relative to
        // the package, so both forms are matched.
        return enabled.contains(context.getPackageName() + "/" + ServiceAccBtn.class.getName())
                || enabled.contains(context.getPackageName() + "/.service.ServiceAccBtn");
    }

    public static boolean isRunning() {
        return instance != null;
    }

    /** Stores whether the service stopped normally (true from onDestroy, false while it runs). */
    public static void setNormalStop(Context context, boolean normal) {
        context.getSharedPreferences(PREFS, 0).edit().putBoolean("IsNormalStop", normal).apply();
    }

    /** The app-side switch of the service; off leaves keys and the button alone. */
    public static void setServiceEnabled(Context context, boolean enabled) {
        context.getSharedPreferences(PREFS, 0).edit().putBoolean("ServiceEnabled", enabled).apply();
    }

    public static boolean isServiceEnabled(Context context) {
        // Defaults to true, so a fresh install treats the service as switched on.
        return context.getSharedPreferences(PREFS, 0).getBoolean("ServiceEnabled", true);
    }

    @Override
    public void onServiceConnected() {
        super.onServiceConnected();
        instance = this;
        // Marked as running before anything else, so a stop without onDestroy leaves false behind.
        setNormalStop(this, false);
        // Connecting the service in system settings also turns the app's own switch on.
        setServiceEnabled(this, true);
        // The accessibility button controller exists only from API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            buttonCallback = new AccessibilityButtonController.AccessibilityButtonCallback() {
                @Override
                public void onClicked(AccessibilityButtonController controller) {
                    runButton();
                }
            };
            getAccessibilityButtonController().registerAccessibilityButtonCallback(buttonCallback);
        }
    }

    /** Runs button 14 (stored as "Single14"), the accessibility button's action. */
    public final void runButton() {
        // Read from prefs on each click, so switching off takes effect at once.
        if (!isServiceEnabled(this)) return;
        ButtonItem item = new ButtonActionSettings((Context) this).getSingle(14);
        // A null or empty slot makes the button do nothing.
        if (item != null && !item.isEmpty()) {
            ActivityPerformActionHelper.performAction(2012, 1014L, ButtonMasterUtils.appContext, item, getString(R.string.accessibility_button));
        }
    }

    @Override
    public boolean onKeyEvent(KeyEvent event) {
        // Hardware keys are blocked while the touch screen is locked (lock layouts 1 to 3).
        if (isServiceEnabled(this) && ButtonMasterUtils.touchLockState != 0
                && LockTouchScreenSettingMgr.getInstance().store.getBoolean("LockHardwareButtons", false)) {
            // Returning true consumes the key, so neither the app in front nor the system sees it.
            return true;
        }
        // Otherwise the key goes on as usual.
        return super.onKeyEvent(event);
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public void onDestroy() {
        // Cleared first so isRunning reports false during teardown.
        instance = null;
        // buttonCallback is null when onServiceConnected never ran or ran below API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && buttonCallback != null) {
            getAccessibilityButtonController().unregisterAccessibilityButtonCallback(buttonCallback);
        }
        setNormalStop(this, true);
        super.onDestroy();
    }
}
