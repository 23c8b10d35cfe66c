/*
 * A Robolectric lifecycle plugin whose onSetupApplicationState runs before each test's application
 * is set up. For each class it first asks Unsafe whether the class is still uninitialised. Classes
 * already initialised get their singleton instance nulled, so the next getInstance builds it
 * against the new test's storage. Static flags, ids and cached notifications go back to their
 * initial values. AppCompatDelegate's statics are cleared by reflection through Robolectric's
 * ReflectionHelpers.
 */
package com.obvania.buttonmaster;

import com.obvania.buttonmaster.screenrecorder.ActivityRecordScreen;
import com.obvania.buttonmaster.screenrecorder.ServiceRecordScreen;
import com.obvania.buttonmaster.screenshot.ActivityScreenshot;
import com.obvania.buttonmaster.screenshot.ServiceScreenshot;
import com.obvania.buttonmaster.service.ServiceAccBtn;
import com.obvania.buttonmaster.service.ServiceFloatingBall;
import com.obvania.buttonmaster.service.ServiceProximitySensor;
import com.obvania.buttonmaster.service.ServiceShakePhone;
import com.obvania.buttonmaster.ui.ActivityPerformActionHelper;

import app.ads.AdManager;
import app.autostart.AutoStartHelper;
import app.backup.ButtonIconCache;
import app.logging.ViewUtils;
import app.notice.ButtonMasterUtils;
import app.permission.JsonHelper;
import app.settings.*;
import config.ConfigManager;
import config.RemoteConfig;
import icons.IconIndexSettings;
import prefs.LifetimeState;
import prefs.SubscriptionState;
import store.ScanResultStore;

import androidx.appcompat.app.AppCompatDelegate;

import java.lang.reflect.Field;
import java.util.Collection;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.ReflectionHelpers;

import sun.misc.Unsafe;

/**
 * Robolectric keeps the app's static state from one test to the next within a sandbox, while each
 * test gets a new application and empty storage. Before each test this puts the statics back as a
 * new process has them, so the singletons open the new test's preferences. A class no test has
 * initialised yet is left alone: touching it would run its static initialiser too early.
 * (Registered in META-INF/services.)
 */
public class ResetAppState implements TestEnvironmentLifecyclePlugin {
    /**
     * Fetched once when this class loads. It serves only used, which can query a class's
     * initialisation state without triggering it.
     */
    private static final Unsafe UNSAFE = unsafe();

    @Override
    public void onSetupApplicationState() {
        // AppCompat is reset first, so no earlier activity delegate survives into this test.
        if (used(AppCompatDelegate.class)) resetAppCompat();
        // Nulling instance works when getInstance builds a new object on null, as
        // ScanResultStore.getInstance does.
        if (used(AppSettings.class)) AppSettings.instance = null;
        if (used(AppFeatureSettings.class)) AppFeatureSettings.instance = null;
        if (used(AppShortcutsSettings.class)) AppShortcutsSettings.instance = null;
        if (used(AppWidgetSettings.class)) AppWidgetSettings.instance = null;
        if (used(FakePowerOffScreenSettings.class)) FakePowerOffScreenSettings.instance = null;
        if (used(FlipCoverSettings.class)) FlipCoverSettings.instance = null;
        if (used(FloatingBtnSettings.class)) FloatingBtnSettings.instance = null;
        if (used(LockScreenSettings.class)) LockScreenSettings.instance = null;
        if (used(LockTouchScreenSettingMgr.class)) LockTouchScreenSettingMgr.instance = null;
        if (used(RecordScreenSettings.class)) RecordScreenSettings.instance = null;
        if (used(ScreenshotSettings.class)) ScreenshotSettings.instance = null;
        if (used(ShakePhoneSettings.class)) ShakePhoneSettings.instance = null;
        if (used(ConfigManager.class)) ConfigManager.instance = null;
        if (used(RemoteConfig.class)) RemoteConfig.instance = null;
        if (used(IconIndexSettings.class)) IconIndexSettings.instance = null;
        if (used(LifetimeState.class)) LifetimeState.instance = null;
        if (used(SubscriptionState.class)) SubscriptionState.instance = null;
        if (used(ScanResultStore.class)) ScanResultStore.instance = null;
        if (used(ButtonIconCache.class)) ButtonIconCache.instance = null;
        if (used(JsonHelper.class)) JsonHelper.instance = null;
        if (used(ServiceFloatingBall.class)) ServiceFloatingBall.instance = null;
        if (used(ServiceProximitySensor.class)) ServiceProximitySensor.instance = null;
        if (used(ServiceAccBtn.class)) ServiceAccBtn.instance = null;
        // The notification ids go back to -1 and the cached notification is dropped, so nothing
        // posted in an earlier test carries over.
        if (used(ServiceShakePhone.class)) {
            ServiceShakePhone.notificationId = -1;
            ServiceShakePhone.previousNotificationId = -1;
            ServiceShakePhone.notification = null;
        }
        if (used(AutoStartHelper.class)) {
            AutoStartHelper.notificationId = -1;
            AutoStartHelper.notification = null;
        }
        if (used(ButtonMasterUtils.class)) {
            // touchLockState goes back to 0, the unlocked value that AccessibilityButtonTest's key
            // test also restores.
            ButtonMasterUtils.enabled = false;
            ButtonMasterUtils.touchLockState = 0;
            ButtonMasterUtils.foregroundPackage = null;
            ButtonMasterUtils.foregroundId = -1;
            ButtonMasterUtils.previousForegroundId = -1;
        }
        // Without this, a lock time recorded in an earlier test would carry into this one.
        if (used(ViewUtils.class)) ViewUtils.lastLockTime = 0L;
        if (used(AdManager.class)) {
            // Both ad flags are cleared, so no test starts with an ad marked as loaded or a load
            // marked as running.
            AdManager.loaded = false;
            AdManager.isLoading = false;
        }
        if (used(ActivityPerformActionHelper.class)) ActivityPerformActionHelper.launchState = 0;
        if (used(ServiceScreenshot.class)) ServiceScreenshot.capturing = false;
        if (used(ServiceRecordScreen.class)) ServiceRecordScreen.recording = false;
        // Media projection data from an earlier test is dropped before the next capture or
        // recording.
        if (used(ActivityScreenshot.class)) ActivityScreenshot.projectionIntent = null;
        if (used(ActivityRecordScreen.class)) ActivityRecordScreen.projectionData = null;
    }

    /**
     * AppCompat keeps every activity's delegate, the night mode and the app locales in statics
     * too: an earlier test's activity would be recreated by a later test's theme change.
     */
    private static void resetAppCompat() {
        // Clears the live activity delegates from earlier tests; otherwise a night-mode or locale
        // change here would reach those activities.
        ReflectionHelpers.<Collection<?>>getStaticField(AppCompatDelegate.class, "sActivityDelegates").clear();
        // Back to unspecified, so a night mode chosen in an earlier test does not apply here.
        ReflectionHelpers.setStaticField(AppCompatDelegate.class, "sDefaultNightMode",
                AppCompatDelegate.MODE_NIGHT_UNSPECIFIED);
        // Both locale statics and the framework sync flag are reset, so locale setup runs again as
        // in a new process.
        ReflectionHelpers.setStaticField(AppCompatDelegate.class, "sRequestedAppLocales", null);
        ReflectionHelpers.setStaticField(AppCompatDelegate.class, "sStoredAppLocales", null);
        ReflectionHelpers.setStaticField(AppCompatDelegate.class, "sIsFrameworkSyncChecked", false);
    }

    /** Whether an earlier test has initialised the class; one that has not still holds its defaults. */
    private static boolean used(Class<?> c) {
        // shouldBeInitialized stays true until the class's static initialiser has run. Example: if
        // no test has touched ScanResultStore, this returns false and the class is skipped,
        // because writing its instance field would force initialisation.
        return !UNSAFE.shouldBeInitialized(c);
    }

    private static Unsafe unsafe() {
        try {
            // theUnsafe is Unsafe's private static singleton field, read by reflection because
            // Unsafe.getUnsafe rejects ordinary callers.
            Field field = Unsafe.class.getDeclaredField("theUnsafe");
            field.setAccessible(true);
            return (Unsafe) field.get(null);
        } catch (ReflectiveOperationException e) {
            // This runs from a static initialiser, so a failure stops ResetAppState from loading.
            throw new IllegalStateException(e);
        }
    }
}
