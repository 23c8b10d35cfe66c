/*
 * These tests check how ServiceAppAccessibility turns the intents its static senders start into
 * global actions, delayed follow-ups and activity launches. Each sender only records a started
 * service intent. deliver() then plays the system's part: it builds the service from that intent,
 * sets which system actions the device lists, connects the service, hands it the intent and runs
 * the main looper for 300 ms. Tests then read the global actions the shadow recorded, or the next
 * started activity or service. The last test feeds window-change events straight into the service
 * and checks the debounced foreground-app broadcast.
 */
package com.obvania.buttonmaster.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo.AccessibilityAction;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obvania.buttonmaster.service.ServiceAppAccessibility;
import com.obvania.buttonmaster.service.ServiceForegroundAction;
import com.obvania.buttonmaster.ui.ActivityAccessibilitySetup;
import com.obvania.buttonmaster.ui.ActivityMainPage;
import com.obvania.buttonmaster.ui.ActivityMediaBrowser;
import com.obvania.buttonmaster.ui.ActivityFakeScreenOff;

import app.notice.ButtonMasterUtils;
import app.settings.AppSettings;
import app.settings.FloatingBtnSettings;
import app.settings.LockScreenSettings;
import app.settings.ScreenshotSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** ServiceAppAccessibility: the intents its static senders start, run as the system delivers them. */
@RunWith(RobolectricTestRunner.class)
public class AccessibilityServiceTest {

    final Application app = RuntimeEnvironment.getApplication();

    /** Delivers the intent a sender started to a connected service that lists the given actions. */
    ServiceAppAccessibility deliver(int... systemActions) {
        // Takes the oldest service start the senders recorded, so each sender call must be
        // followed by exactly one deliver() before the next sender runs.
        Intent sent = shadowOf(app).getNextStartedService();
        assertEquals(ServiceAppAccessibility.class.getName(), sent.getComponent().getClassName());
        // Building from the sent intent gives the service the same intent it would get from the
        // system; create() runs onCreate only, so connection and start are driven by hand below.
        ServiceAppAccessibility service = Robolectric.buildService(ServiceAppAccessibility.class, sent).create().get();
        List<AccessibilityAction> actions = new ArrayList<>();
        for (int id : systemActions) {
            actions.add(new AccessibilityAction(id, null));
        }
        // The service compares a requested action with this list; an action missing from it does
        // not run and opens the setup screen instead, as anActionTheSystemDoesNotListOpensTheSetup
        // shows.
        shadowOf(service).setSystemActions(actions);
        // The connect step must come before onStartCommand so the service has read the listed
        // actions when the intent arrives.
        service.onServiceConnected();
        service.onStartCommand(sent, 0, 1);
        // 300 ms covers follow-up steps the service posts with a delay, such as the second recents
        // press 220 ms after the first.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        return service;
    }

    @Test
    public void sendBackPerformsTheGlobalBackAction() {
        ServiceAppAccessibility.sendBack(app);
        ServiceAppAccessibility service = deliver(AccessibilityService.GLOBAL_ACTION_BACK);
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_BACK), shadowOf(service).getGlobalActionsPerformed());
    }

    @Test
    public void eachSenderPerformsItsGlobalAction() {
        ServiceAppAccessibility.sendHome(app);
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_HOME),
                shadowOf(deliver(AccessibilityService.GLOBAL_ACTION_HOME)).getGlobalActionsPerformed());
        // Last app: recents, then recents again 220 ms later.
        ServiceAppAccessibility.sendLastApp(app);
        // Both presses fit in deliver()'s 300 ms idle because the second comes at 220 ms.
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_RECENTS, AccessibilityService.GLOBAL_ACTION_RECENTS),
                shadowOf(deliver(AccessibilityService.GLOBAL_ACTION_RECENTS)).getGlobalActionsPerformed());
        ServiceAppAccessibility.openNotifications(app);
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS),
                shadowOf(deliver(AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS)).getGlobalActionsPerformed());
        ServiceAppAccessibility.showPowerMenu(app);
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_POWER_DIALOG),
                shadowOf(deliver(AccessibilityService.GLOBAL_ACTION_POWER_DIALOG)).getGlobalActionsPerformed());
        ServiceAppAccessibility.lockScreen(app);
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_LOCK_SCREEN),
                shadowOf(deliver(AccessibilityService.GLOBAL_ACTION_LOCK_SCREEN)).getGlobalActionsPerformed());
        ServiceAppAccessibility.splitScreen(app);
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_TOGGLE_SPLIT_SCREEN),
                shadowOf(deliver()).getGlobalActionsPerformed());
    }

    @Test
    public void returnHomeLockGoesHomeTwiceThenLocks() {
        // Enables the service in secure settings in the flattened "package/class" form, so
        // handleLockAction treats the accessibility route as available.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/" + ServiceAppAccessibility.class.getName());
        LockScreenSettings.getInstance().store.setBoolean("ReturnHomeLockEnabled", true);
        try {
            // With return-home-lock on, handleLockAction returns true and starts the accessibility
            // service rather than locking directly.
            assertTrue(ButtonMasterUtils.handleLockAction(app, false));
            ServiceAppAccessibility service = deliver(AccessibilityService.GLOBAL_ACTION_HOME);
            // The extra second lets the delayed second home press and the lock request run after
            // the first press.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_HOME, AccessibilityService.GLOBAL_ACTION_HOME),
                    shadowOf(service).getGlobalActionsPerformed());
            // Locking itself is handed to ServiceForegroundAction through a started service with
            // the LOCK_SCREEN action, not done as a global action.
            Intent lock = shadowOf(app).getNextStartedService();
            assertEquals(ServiceForegroundAction.class.getName(), lock.getComponent().getClassName());
            assertEquals("com.obvania.buttonmaster.action.LOCK_SCREEN", lock.getAction());
        } finally {
            // The setting lives in a shared singleton, so it is cleared even when an assertion
            // fails, to keep it out of other tests.
            LockScreenSettings.getInstance().store.setBoolean("ReturnHomeLockEnabled", false);
        }
    }

    @Test
    public void anActionTheSystemDoesNotListOpensTheSetup() {
        ServiceAppAccessibility.showRecents(app);
        // No listed actions here, so recents must not run.
        ServiceAppAccessibility service = deliver();
        assertTrue(shadowOf(service).getGlobalActionsPerformed().isEmpty());
        Intent setup = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityAccessibilitySetup.class.getName(), setup.getComponent().getClassName());
        // The setup is told which service class to enable through this extra.
        assertEquals(ServiceAppAccessibility.class.getName(), setup.getStringExtra("service_class_name"));
    }

    @Test
    public void onlyTheThreeAllowedActivitiesAreLaunched() {
        ServiceAppAccessibility.launchActivity(app, new Intent(app, ActivityFakeScreenOff.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        deliver();
        // ActivityFakeScreenOff passes the service's launch filter and is started.
        assertEquals(ActivityFakeScreenOff.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        ServiceAppAccessibility.launchActivity(app, new Intent(app, ActivityMainPage.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        deliver();
        // ActivityMainPage is refused, so nothing is started.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aScreenshotOpensTheMediaBrowserOnTheNewFile() throws Exception {
        // The pictures folder must exist before the screenshot, as the new file is created inside
        // it.
        File dir = new File(ScreenshotSettings.picturesDir);
        dir.mkdirs();
        ServiceAppAccessibility.takeScreenshot(app);
        ServiceAppAccessibility service = deliver(AccessibilityService.GLOBAL_ACTION_TAKE_SCREENSHOT);
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_TAKE_SCREENSHOT), shadowOf(service).getGlobalActionsPerformed());
        // Creating a file in the folder plays the role of the saved screenshot that the service
        // waits for after the global action.
        assertTrue(new File(dir, "shot.png").createNewFile());
        // Five seconds of looper time let the service notice the file and open the media browser.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityMediaBrowser.class.getName(), browser.getComponent().getClassName());
    }

    @Test
    public void foregroundAppChangesAreReportedOnceAfterTheDebounce() {
        // Both flags are on so the service broadcasts foreground-app changes at all.
        AppSettings.getInstance().store.setBoolean("FloatingBallEnabled", true);
        FloatingBtnSettings.getInstance().store.setBoolean("HideInCurrentApp", true);
        List<String> reported = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, Intent intent) {
                reported.add(intent.getStringExtra("packageName"));
            }
        }, new android.content.IntentFilter("com.obvania.buttonmaster.ServiceAppAccessibility.action.FOREGROUND_AP_CHANGED"));
        ServiceAppAccessibility service = Robolectric.buildService(ServiceAppAccessibility.class).create().get();
        service.onServiceConnected();
        // Trace: "one" at 0 ms, then after 200 ms "two" and system UI back to back, then 600 ms
        // idle. Only "two" is reported, so a change replaced within the debounce window is dropped
        // and the system UI window does not count as a foreground app. "two" again after that
        // produces no second report because the app did not change.
        service.onAccessibilityEvent(windowOf("com.example.one"));
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        service.onAccessibilityEvent(windowOf("com.example.two"));
        service.onAccessibilityEvent(windowOf("com.android.systemui"));
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        service.onAccessibilityEvent(windowOf("com.example.two"));
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // The flags are reset before the assertion so a failing assertion does not leave them on.
        AppSettings.getInstance().store.setBoolean("FloatingBallEnabled", false);
        FloatingBtnSettings.getInstance().store.setBoolean("HideInCurrentApp", false);
        assertEquals(Arrays.asList("com.example.two"), reported);
    }

    /**
     * A full-screen window-state-changed event whose class name sits under the package, the shape
     * the service reads as an app coming to the front.
     */
    static AccessibilityEvent windowOf(String pkg) {
        AccessibilityEvent event = new AccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(pkg);
        event.setClassName(pkg + ".Main");
        event.setFullScreen(true);
        return event;
    }
}
