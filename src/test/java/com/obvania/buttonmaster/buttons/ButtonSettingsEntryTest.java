/*
 * Checks that each row on the main page's first tab starts the button settings screen with its
 * mode number in the "type" extra. The first test grants every permission up front, so each click
 * goes straight to the settings screen. The second grants nothing, so the floating button row
 * first starts the permission requester. After permissions are granted and the requester resumes,
 * it finishes with RESULT_OK. That result is handed back to the main page, which only then starts
 * the settings screen.
 */
package com.obvania.buttonmaster.buttons;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.obvania.buttonmaster.AppStartTest;
import com.obvania.buttonmaster.ui.ActivityButtonSettings;
import com.obvania.buttonmaster.ui.ActivityFunctionPermissionRequester;
import com.obvania.buttonmaster.ui.ActivityMainPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The rows of the main page's first tab open the button settings screen, permission first. */
@RunWith(RobolectricTestRunner.class)
public class ButtonSettingsEntryTest extends ButtonScreens {

    @Test
    public void eachRowOpensItsMode() {
        // Overlay, notification listener, notification posting and the assist settings are all
        // provided before launch, so no row is diverted to a permission or setup step.
        grantOverlayAndListener();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS");
        offerAssistSettings();
        ActivityMainPage page = AppStartTest.launch();
        String[] keys = {"FLOATING_SHORTCUT", "NOTIFICATION_SHORTCUT", "HOME_SHORTCUT", "ASSIST_APP", "SHAKE_PHONE", "QUICK_SETTINGS"};
        // Parallel to keys: types[i] is the mode expected for keys[i], so FLOATING_SHORTCUT gives
        // 1 and QUICK_SETTINGS gives 18.
        int[] types = {1, 2, 3, 12, 13, 18};
        for (int i = 0; i < keys.length; i++) {
            Intent started = clickRow(page, keys[i]);
            // The key is the assertion message, so a failure names the row that broke.
            assertEquals(keys[i], ActivityButtonSettings.class.getName(), started.getComponent().getClassName());
            assertEquals(keys[i], types[i], started.getIntExtra("type", -1));
            // Building the screen from each intent checks that every mode number sets up without
            // throwing.
            Robolectric.buildActivity(ActivityButtonSettings.class, started).setup();
        }
    }

    @Test
    public void missingPermissionFirstOpensTheRequester() {
        // Nothing is granted here, so the floating button row lacks overlay and listener access.
        ActivityMainPage page = AppStartTest.launch();
        Intent request = clickRow(page, "FLOATING_SHORTCUT");
        assertEquals(ActivityFunctionPermissionRequester.class.getName(), request.getComponent().getClassName());
        // The requester gets 2 in its "function" extra, while the settings screen later gets type
        // 1 for the same row.
        assertEquals(2, request.getIntExtra("function", -1));

        ActivityController<ActivityFunctionPermissionRequester> shown = Robolectric.buildActivity(ActivityFunctionPermissionRequester.class, request).setup();
        ActivityFunctionPermissionRequester requester = shown.get();
        // Access is granted only after the requester is showing, as if the user turned it on
        // elsewhere.
        grantOverlayAndListener();
        // Pausing and resuming makes the requester check access again; it then finishes with
        // RESULT_OK.
        shown.pause().resume();
        assertEquals(Activity.RESULT_OK, shadowOf(requester).getResultCode());
        // The result has to be delivered under the same request intent, so the main page matches
        // it to its pending request and goes on to the settings screen.
        shadowOf(page).receiveResult(request, Activity.RESULT_OK, shadowOf(requester).getResultIntent());
        ShadowLooper.idleMainLooper();

        Intent settings = shadowOf(page).getNextStartedActivity();
        assertEquals(ActivityButtonSettings.class.getName(), settings.getComponent().getClassName());
        assertEquals(1, settings.getIntExtra("type", -1));
    }
}
