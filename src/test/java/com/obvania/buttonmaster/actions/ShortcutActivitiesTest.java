/*
 * Robolectric tests of the activities that answer the launcher's ACTION_CREATE_SHORTCUT, each
 * built from the shared CREATE intent and judged by its result. The custom one first starts
 * ActivityButtonSettings to pick a button and turns the returned ButtonItem into its result. The
 * flashlight and lock-screen ones finish at once. resolve asks the package manager which activity
 * an intent reaches, so the tests can check where a shortcut leads without reading the result
 * itself.
 */
package com.obvania.buttonmaster.actions;

import static com.obvania.buttonmaster.actions.PerformActionHelperTest.app;
import static com.obvania.buttonmaster.actions.PerformActionHelperTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.obvania.buttonmaster.item.ButtonItem;
import com.obvania.buttonmaster.ui.ActivityAddCustomShortcut;
import com.obvania.buttonmaster.ui.ActivityAddFlashlightShortcut;
import com.obvania.buttonmaster.ui.ActivityAddLockScreenShortcut;
import com.obvania.buttonmaster.ui.ActivityButtonSettings;
import com.obvania.buttonmaster.ui.ActivityFlashLight;
import com.obvania.buttonmaster.ui.ActivityPerformActionHelper;

import app.settings.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The launcher's CREATE_SHORTCUT activities and where their shortcuts lead. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutActivitiesTest {

    /**
     * The intent is shared and never changed, so every activity built from it sees the same plain
     * create-shortcut request.
     */
    static final Intent CREATE = new Intent(Intent.ACTION_CREATE_SHORTCUT);

    /** The activity that the launcher starts for a shortcut intent. */
    static String resolve(Intent shortcut) {
        // A null resolve result throws here, which fails the test when no manifest entry matches.
        return app().getPackageManager().resolveActivity(shortcut, 0).activityInfo.name;
    }

    @Test
    public void customShortcutRunsThePickedButton() {
        // The custom shortcut activity starts the button picker right after setup, passing type 3.
        ActivityAddCustomShortcut add = Robolectric.buildActivity(ActivityAddCustomShortcut.class, CREATE).setup().get();
        Intent pick = shadowOf(add).getNextStartedActivity();
        assertEquals(ActivityButtonSettings.class.getName(), pick.getComponent().getClassName());
        assertEquals(3, pick.getIntExtra("type", 0));
        // Returning a ButtonItem under the buttonItem extra ends the activity with RESULT_OK.
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("buttonItem", ButtonItem.createButton(3, 0, 46)));
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        // The legacy result shows what the launcher gets: the button's intent and its name.
        AppSettings.getInstance().store.putBoolean("AddHomeLegacyEnabled", true);
        add = Robolectric.buildActivity(ActivityAddCustomShortcut.class, CREATE).setup().get();
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("buttonItem", ButtonItem.createButton(3, 0, 46)));
        // The flag is turned off again right after the result, so later tests sharing the settings
        // store do not see it on.
        AppSettings.getInstance().store.putBoolean("AddHomeLegacyEnabled", false);
        Intent result = shadowOf(add).getResultIntent();
        // The shortcut is named after the button's display name, and its intent resolves to the
        // helper. Starting that intent runs action 46 and leaves the ringer silent.
        assertEquals(ButtonItem.createButton(3, 0, 46).getDisplayName(), result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent run = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(ActivityPerformActionHelper.class.getName(), resolve(run));
        start(run);
        assertEquals(AudioManager.RINGER_MODE_SILENT, ((AudioManager) app().getSystemService(Context.AUDIO_SERVICE)).getRingerMode());
    }

    @Test
    public void cancelledPickCancelsTheShortcut() {
        ActivityAddCustomShortcut add = Robolectric.buildActivity(ActivityAddCustomShortcut.class, CREATE).setup().get();
        // A cancelled pick with no data ends the activity with RESULT_CANCELED, so the launcher
        // gets no shortcut.
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(add).getResultCode());
    }

    @Test
    public void flashlightAndLockShortcutsLeadToTheirScreens() {
        // Neither activity asks for input; each finishes with RESULT_OK straight after setup.
        Activity add = Robolectric.buildActivity(ActivityAddFlashlightShortcut.class, CREATE).setup().get();
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        add = Robolectric.buildActivity(ActivityAddLockScreenShortcut.class, CREATE).setup().get();
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        ShadowLooper.idleMainLooper();
        // The intents the two shortcuts carry (the shortcut result itself is opaque on API 34+).
        String pkg = app().getPackageName();
        // These checks go through the manifest: each shortcut action, scoped to the app's package,
        // must reach its screen.
        assertEquals(ActivityFlashLight.class.getName(),
                resolve(new Intent("com.obvania.buttonmaster.action.OPEN_FLASHLIGHT").setPackage(pkg)));
        assertEquals(ActivityPerformActionHelper.class.getName(),
                resolve(new Intent("com.obvania.buttonmaster.action.LOCK_SCREEN").setPackage(pkg)));
    }
}
