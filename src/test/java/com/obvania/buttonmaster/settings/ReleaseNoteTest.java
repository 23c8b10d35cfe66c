/*
 * Builds ActivityReleaseNote two ways. Built plainly, its button reads OK and only closes it.
 * Built from the intent the main page starts after an app update, its button asks for a rating and
 * starts the store service. The update path is prepared by storing a previous version and sending
 * the package-replaced broadcast before the main page launches.
 */
package com.obvania.buttonmaster.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.obvania.buttonmaster.AppStartTest;
import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.ui.ActivityMainPage;
import com.obvania.buttonmaster.ui.ActivityReleaseNote;

import app.settings.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** The release note: from the version row, and in rating mode after an update. */
@RunWith(RobolectricTestRunner.class)
public class ReleaseNoteTest {

    @Test
    public void showsTheVersionAndClosesOnOk() {
        ActivityReleaseNote note = Robolectric.buildActivity(ActivityReleaseNote.class).setup().get();
        // The version text joins versionName 1.4 and versionCode 25 as "v1.4 (25)".
        assertEquals("v1.4 (25)", note.binding.versionText.getText().toString());
        assertEquals(note.getString(R.string.action_ok), note.binding.actionButton.getText().toString());
        note.binding.actionButton.performClick();
        assertTrue(note.isFinishing());
        // The plain close starts no activity.
        assertEquals(null, Shadows.shadowOf(note).getNextStartedActivity());
    }

    @Test
    public void afterAnUpdateTheMainPageAsksForARating() {
        // Stores a previous version older than the running 1.4 under the key PreviousAppVersion.
        AppSettings.getInstance().store.putString("PreviousAppVersion", "1.3");
        // The broadcast is limited to the app's own package, as the system sends
        // MY_PACKAGE_REPLACED. Idling delivers it before the main page is launched.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()));
        ShadowLooper.idleMainLooper();
        ActivityMainPage page = AppStartTest.launch();
        // The release note is the first activity the main page starts on this launch.
        Intent rating = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(ActivityReleaseNote.class.getName(), rating.getComponent().getClassName());

        ActivityReleaseNote note = Robolectric.buildActivity(ActivityReleaseNote.class, rating).setup().get();
        assertEquals(note.getString(R.string.label_rate_now), note.binding.actionButton.getText().toString());
        note.binding.actionButton.performClick();
        // Rating goes through the same store service action as the rate row of the settings page.
        assertEquals("com.obvania.buttonmaster.action.LAUNCH_PLAY_STORE",
                Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());
        assertTrue(note.isFinishing());
    }
}
