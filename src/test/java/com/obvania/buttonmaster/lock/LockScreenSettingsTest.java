/*
 * Tests the lock-screen options activity and holds the helpers the other lock tests share.
 * openFromActionsTab clicks a row of the main page's actions tab and hands back the intent it
 * started. open() then builds the options activity from that intent and lays out its list so rows
 * exist as views. layout, tapRow, pressOk, checked and writeSettings let tests lay out lists,
 * click rows, confirm dialogs, read switches and set the write-settings app-op. The tests cover
 * toggling rows, the fingerprint path through the permission requester, and an option that turns
 * on only once the accessibility service is enabled.
 */
package com.obvania.buttonmaster.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.obvania.buttonmaster.AppStartTest;
import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.ui.ActivityFakeScreenOffSettings;
import com.obvania.buttonmaster.ui.ActivityFunctionPermissionRequester;
import com.obvania.buttonmaster.ui.ActivityLockScreenSettings;

import app.dialog.VibrateSettingsFragment;
import app.settings.LockScreenSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/** The lock-screen options, opened from the LOCK_SCREEN row of the main page's actions tab. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenSettingsTest {

    /** Clicks the row of the actions tab with this key and returns the intent it starts. */
    static Intent openFromActionsTab(String key) {
        // Shows the actions tab through another test's helper and lays out its recycler view so
        // rows with tags can be found and clicked.
        RecyclerView list = AppStartTest.showTab(R.id.page_buttonactions).requireView().findViewById(R.id.listView);
        layout(list);
        list.findViewWithTag(key).performClick();
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Clearing the recorded starts means later getNextStartedActivity calls only see what the
        // calling test triggers.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return started;
    }

    static void layout(View view) {
        // Exact 1080x4000 specs make the list tall enough that every row is attached as a child.
        // Idling runs any work posted during layout.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
        ShadowLooper.idleMainLooper();
    }

    /** Clicks a list row the way a tap on it does: through the list's item click. */
    static void tapRow(ListView list, String tag) {
        View row = list.findViewWithTag(tag);
        // The position comes from the list itself, so the item click listener receives the same
        // position a real tap would give.
        list.performItemClick(row, list.getPositionForView(row), 0);
        ShadowLooper.idleMainLooper();
    }

    /** Presses the dialog's OK button. */
    static void pressOk(DialogFragment dialog) {
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    static boolean checked(View row) {
        // A row's on/off state is read from the switch inside it, not from the settings store.
        return ((android.widget.CompoundButton) row.findViewById(R.id.listitem_switch_button)).isChecked();
    }

    static void writeSettings(int mode) {
        // Sets the write-settings app-op for this app's uid and package. MODE_ERRORED and
        // MODE_ALLOWED switch between the denied and granted paths.
        Shadows.shadowOf((AppOpsManager) RuntimeEnvironment.getApplication().getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), RuntimeEnvironment.getApplication().getPackageName(), mode);
    }

    static ActivityController<ActivityLockScreenSettings> open() {
        Intent intent = openFromActionsTab("LOCK_SCREEN");
        // Fails early if the LOCK_SCREEN row starts a different activity than the one built here.
        assertEquals(ActivityLockScreenSettings.class.getName(), intent.getComponent().getClassName());
        ActivityController<ActivityLockScreenSettings> controller = Robolectric.buildActivity(ActivityLockScreenSettings.class, intent).setup();
        // The settings list is laid out before returning, so callers can look rows up by tag
        // straight away.
        layout(controller.get().settingsList);
        return controller;
    }

    @Test
    public void rowsSwitchVibrationAndSoundAndTheCoverOpensTheVibrationDialog() {
        ActivityLockScreenSettings screen = open().get();
        ListView list = screen.settingsList;
        assertEquals(4, list.getChildCount());
        // Vibration starts switched on and sound starts off, as the store defaults below confirm
        // after one tap each.
        assertTrue(checked(list.findViewWithTag("VIBRATE")));

        tapRow(list, "VIBRATE");
        tapRow(list, "SOUND_EFFECT");
        assertFalse(LockScreenSettings.getInstance().store.getBoolean("VibrateEnabled", true));
        assertTrue(LockScreenSettings.getInstance().store.getBoolean("SoundEffectEnabled", false));
        assertFalse(checked(list.findViewWithTag("VIBRATE")));
        assertTrue(checked(list.findViewWithTag("SOUND_EFFECT")));

        // Vibration is switched back on before the cover click that is expected to open its
        // dialog.
        tapRow(list, "VIBRATE");
        list.findViewWithTag("VIBRATE").findViewById(R.id.listitem_checkbox_cover).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(screen.getSupportFragmentManager().findFragmentByTag("DialogFragmentVibrateSettings")
                instanceof VibrateSettingsFragment);
    }

    @Test
    public void fingerprintAsksForWriteSettingsThenTheCoverOpensFakeScreenOffOptions() {
        ActivityLockScreenSettings screen = open().get();
        ShadowActivity shadow = Shadows.shadowOf(screen);
        // With write settings denied, tapping the fingerprint row starts the permission requester
        // for a result and leaves the option off.
        writeSettings(AppOpsManager.MODE_ERRORED);
        tapRow(screen.settingsList, "FINGERPRINT");
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertEquals(ActivityFunctionPermissionRequester.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(5, request.intent.getIntExtra("function", 0));
        assertFalse(LockScreenSettings.getInstance().isFingerprintSupportEnabled());

        // The permission screen comes back granted: the option is switched on.
        writeSettings(AppOpsManager.MODE_ALLOWED);
        // The requester's result carries request code 10000 in its extras. With the mode now
        // allowed, receiving it switches the option on.
        shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("requestCode", 10000));
        ShadowLooper.idleMainLooper();
        assertTrue(LockScreenSettings.getInstance().isFingerprintSupportEnabled());

        View cover = screen.settingsList.findViewWithTag("FINGERPRINT").findViewById(R.id.listitem_checkbox_cover);
        // The cover is visible once the option is on. Its click then opens the fake screen-off
        // options instead of toggling the row.
        assertEquals(View.VISIBLE, cover.getVisibility());
        cover.performClick();
        assertEquals(ActivityFakeScreenOffSettings.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void returnHomeLockWaitsForTheAccessibilityService() {
        ActivityController<ActivityLockScreenSettings> controller = open();
        ActivityLockScreenSettings screen = controller.get();
        tapRow(screen.settingsList, "RETURN_HOME_LOCK");
        // Without the accessibility service, the tap starts some activity but leaves the option
        // off.
        assertNotNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(LockScreenSettings.getInstance().store.getBoolean("ReturnHomeLockEnabled", false));

        Settings.Secure.putString(screen.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                screen.getPackageName() + "/com.obvania.buttonmaster.service.ServiceAppAccessibility");
        // The enabled service is only noticed on resume. Running delayed UI tasks lets that check
        // finish, switch the option on, and show the warning dialog.
        controller.pause().resume();
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        assertTrue(LockScreenSettings.getInstance().store.getBoolean("ReturnHomeLockEnabled", false));
        assertTrue(checked(screen.settingsList.findViewWithTag("RETURN_HOME_LOCK")));
        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag("warning return home lock dialog"));
    }
}
