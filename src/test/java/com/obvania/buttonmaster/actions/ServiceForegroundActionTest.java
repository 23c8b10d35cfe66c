/*
 * Robolectric tests of ServiceForegroundAction's commands: locking through device admin, through
 * the accessibility service or by fake screen-off, pinning a shortcut, opening a store page, and
 * ending keep-screen-on from its notification. Each test triggers the command the way the app
 * does, through perform, a static starter or a utility. runStartedService then replays the queued
 * start request on a newly built service so that startCommand runs. Assertions read the keyguard,
 * the next started service or activity, the shortcut manager and the notification manager.
 */
package com.obvania.buttonmaster.actions;

import static com.obvania.buttonmaster.actions.PerformActionHelperTest.app;
import static com.obvania.buttonmaster.actions.PerformActionHelperTest.perform;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.provider.Settings;

import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.item.ButtonItem;
import com.obvania.buttonmaster.service.IntentReceiverDeviceAdministrator;
import com.obvania.buttonmaster.service.ServiceAppAccessibility;
import com.obvania.buttonmaster.service.ServiceForegroundAction;
import com.obvania.buttonmaster.ui.ActivityFakeScreenOff;
import com.obvania.buttonmaster.ui.ActivityPerformActionHelper;

import app.logging.ViewUtils;
import app.notice.ButtonMasterUtils;
import app.settings.LockScreenSettings;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPendingIntent;

/** ServiceForegroundAction: lock screen, pinned shortcut, store page, keep-screen-on off. */
@RunWith(RobolectricTestRunner.class)
public class ServiceForegroundActionTest {

    /** Runs the service command that the app started last. */
    static ServiceForegroundAction runStartedService() {
        // Each call takes one queued request from the application shadow, oldest first. Building a
        // new service with that intent and calling create then startCommand runs the command as a
        // system delivery would.
        Intent intent = shadowOf(app()).getNextStartedService();
        assertEquals(ServiceForegroundAction.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildService(ServiceForegroundAction.class, intent).create().startCommand(0, 1).get();
    }

    static boolean locked() {
        return ((KeyguardManager) app().getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked();
    }

    @Test
    public void lockActionLocksThroughDeviceAdmin() {
        // Admin lock on, vibration off, and this app's receiver made an active admin. The keyguard
        // is still unlocked after perform because the lock happens inside the service command.
        LockScreenSettings.getInstance().store.putBoolean("AdminLockEnabled", true);
        LockScreenSettings.getInstance().store.putBoolean("VibrateEnabled", false);
        DevicePolicyManager policy = (DevicePolicyManager) app().getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(policy).setActiveAdmin(new ComponentName(app(), IntentReceiverDeviceAdministrator.class));
        perform(ButtonItem.createButton(3, 0, 16));
        assertFalse(locked());
        runStartedService();
        assertTrue(locked());
    }

    @Test
    public void lockAfterVibrationGoesThroughAccessibility() {
        // Listing the app's accessibility service as enabled in the secure setting selects the
        // accessibility path.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app().getPackageName() + "/.service.ServiceAppAccessibility");
        ServiceForegroundAction.lockScreen(app());
        runStartedService();
        // The forward to the accessibility service is delayed: nothing is queued right after the
        // command, and it appears once the looper advances one second.
        assertNull(shadowOf(app()).getNextStartedService());
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        Intent lock = shadowOf(app()).getNextStartedService();
        assertEquals(ServiceAppAccessibility.class.getName(), lock.getComponent().getClassName());
        assertEquals("com.obvania.buttonmasterls", lock.getAction());
    }

    @Test
    public void lockWithSoundWaitsForTheSound() {
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app().getPackageName() + "/.service.ServiceAppAccessibility");
        // Vibration off and a stored sound duration of 1500 ms, so the lock request waits for the
        // sound.
        LockScreenSettings.getInstance().store.putBoolean("VibrateEnabled", false);
        LockScreenSettings.getInstance().store.putBoolean("SoundEffectEnabled", true);
        LockScreenSettings.getInstance().store.putInt(1500, "SoundEffectDuration");
        ServiceForegroundAction.lockScreen(app());
        ServiceForegroundAction service = runStartedService();
        // Nothing is queued at 900 ms, and the request is there at 1000 ms in total. The wait
        // therefore ends between 900 and 1000 ms, shorter than the stored 1500.
        ShadowLooper.idleMainLooper(900, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertNull(shadowOf(app()).getNextStartedService());
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals("com.obvania.buttonmasterls", shadowOf(app()).getNextStartedService().getAction());
        // The service's worker thread is still alive after the lock request has gone out.
        assertTrue(service.workerThread.isAlive());
    }

    @Test
    public void lockWithoutAccessibilityOrAdminSaysWhatIsMissing() {
        // With neither the accessibility service enabled nor an admin active, the command opens
        // the accessibility setup screen.
        LockScreenSettings.getInstance().store.putBoolean("VibrateEnabled", false);
        ServiceForegroundAction.lockScreen(app());
        runStartedService();
        Intent setup = shadowOf(app()).getNextStartedActivity();
        assertEquals("com.obvania.buttonmaster.ui.ActivityAccessibilitySetup", setup.getComponent().getClassName());

        // Fake screen-off is the lock when the fingerprint option is on (a later press).
        ViewUtils.lastLockTime = 0L;
        // With fingerprint support on, the same command starts ActivityFakeScreenOff and leaves
        // the keyguard unlocked.
        LockScreenSettings.getInstance().store.putBoolean("FingerprintSupportEnabled", true);
        ServiceForegroundAction.lockScreen(app());
        runStartedService();
        assertEquals(ActivityFakeScreenOff.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertFalse(locked());
    }

    @Test
    public void shortcutRequestPinsAShortcutThatRunsTheButton() {
        ButtonItem item = ButtonItem.createButton(3, 0, 22);
        // Action 22 is wrapped as a shortcut with a label and a resource icon; the service command
        // does the pinning.
        ServiceForegroundAction.startShortcutService("Keep on", Icon.createWithResource(app(), R.drawable.ic_shortcut_flashlight), item);
        runStartedService();
        // The shortcut manager shadow lists the one pinned shortcut. Its intent opens the helper
        // with the button's action id and fromType 2008, the same value the widget intents in
        // perform use.
        List<ShortcutInfo> pinned = app().getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        assertEquals("Keep on", pinned.get(0).getShortLabel().toString());
        Intent run = pinned.get(0).getIntent();
        assertEquals(ActivityPerformActionHelper.class.getName(), run.getComponent().getClassName());
        assertEquals(22, run.getIntExtra("actionId", 0));
        assertEquals(2008, run.getIntExtra("fromType", 0));
    }

    @Test
    public void ownStorePageOpensInThePlayStore() {
        // For the app's own package the request goes through the service. It ends in a market
        // details intent sent to the store app's package.
        ButtonMasterUtils.openStore(app().getPackageName());
        runStartedService();
        Intent store = shadowOf(app()).getNextStartedActivity();
        assertEquals("market://details?id=com.obvania.buttonmaster", store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
    }

    @Test
    public void keepScreenOnNotificationTurnsItOff() {
        // The timeout set before the action is the value that tapping the notification must
        // restore.
        Settings.System.putInt(app().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 60000);
        perform(ButtonItem.createButton(3, 0, 22));
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The reminder is posted under the string resource id as its notification id.
        Notification reminder = shadowOf(manager).getNotification(R.string.alert_turn_off_keep_screen_on);
        ShadowPendingIntent tap = shadowOf(reminder.contentIntent);
        // The content intent may be a foreground-service or plain service PendingIntent. Either
        // way its saved intent is run on a new service instance, as a tap would.
        assertTrue(tap.isForegroundService() || tap.isService());
        Robolectric.buildService(ServiceForegroundAction.class, tap.getSavedIntent()).create().startCommand(0, 1);
        // After the tap the timeout is back to 60000 and the reminder is gone.
        assertEquals(60000, Settings.System.getInt(app().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0));
        assertNull(shadowOf(manager).getNotification(R.string.alert_turn_off_keep_screen_on));
    }
}
