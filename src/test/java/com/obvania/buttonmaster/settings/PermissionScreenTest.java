/*
 * Checks ActivityFunctionPermissionRequester, which takes a function number, shows a switch panel
 * for each thing it needs, and finishes with RESULT_OK. It finishes either when secondButton
 * confirms or by itself on resume once nothing is missing. Tests reach it from the main page's
 * shortcut rows, then hand its result back to the page to see which button settings screen
 * follows. They also reach it directly from createIntent and createIntentWithButton. Grants are
 * set through Robolectric shadows: the permission callback, the overlay flag, the secure setting
 * of enabled notification listeners, and an app op.
 */
package com.obvania.buttonmaster.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Process;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obvania.buttonmaster.AppStartTest;
import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.service.ServiceCustomNotificationListener;
import com.obvania.buttonmaster.ui.ActivityButtonSettings;
import com.obvania.buttonmaster.ui.ActivityFunctionPermissionRequester;
import com.obvania.buttonmaster.ui.ActivityMainPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSettings;

/** ActivityFunctionPermissionRequester: its functions, each asking for what it needs. */
@RunWith(RobolectricTestRunner.class)
public class PermissionScreenTest {

    /**
     * setup() takes the activity through create, start and resume, so panels are built and checks
     * made before a test looks.
     */
    static ActivityController<ActivityFunctionPermissionRequester> start(Intent intent) {
        return Robolectric.buildActivity(ActivityFunctionPermissionRequester.class, intent).setup();
    }

    /** The device's settings app, which shows the overlay permission page. */
    static void installSettingsApp() {
        ComponentName settings = new ComponentName("com.android.settings", "com.android.settings.Settings");
        // The filter matches the overlay settings action with a package URI, so such intents
        // resolve to this settings activity.
        IntentFilter overlay = new IntentFilter(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        overlay.addCategory(Intent.CATEGORY_DEFAULT);
        overlay.addDataScheme("package");
        ShadowPackageManager packages = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(settings);
        packages.addIntentFilterForActivity(settings, overlay);
    }

    @Test
    public void notificationButtonAsksThenOpensItsSettings() {
        ActivityMainPage page = AppStartTest.launch();
        RecyclerView list = AppStartTest.shownPage(page).requireView().findViewById(R.id.listView);
        // The shortcut row starts the requester and the main page waits for its result.
        list.findViewWithTag("NOTIFICATION_SHORTCUT").performClick();
        Intent request = Shadows.shadowOf(page).getNextStartedActivity();
        // The notification shortcut asks for function 3.
        assertEquals(3, request.getIntExtra("function", -1));

        ActivityFunctionPermissionRequester requester = start(request).get();
        // For this function only actionButton's panel is checked, and it is shown.
        assertEquals(View.VISIBLE, requester.binding.actionButton.rootLayout.getVisibility());
        requester.binding.actionButton.enableSwitch.performClick();
        // Robolectric records the request instead of showing a system dialog.
        ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(requester).getLastRequestedPermission();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, asked.requestedPermissions[0]);
        // Granting in the shadow first makes later permission checks agree with the result
        // delivered next.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        requester.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // secondButton confirms the now-complete function and finishes the screen with RESULT_OK.
        requester.binding.secondButton.performClick();
        assertTrue(requester.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(requester).getResultCode());

        // The main page gets its request intent back with the requester's result, and then opens
        // button settings with type 2.
        Shadows.shadowOf(page).receiveResult(request, Activity.RESULT_OK, Shadows.shadowOf(requester).getResultIntent());
        Intent settings = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(ActivityButtonSettings.class.getName(), settings.getComponent().getClassName());
        assertEquals(2, settings.getIntExtra("type", -1));
    }

    @Test
    public void floatingButtonNeedsOverlayAndNotificationAccess() {
        // Registered before the requester starts, so the overlay settings intent can resolve.
        installSettingsApp();
        ActivityMainPage page = AppStartTest.launch();
        RecyclerView list = AppStartTest.shownPage(page).requireView().findViewById(R.id.listView);
        list.findViewWithTag("FLOATING_SHORTCUT").performClick();
        Intent request = Shadows.shadowOf(page).getNextStartedActivity();
        ActivityController<ActivityFunctionPermissionRequester> controller = start(request);
        ActivityFunctionPermissionRequester requester = controller.get();
        // This function shows both the overlay panel (logoImage) and the notification access panel
        // (titleText).
        assertEquals(View.VISIBLE, requester.binding.logoImage.rootLayout.getVisibility());
        assertEquals(View.VISIBLE, requester.binding.titleText.rootLayout.getVisibility());

        ShadowSettings.setCanDrawOverlays(true);
        // The secure setting lists enabled notification listeners as flattened component names,
        // here holding only this app's listener.
        Settings.Secure.putString(requester.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(requester, ServiceCustomNotificationListener.class).flattenToString());
        // Pausing and resuming plays the return from the settings pages. With both grants in place
        // the screen finishes without a confirm tap.
        controller.pause().resume();
        assertTrue(requester.isFinishing());
        Shadows.shadowOf(page).receiveResult(request, Activity.RESULT_OK, Shadows.shadowOf(requester).getResultIntent());
        // The main page then opens its button settings with type 1.
        assertEquals(1, Shadows.shadowOf(page).getNextStartedActivity().getIntExtra("type", -1));
    }

    @Test
    public void listAllShowsEveryPanelWithoutConfirmButton() {
        installSettingsApp();
        // Function 0 lists every panel, and the screen stays open after setup.
        ActivityFunctionPermissionRequester requester = start(ActivityFunctionPermissionRequester.createIntent(RuntimeEnvironment.getApplication(), 0)).get();
        assertFalse(requester.isFinishing());
        assertEquals(View.VISIBLE, requester.binding.actionButton.rootLayout.getVisibility());
        assertEquals(View.VISIBLE, requester.binding.logoImage.rootLayout.getVisibility());
        assertEquals(View.VISIBLE, requester.binding.titleText.rootLayout.getVisibility());
        assertEquals(View.VISIBLE, requester.binding.bottomPanel.rootLayout.getVisibility());
        // Unlike function 3, this function hides secondButton.
        assertEquals(View.GONE, requester.binding.secondButton.getVisibility());
    }

    @Test
    public void overlayFunctionOpensItsSettingsAndReportsWhenGranted() {
        installSettingsApp();
        ActivityController<ActivityFunctionPermissionRequester> controller = start(
                ActivityFunctionPermissionRequester.createIntentWithButton(RuntimeEnvironment.getApplication(), 7, "Go", 5));
        ActivityFunctionPermissionRequester requester = controller.get();
        assertEquals("Go", requester.binding.secondButton.getText().toString());
        // logoImage's switch opens the system overlay settings page.
        requester.binding.logoImage.enableSwitch.performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Shadows.shadowOf(requester).getNextStartedActivity().getAction());
        ShadowSettings.setCanDrawOverlays(true);
        controller.pause().resume();
        assertTrue(requester.isFinishing());
        // On resume after the grant the screen finishes, and its result carries requestCode 5 from
        // the creating intent.
        assertEquals(5, Shadows.shadowOf(requester).getResultIntent().getIntExtra("requestCode", -1));
    }

    @Test
    public void writeSettingsFunctionOpensItsSettingsPage() {
        // Marking the write-settings app op as errored for this app's uid makes the permission
        // read as not granted, so this function has something to ask for.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getSystemService(AppOpsManager.class)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), RuntimeEnvironment.getApplication().getPackageName(), AppOpsManager.MODE_ERRORED);
        ActivityFunctionPermissionRequester requester = start(ActivityFunctionPermissionRequester.createIntent(RuntimeEnvironment.getApplication(), 5)).get();
        // bottomPanel's switch opens the system page for modifying system settings.
        requester.binding.bottomPanel.enableSwitch.performClick();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, Shadows.shadowOf(requester).getNextStartedActivity().getAction());
    }

    @Test
    public void functionsWithNothingMissingReportAtOnce() {
        // Functions 1 and 4 find nothing missing in a fresh Robolectric app, so each finishes
        // during setup with RESULT_OK.
        for (int function : new int[]{1, 4}) {
            ActivityFunctionPermissionRequester requester = start(ActivityFunctionPermissionRequester.createIntent(RuntimeEnvironment.getApplication(), function)).get();
            assertTrue(requester.isFinishing());
            assertEquals(Activity.RESULT_OK, Shadows.shadowOf(requester).getResultCode());
        }
    }
}
