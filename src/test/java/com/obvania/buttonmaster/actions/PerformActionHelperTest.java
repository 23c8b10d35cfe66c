/*
 * Robolectric tests that start ActivityPerformActionHelper the way widgets, shortcuts and services
 * do, then check the side effect each stored action leaves. The small static helpers here are
 * shared with the other test files in this package. They build the helper from an intent and drain
 * the main looper, follow the helper to a second helper it starts, find an AlertDialogFragment by
 * tag, click its list rows, and record local broadcasts. Most tests run a ButtonItem through
 * perform. They then either inspect a system service or shadow, or follow the next started
 * activity and work its dialog until the helper finishes.
 */
package com.obvania.buttonmaster.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.item.ButtonItem;
import com.obvania.buttonmaster.service.ServiceFloatingBall;
import com.obvania.buttonmaster.service.ServiceForegroundAction;
import com.obvania.buttonmaster.ui.ActivityFunctionPermissionRequester;
import com.obvania.buttonmaster.ui.ActivityMenu;
import com.obvania.buttonmaster.ui.ActivityPerformActionHelper;

import app.dialog.AlertDialogFragment;
import app.settings.AppSettings;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** ActivityPerformActionHelper: runs a stored action and hosts the dialogs of the actions. */
@RunWith(RobolectricTestRunner.class)
public class PerformActionHelperTest {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * setup() takes the activity through create, start and resume. Idling the main looper
     * afterwards lets any work the helper posted during startup run before the caller inspects it.
     */
    static ActivityPerformActionHelper start(Intent intent) {
        ActivityPerformActionHelper helper = Robolectric.buildActivity(ActivityPerformActionHelper.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return helper;
    }

    static ActivityPerformActionHelper perform(ButtonItem item) {
        // Every test goes through the same intent builder with the same fixed numbers and the
        // source title "Widget". extrasCarryAppAndFolderToTheAction reads that title back from the
        // menu intent.
        return start(ActivityPerformActionHelper.createActionIntent(2008, 10001L, app(), item, "Widget"));
    }

    /** The helper that an action started from the helper opens in its turn. */
    static ActivityPerformActionHelper next(Activity from) {
        // getNextStartedActivity removes the oldest unread start request from the shadow, so two
        // calls on the same activity return different intents. The assertion fails at once when
        // the action started something other than another helper.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(ActivityPerformActionHelper.class.getName(), intent.getComponent().getClassName());
        return start(intent);
    }

    /** Clicks row i of an AlertDialogFragment's list. */
    static void pick(AlertDialogFragment dialog, int i) {
        // performClick on a view built by getView fires only that view's own click listener. This
        // works only because the adapter sets a listener on each row; a ListView item-click
        // listener would not fire here.
        ListView list = dialog.customView.findViewById(R.id.vlList);
        list.getAdapter().getView(i, null, list).performClick();
        // Idling after the click lets a dialog opened by the row, or a finish, take effect.
        ShadowLooper.idleMainLooper();
    }

    static AlertDialogFragment dialog(Activity helper, String tag) {
        // The cast reaches the helper's support fragment manager. The tag doubles as the assertion
        // message, so a missing dialog is reported by name.
        AlertDialogFragment dialog = (AlertDialogFragment) ((ActivityPerformActionHelper) helper)
                .getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, dialog);
        return dialog;
    }

    /** Local broadcasts of the given action sent from now on. */
    static List<Intent> localBroadcasts(String action) {
        List<Intent> sent = new ArrayList<>();
        // The receiver stays registered on the application's LocalBroadcastManager for the rest of
        // the test. That manager delivers through the main looper, so the list fills only after
        // callers idle it.
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent);
            }
        }, new IntentFilter(action));
        return sent;
    }

    @Test
    public void widgetIntentPerformsTheStoredAction() {
        // Action 46 runs with no dialog: the ringer ends silent and the helper finishes itself.
        ActivityPerformActionHelper helper = perform(ButtonItem.createButton(3, 0, 46));
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertTrue(helper.isFinishing());
    }

    @Test
    public void extrasCarryAppAndFolderToTheAction() {
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.notes";
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = other.packageName;
        activity.name = "com.example.notes.Edit";
        other.activities = new ActivityInfo[]{activity};
        // The package manager shadow resolves the target only if a package declaring it is
        // installed. The test installs one with a single activity before running the app item.
        shadowOf(app().getPackageManager()).installPackage(other);
        ActivityPerformActionHelper helper = perform(ButtonItem.createAppItem("com.example.notes", 3, "com.example.notes.Edit"));
        // An app item makes the helper start exactly the named component of that package.
        Intent launched = shadowOf(helper).getNextStartedActivity();
        assertEquals("com.example.notes.Edit", launched.getComponent().getClassName());

        // A builder-made item with actionType 4 and argLong 10007. The menu intent must carry
        // argLong as id, the title given in perform as fromTitle, and -1 as x.
        ButtonItem.Builder folder = new ButtonItem.Builder(3);
        folder.actionType = 4;
        folder.argLong = 10007L;
        helper = perform(new ButtonItem(folder));
        Intent menu = shadowOf(helper).getNextStartedActivity();
        assertEquals(ActivityMenu.class.getName(), menu.getComponent().getClassName());
        assertEquals(10007L, menu.getLongExtra("id", 0));
        assertEquals("Widget", menu.getStringExtra("fromTitle"));
        assertEquals(-1, menu.getIntExtra("x", 0));
    }

    @Test
    public void grantedPermissionRunsTheActionAgain() {
        // Bluetooth off on API 33+: the helper asks for BLUETOOTH_CONNECT, then asks to enable it.
        ActivityPerformActionHelper helper = perform(ButtonItem.createButton(3, 0, 7));
        // Unlike the silent-ringer action, the helper stays open while it waits for the permission
        // answer.
        assertFalse(helper.isFinishing());
        assertEquals(Manifest.permission.BLUETOOTH_CONNECT, shadowOf(helper).getLastRequestedPermission().requestedPermissions[0]);
        // The grant goes on the application shadow first, so the helper's later permission check
        // sees it. The callback is then called directly with the helper's REQUEST_CODE and 0,
        // which is PERMISSION_GRANTED.
        shadowOf(app()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        helper.onRequestPermissionsResult(ActivityPerformActionHelper.REQUEST_CODE,
                new String[]{Manifest.permission.BLUETOOTH_CONNECT}, new int[]{0});
        // Running the action again now gets past the permission and starts Bluetooth's enable
        // request before finishing.
        Intent enable = shadowOf(helper).getNextStartedActivity();
        assertEquals("android.bluetooth.adapter.action.REQUEST_ENABLE", enable.getAction());
        assertTrue(helper.isFinishing());
    }

    @Test
    public void screenTimeoutListWritesThePickedTimeout() {
        // Starting at 30000 ms (30 seconds) makes row 1 the checked one. The seven rows run from
        // 15 seconds at row 0 to 30 minutes at row 6.
        Settings.System.putInt(app().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 30000);
        // Action 33 shows its list on a second helper started by the first, so next follows it
        // before the dialog is looked up.
        ActivityPerformActionHelper helper = next(perform(ButtonItem.createButton(3, 0, 33)));
        AlertDialogFragment list = dialog(helper, "screen timeout dlg");
        assertEquals(7, list.items.length);
        assertEquals("15 seconds", list.items[0].toString());
        assertEquals("30 minutes", list.items[6].toString());
        assertEquals(1, list.checkedItem);
        // Picking row 3 writes 120000 ms, two minutes, to the system setting and finishes the
        // helper.
        pick(list, 3);
        assertEquals(120000, Settings.System.getInt(app().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0));
        assertTrue(helper.isFinishing());
    }

    @Test
    public void hideMenuHidesTheButtonForThePickedTime() {
        // The receiver is registered before the action runs so the broadcast sent during it is
        // recorded.
        List<Intent> hides = localBroadcasts(ServiceFloatingBall.ACTION_HIDE_BUTTON_TEMP);
        ActivityPerformActionHelper helper = next(perform(ButtonItem.createButton(3, 0, 49)));
        // Row 1 of the first list does not act at once. It opens a second list of durations and
        // keeps the helper open.
        pick(dialog(helper, "hide fb btn dlg"), 1);
        assertFalse(helper.isFinishing());
        AlertDialogFragment durations = dialog(helper, "hide fb btn duration dlg");
        assertEquals("1 minute", durations.items[2].toString());
        // Row 2 is labelled "1 minute" and the broadcast carries 60 as duration, so the extra
        // counts seconds.
        pick(durations, 2);
        assertEquals(60L, hides.get(0).getLongExtra("duration", 0));
        assertTrue(helper.isFinishing());
    }

    @Test
    public void forceShowEnablesTheBallOnceOverlayIsGranted() {
        // With the ball turned off, action 48 first starts ActivityFunctionPermissionRequester.
        // Only after an OK result for that request is the ball setting turned on and the helper
        // finished.
        AppSettings.getInstance().setFloatingBallEnabled(false);
        ActivityPerformActionHelper helper = next(perform(ButtonItem.createButton(3, 0, 48)));
        Intent request = shadowOf(helper).getNextStartedActivity();
        assertEquals(ActivityFunctionPermissionRequester.class.getName(), request.getComponent().getClassName());
        // receiveResult matches the pending request by its intent, so the same request intent is
        // passed back; the data is a copy of it.
        shadowOf(helper).receiveResult(request, Activity.RESULT_OK, new Intent(request));
        assertTrue(AppSettings.getInstance().isFloatingBallEnabled());
        assertTrue(helper.isFinishing());
    }

    @Test
    public void serviceDialogsShowOnTheHelper() {
        // A service context asks for the volume dialog. The dialog shows on a helper started from
        // the application, so that start is read from the application shadow.
        ServiceForegroundAction service = Robolectric.setupService(ServiceForegroundAction.class);
        ButtonItem.showVolumeDialog(service, false);
        ActivityPerformActionHelper helper = start(shadowOf(app()).getNextStartedActivity());
        AlertDialogFragment volume = dialog(helper, "DialogFragmentVolumeControl");
        // Dismissing the volume dialog finishes its host helper once the looper has run.
        volume.dismiss();
        ShadowLooper.idleMainLooper();
        assertTrue(helper.isFinishing());

        ButtonItem.showBrightnessDialog(service, false);
        helper = start(shadowOf(app()).getNextStartedActivity());
        dialog(helper, "DialogFragmentScreenBrightness");
        // The brightness dialog, by contrast, leaves its helper open while it shows.
        assertFalse(helper.isFinishing());
    }

    @Test
    public void messageTellsWhichFeatureNeedsAccessibility() {
        // showMessage starts a helper from a plain context. The dialog text must name the feature
        // passed in.
        ActivityPerformActionHelper.showMessage(app(), "Lock screen");
        ActivityPerformActionHelper helper = start(shadowOf(app()).getNextStartedActivity());
        AlertDialogFragment message = dialog(helper, "message dlg");
        TextView text = message.getDialog().findViewById(android.R.id.message);
        assertTrue(text.getText().toString().contains("Lock screen"));
    }

    @Test
    public void lockScreenShortcutLocksThroughTheService() {
        // The manifest must route this action, scoped to the app's package, to the helper. Started
        // with it, the helper forwards the lock to ServiceForegroundAction and finishes.
        Intent shortcut = new Intent(ActivityPerformActionHelper.ACTION_LOCK_SCREEN).setPackage(app().getPackageName());
        assertEquals(ActivityPerformActionHelper.class.getName(),
                app().getPackageManager().resolveActivity(shortcut, 0).activityInfo.name);
        ActivityPerformActionHelper helper = start(shortcut.setClass(app(), ActivityPerformActionHelper.class));
        Intent lock = shadowOf(app()).getNextStartedService();
        assertEquals(ServiceForegroundAction.class.getName(), lock.getComponent().getClassName());
        assertEquals("com.obvania.buttonmaster.action.LOCK_SCREEN", lock.getAction());
        assertTrue(helper.isFinishing());
    }
}
