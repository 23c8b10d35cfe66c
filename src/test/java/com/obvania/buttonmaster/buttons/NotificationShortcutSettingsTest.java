/*
 * Tests the notification shortcut mode of the settings screen, opened from the
 * NOTIFICATION_SHORTCUT row. Every test starts with notification posting allowed and the header
 * switch on. The switch posts or cancels the app's notification and shows or hides the slot grid.
 * Each slot maps to a display place in ButtonActionSettings. An empty slot goes to the action
 * picker, a filled slot goes to the item editor, and a remove icon empties a slot. Assertions read
 * the stored items back through a new ButtonActionSettings each time, so they see what was saved.
 */
package com.obvania.buttonmaster.buttons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;

import com.obvania.buttonmaster.item.ButtonItem;
import com.obvania.buttonmaster.ui.ActivityButtonItemEditor;
import com.obvania.buttonmaster.ui.ActivityButtonSettings;
import com.obvania.buttonmaster.ui.ActivityPickerAction;

import app.settings.ButtonActionSettings;
import app.settings.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Mode 2, the notification shortcuts, opened from its row on the main page. */
@RunWith(RobolectricTestRunner.class)
public class NotificationShortcutSettingsTest extends ButtonScreens {

    ActivityButtonSettings screen;

    @Before
    public void openWithTheNotificationOn() {
        // Notification posting needs this runtime permission; without it the row could be diverted
        // to a permission step.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS");
        screen = open("NOTIFICATION_SHORTCUT");
        // The switch starts off; this click turns the notification on.
        screen.binding.functionHeader.enableSwitch.performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void enableSwitchPostsTheShortcutNotification() {
        assertTrue(AppSettings.getInstance().isNotificationEnabled());
        assertEquals(View.VISIBLE, screen.binding.shortcutGridLayout.getVisibility());
        NotificationManager manager = (NotificationManager) screen.getSystemService(NotificationManager.class);
        // Turning it on posts exactly one notification.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());

        screen.binding.functionHeader.enableSwitch.performClick();
        assertFalse(AppSettings.getInstance().isNotificationEnabled());
        // Turning it off cancels that notification and hides the grid.
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
        assertEquals(View.GONE, screen.binding.shortcutGridLayout.getVisibility());
    }

    @Test
    public void slotsAddRemoveAndEdit() {
        // The fourth slot starts empty: a tap opens the picker, whose choice fills it.
        screen.binding.shortcutGrid.shortcutLayout4.performClick();
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(ActivityPickerAction.class.getName(), picker.getComponent().getClassName());
        // An empty slot starts the picker with launchFromType 2015.
        assertEquals(2015, picker.getIntExtra("launchFromType", -1));
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("buttonItem", ButtonItem.createButton(22, 2015, 11)).putExtra("launchFromType", 2015));
        ShadowLooper.idleMainLooper();
        // The fourth slot is stored at display place 22, so the picked item with custom id 11 is
        // read back from there.
        assertEquals(11, new ButtonActionSettings(screen).getSingle(22).getCustomId());
        // A filled slot shows its remove icon.
        assertEquals(View.VISIBLE, screen.binding.shortcutGrid.removeIcon4.getVisibility());

        // Remove empties the first slot.
        screen.binding.shortcutGrid.removeIcon1.performClick();
        ShadowLooper.idleMainLooper();
        // The first slot is display place 23; after removal it holds an empty action.
        assertTrue(new ButtonActionSettings(screen).getSingle(23).isEmptyAction());
        // An empty slot's remove icon is INVISIBLE, not GONE, so the slot keeps its layout size.
        assertEquals(View.INVISIBLE, screen.binding.shortcutGrid.removeIcon1.getVisibility());

        // A filled slot opens the item editor for its place.
        screen.binding.shortcutGrid.shortcutLayout2.performClick();
        Intent editor = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(ActivityButtonItemEditor.class.getName(), editor.getComponent().getClassName());
        // The second slot is already filled and is display place 20; the editor gets that place
        // and the item stored there.
        assertEquals(20, editor.getIntExtra("displayPlace", -1));
        assertEquals(new ButtonActionSettings(screen).getSingle(20).getCustomId(), ((ButtonItem) editor.getParcelableExtra("defButtonItem")).getCustomId());
    }
}
