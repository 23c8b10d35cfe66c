/*
 * Follows a denied image permission through ActivityScreenshot. The path runs from the rationale
 * dialog, through the recorded system request, to a guide opened in ActivityCustomDialog, whose
 * button leads to the app details page. The package manager is prepared first so the rationale is
 * due and the details page resolves. A second test builds the guide by hand and checks that it
 * closes on the same button. press finds each dialog fragment by its tag, clicks an AlertDialog
 * button, and runs what the click posted.
 */
package com.obvania.buttonmaster.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.screenshot.ActivityScreenshot;
import com.obvania.buttonmaster.ui.ActivityCustomDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

/** PermissionRequester's rationale and denied dialogs, as a screen that needs a permission meets them. */
@RunWith(RobolectricTestRunner.class)
public class PermissionDialogsTest {

    /** Presses a button of the dialog fragment shown under the tag. */
    static void press(FragmentActivity activity, String tag, int button) {
        // A tag with no fragment gives null here, and the next line then throws.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        ((AlertDialog) dialog.requireDialog()).getButton(button).performClick();
        // Runs work posted by the button, such as the permission request or the dismissal.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void rationaleThenRequestThenDeniedGuideLeadsToTheSettings() {
        ShadowPackageManager packages = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // With the rationale flag set for this permission, the screen shows its description dialog
        // before asking.
        packages.setShouldShowRequestPermissionRationale(Manifest.permission.READ_MEDIA_IMAGES, true);
        ComponentName settings = new ComponentName("com.android.settings", "com.android.settings.AppDetails");
        IntentFilter details = new IntentFilter(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        details.addCategory(Intent.CATEGORY_DEFAULT);
        details.addDataScheme("package");
        packages.addActivityIfNotPresent(settings);
        // Registers a settings activity for app details intents with a package URI, so the guide's
        // button has a page to start.
        packages.addIntentFilterForActivity(settings, details);

        ActivityScreenshot screen = Robolectric.buildActivity(ActivityScreenshot.class, new Intent()).setup().get();
        // The description dialog is shown through the fragment manager, whose commit runs on the
        // looper; idling makes its tag findable.
        ShadowLooper.idleMainLooper();
        // In this dialog the negative button is the one that goes on to the system request.
        press(screen, "permission description dialog", DialogInterface.BUTTON_NEGATIVE);
        ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(screen).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, asked.requestedPermissions[0]);

        // Robolectric only records permission requests, so the denial is delivered by calling the
        // callback with the recorded request code.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // Advancing the clock one second runs tasks posted with a delay. After that the screen has
        // finished and started the guide.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(screen.isFinishing());
        Intent guide = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityCustomDialog.class.getName(), guide.getComponent().getClassName());
        // The guide message starts with the denied text followed by a line beginning with a dash.
        assertTrue(guide.getStringExtra("message").startsWith(screen.getString(R.string.permission_denied) + "\n- "));

        ActivityCustomDialog dialog = Robolectric.buildActivity(ActivityCustomDialog.class, guide).setup().get();
        ShadowLooper.idleMainLooper();
        // The negative button of the guide dialog starts the app details page and closes the
        // guide.
        press(dialog, "lock screen guide dlg", DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Shadows.shadowOf(dialog).getNextStartedActivity().getAction());
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void guideWithoutASettingsPageClosesOnOk() {
        // Type 1 and a plain message are set by hand, and no details page is registered in this
        // test.
        Intent guide = new Intent(RuntimeEnvironment.getApplication(), ActivityCustomDialog.class)
                .putExtra("type", 1).putExtra("message", "Permission denied");
        ActivityCustomDialog dialog = Robolectric.buildActivity(ActivityCustomDialog.class, guide).setup().get();
        ShadowLooper.idleMainLooper();
        press(dialog, "lock screen guide dlg", DialogInterface.BUTTON_NEGATIVE);
        assertTrue(dialog.isFinishing());
    }
}
