/*
 * Tests the lock-touch options activity, reached through the LOCK_TOUCH_SCREEN row of the actions
 * tab. Rows are switched with performClick on the row view or with tapRow through the list.
 * Results are read both from the LockTouchScreenSettingMgr store and from the row switches and
 * subtitles. The tests cover the rule that one unlock way always stays on, the countdown picker's
 * range and labels, plain switch rows, and two options that wait on something first: the
 * notification-panel lock on the accessibility service and incoming-call unlock on phone-state
 * permission.
 */
package com.obvania.buttonmaster.lock;

import static com.obvania.buttonmaster.lock.LockScreenSettingsTest.checked;
import static com.obvania.buttonmaster.lock.LockScreenSettingsTest.layout;
import static com.obvania.buttonmaster.lock.LockScreenSettingsTest.pressOk;
import static com.obvania.buttonmaster.lock.LockScreenSettingsTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.slider.Slider;
import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.ui.ActivityLockTouchScreenSettings;

import app.dialog.NumberPickerDialog;
import app.permission.PrefsStore;
import app.settings.LockTouchScreenSettingMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The lock-touch options, opened from the LOCK_TOUCH_SCREEN row of the main page's actions tab. */
@RunWith(RobolectricTestRunner.class)
public class LockTouchScreenSettingsTest {

    static ActivityController<ActivityLockTouchScreenSettings> open() {
        Intent intent = LockScreenSettingsTest.openFromActionsTab("LOCK_TOUCH_SCREEN");
        assertEquals(ActivityLockTouchScreenSettings.class.getName(), intent.getComponent().getClassName());
        ActivityController<ActivityLockTouchScreenSettings> controller =
                Robolectric.buildActivity(ActivityLockTouchScreenSettings.class, intent).setup();
        // The list is laid out before returning so rows can be found by tag.
        layout(controller.get().listView);
        return controller;
    }

    static PrefsStore store() {
        return LockTouchScreenSettingMgr.getInstance().store;
    }

    static void click(ListView list, String tag) {
        // Unlike tapRow, this clicks the row view itself rather than going through the list's item
        // click.
        list.findViewWithTag(tag).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void oneUnlockWayAlwaysStaysOn() {
        ListView list = open().get().listView;
        assertTrue(checked(list.findViewWithTag("LIST_ITEM_UNLOCK_FLOATING_BUTTON")));
        assertFalse(checked(list.findViewWithTag("LIST_ITEM_UNLOCK_DOUBLE_TAP")));

        // Turning the floating button off turns double tap on, and turning double tap off turns
        // the button back on. Both unlock ways are never off together.
        click(list, "LIST_ITEM_UNLOCK_FLOATING_BUTTON");
        assertFalse(store().getBoolean("UnLockFloatingBtn", true));
        assertTrue(store().getBoolean("UnLockDoubleTap", false));
        assertTrue(checked(list.findViewWithTag("LIST_ITEM_UNLOCK_DOUBLE_TAP")));

        click(list, "LIST_ITEM_UNLOCK_DOUBLE_TAP");
        assertFalse(store().getBoolean("UnLockDoubleTap", true));
        assertTrue(store().getBoolean("UnLockFloatingBtn", false));
        assertTrue(checked(list.findViewWithTag("LIST_ITEM_UNLOCK_FLOATING_BUTTON")));
    }

    @Test
    public void countdownPickerStoresTheChosenSeconds() {
        ActivityLockTouchScreenSettings screen = open().get();
        tapRow(screen.listView, "COUNTDOWN");
        NumberPickerDialog picker = (NumberPickerDialog) screen.getSupportFragmentManager()
                .findFragmentByTag("DialogFragmentCountdownSettings");
        Slider slider = picker.contentView.findViewById(R.id.slider);
        // The picker opens at 5 seconds, the default the store read below falls back to.
        assertEquals(5f, slider.getValue(), 0f);

        slider.setValue(2f);
        // The value is kept only on OK. The row subtitle is then updated to the plural seconds
        // text for 2.
        pressOk(picker);
        ShadowLooper.idleMainLooper();
        assertEquals(2, store().getInt("CountdownDuration", 5));
        assertEquals(screen.getResources().getQuantityString(R.plurals.text_seconds, 2, 2),
                ((TextView) screen.listView.findViewWithTag("COUNTDOWN").findViewById(R.id.text_subtitle)).getText().toString());
    }

    @Test
    public void countdownPickerKeepsToZeroToFiveSeconds() {
        // The arguments are value first, then key. A stored 8 is above the picker's range.
        store().putInt(8, "CountdownDuration");
        ActivityLockTouchScreenSettings screen = open().get();
        tapRow(screen.listView, "COUNTDOWN");
        NumberPickerDialog picker = (NumberPickerDialog) screen.getSupportFragmentManager()
                .findFragmentByTag("DialogFragmentCountdownSettings");
        Slider slider = picker.contentView.findViewById(R.id.slider);
        assertEquals(5f, slider.getValue(), 0f);
        // The out-of-range 8 shows as 5 on both the slider and the picker's own countdown field.
        assertEquals(5, picker.countdown);

        slider.setValue(0f);
        // At 0 the dialog label switches to the never text, and after OK the row shows the
        // no-countdown text.
        assertEquals(screen.getString(R.string.toggleEndlessAutoClickerNever), picker.countdownLabel.getText().toString());
        pressOk(picker);
        ShadowLooper.idleMainLooper();
        assertEquals(0, store().getInt("CountdownDuration", 5));
        assertEquals(screen.getString(R.string.text_no_countdown),
                ((TextView) screen.listView.findViewWithTag("COUNTDOWN").findViewById(R.id.text_subtitle)).getText().toString());
    }

    @Test
    public void switchRowsStoreTheirOptions() {
        ActivityController<ActivityLockTouchScreenSettings> controller = open();
        ListView list = controller.get().listView;
        // Each click flips one option. The asserts show that result and keep-screen-on started on
        // and the video-playback fix started off.
        click(list, "RESULT");
        click(list, "KEEP_SCREEN_ON");
        click(list, "VIDEO_PLAYBACK_STOP");
        assertFalse(store().getBoolean("ShowResult", true));
        assertFalse(store().getBoolean("KeepScreenOn", true));
        assertTrue(store().getBoolean("FixVideoPlaybackStop", false));
        assertTrue(checked(list.findViewWithTag("VIDEO_PLAYBACK_STOP")));

        // Locking the notification panel needs the accessibility service: it is switched on
        // when the user comes back with the service enabled.
        click(list, "SYS_NOTIFICATION");
        // The click alone leaves the option off. It is switched on at the next resume, once the
        // service shows up in the enabled list.
        assertFalse(store().getBoolean("LockNotificationPanel", false));
        Settings.Secure.putString(controller.get().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                controller.get().getPackageName() + "/com.obvania.buttonmaster.service.ServiceAppAccessibility");
        controller.pause().resume();
        assertTrue(store().getBoolean("LockNotificationPanel", false));
        assertTrue(checked(list.findViewWithTag("SYS_NOTIFICATION")));
    }

    @Test
    public void incomingCallAsksForThePhoneStateFirst() {
        ActivityLockTouchScreenSettings screen = open().get();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        click(screen.listView, "AUTO_UNLOCK_INCOMING_CALL");
        // With phone-state access denied, the option stays off and the activity is marked as
        // waiting for the permission answer.
        assertFalse(store().getBoolean("IncomingCall", false));
        assertTrue(screen.waitingPhonePermission);

        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The grant is fed in with request code 1. The option is switched on from that callback.
        screen.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(store().getBoolean("IncomingCall", false));
        assertTrue(checked(screen.listView.findViewWithTag("AUTO_UNLOCK_INCOMING_CALL")));
    }
}
