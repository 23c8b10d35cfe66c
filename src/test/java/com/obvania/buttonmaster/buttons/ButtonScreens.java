/*
 * Test helpers that walk from the main page's first tab to the button settings screen and work its
 * dialogs under Robolectric. open launches the main page, clicks a row by its key, builds the
 * settings activity from the intent that click started, and keeps all three in static fields.
 * Subclass tests then read those fields, for example to pause and resume the screen or to hand its
 * result back to the main page. The grant and offer helpers change system state and must run
 * before open or before the click they affect. Dialog helpers idle the main looper first, so
 * pending fragment transactions have run.
 */
package com.obvania.buttonmaster.buttons;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.obvania.buttonmaster.AppStartTest;
import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.ui.ActivityButtonSettings;
import com.obvania.buttonmaster.ui.ActivityMainPage;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

/** The way to the button settings screen, from the main page's first tab, and its dialogs. */
public abstract class ButtonScreens {

    /** Clicks the row with the given key on the first tab and returns what it started. */
    static Intent clickRow(ActivityMainPage page, String key) {
        // The row is found by tag, so each row view must carry its key string as its tag; an
        // unknown key makes findViewWithTag return null and the click throws.
        RecyclerView list = AppStartTest.shownPage(page).requireView().findViewById(R.id.listView);
        list.findViewWithTag(key).performClick();
        // Runs the work the click posted, so the started intent is recorded before it is read.
        ShadowLooper.idleMainLooper();
        // Robolectric removes the intent it returns from its queue, so a second call sees the next
        // start, or null if nothing else was started.
        return shadowOf(page).getNextStartedActivity();
    }

    /** The main page and the screen last opened from it, with the intent that opened it. */
    static ActivityMainPage page;
    /**
     * The controller and intent of the latest open call; each call overwrites them, and they
     * belong to whichever test ran open last.
     */
    static ActivityController<ActivityButtonSettings> shown;
    static Intent started;

    /** Opens the button settings screen from the first tab's row with the given key. */
    static ActivityButtonSettings open(String key) {
        page = AppStartTest.launch();
        started = clickRow(page, key);
        // setup takes the activity through create, start, post-create, resume and visible, so its
        // views are bound when it returns.
        shown = Robolectric.buildActivity(ActivityButtonSettings.class, started).setup();
        ShadowLooper.idleMainLooper();
        return shown.get();
    }

    /** The overlay and notification-listener access the floating button and shake rows ask for. */
    static void grantOverlayAndListener() {
        // Makes the overlay-permission check report true for the whole test run.
        ShadowSettings.setCanDrawOverlays(true);
        // The secure setting holds a list of enabled listener components; this value names one
        // component in the app's package.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                "enabled_notification_listeners", "com.obvania.buttonmaster/x.Listener");
    }

    /** The assist row is listed where the system's assist settings can be opened. */
    static void offerAssistSettings() {
        ComponentName voice = new ComponentName("com.android.settings", "Voice");
        IntentFilter voiceSettings = new IntentFilter(Settings.ACTION_VOICE_INPUT_SETTINGS);
        // Implicit activity resolution only matches filters that carry the default category, so
        // without it the action would still not resolve.
        voiceSettings.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(voice);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(voice, voiceSettings);
    }

    /** The dialog of the fragment shown under the tag. */
    static AlertDialog dialog(ActivityButtonSettings screen, String tag) {
        // Showing a dialog fragment commits a transaction that runs later, so the looper is idled
        // before the lookup.
        ShadowLooper.idleMainLooper();
        // A tag with no fragment gives null here and the next line throws a NullPointerException.
        DialogFragment fragment = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
        return (AlertDialog) fragment.getDialog();
    }

    /**
     * Clicks the dialog button given by a DialogInterface constant, such as BUTTON_POSITIVE, then
     * idles so work posted by its listener finishes before the caller checks stored values.
     */
    static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }
}
