/*
 * Drives the button item editor through Robolectric from both of its entry routes and checks what
 * it saves and reports back. The notification-slot tests start the button settings screen, tap a
 * shortcut cell, and build the editor from the intent that tap started. The menu-slot tests build
 * the editor straight from launch extras and collect the local broadcasts it sends. Saved items
 * are read back as JSON from the "ButtonActionSettings" preferences, under "Single" plus the place
 * number. The result intent is checked for the edited place.
 */
package com.obvania.buttonmaster.picker;

import android.net.Uri;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.item.ButtonItem;
import com.obvania.buttonmaster.ui.ActivityButtonItemEditor;
import com.obvania.buttonmaster.ui.ActivityButtonSettings;
import com.obvania.buttonmaster.ui.ActivityIconPicker;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowActivity;

import app.permission.JsonHelper;

/** The item editor, from a notification shortcut slot (places 20-23) and from a menu slot (place 16). */
@RunWith(RobolectricTestRunner.class)
public class ItemEditorTest {

    /** Background tasks (the lists of the screens) run at once, where they are started. */
    @Before
    public void runTasksInline() {
        // Swaps the paused AsyncTask executor for a direct call, so each task finishes on the
        // thread that starts it; this must happen before any activity is built so the screens'
        // lists are filled before the taps.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Opens the notification shortcut settings and taps the filled second slot (place 20). */
    static ActivityButtonItemEditor openFromNotificationSlot() {
        return openFromNotificationSlot(2);
    }

    /** Taps the filled notification slot 1-4 (places 23, 20, 21, 22). */
    static ActivityButtonItemEditor openFromNotificationSlot(int slot) {
        // The "type" extra of 2 makes the settings screen show the notification shortcut grid that
        // the next lines tap.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityButtonSettings.class).putExtra("type", 2);
        ActivityButtonSettings settings = Robolectric.buildActivity(ActivityButtonSettings.class, intent).setup().get();
        (slot == 2 ? settings.binding.shortcutGrid.shortcutLayout2 : settings.binding.shortcutGrid.shortcutLayout3).performClick();
        // The tap only records the started intent in the shadow, so the editor is built by hand
        // from that intent and idled before it is returned.
        ActivityButtonItemEditor editor = Robolectric.buildActivity(ActivityButtonItemEditor.class,
                Shadows.shadowOf(settings).getNextStartedActivity()).setup().get();
        ActionPickerTest.idle();
        return editor;
    }

    /**
     * Reads back the item saved for a place; for example, place 20 reads key "Single20". A missing
     * key yields the empty string, which is passed to the JSON helper as is.
     */
    static ButtonItem stored(int place) {
        String json = RuntimeEnvironment.getApplication().getSharedPreferences("ButtonActionSettings", 0).getString("Single" + place, "");
        return JsonHelper.getInstance().fromJson(json, ButtonItem.class);
    }

    @Test
    public void notificationSlotIconColourIsStored() {
        ActivityButtonItemEditor editor = openFromNotificationSlot();
        // The second notification slot maps to place 20, and this route shows no name field, so
        // nameInput stays null.
        assertEquals(20, editor.displayPlace);
        assertNull(editor.nameInput);
        // The list container tap is written to storage at once, which is why reading place 20 back
        // already shows the icon colour enabled.
        editor.binding.listContainer.performClick();
        assertTrue(stored(20).isIconColorEnabled());
        ((View) editor.binding.bottomPanel).performClick();
        ActionPickerTest.idle();
        assertNotNull(editor.getSupportFragmentManager().findFragmentByTag("ColorPickerDialog 2000"));
        editor.onColorSelected(2000, Color.RED);
        assertEquals(Color.RED, stored(20).getIconColor());
        // The editor sets RESULT_OK with the edited place in "displayPlace", so the calling screen
        // knows which slot changed.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(editor).getResultCode());
        assertEquals(20, Shadows.shadowOf(editor).getResultIntent().getIntExtra("displayPlace", 0));
    }

    @Test
    public void websiteSlotKeepsItsAddressUntilANewOneIsGiven() {
        // A website item is stored at place 21 before the editor opens, so the editor loads it;
        // the item's package name field holds the site address.
        ButtonItem site = ButtonItem.createButton(21, 2014, 31);
        site.setActName("News");
        site.setPackageName("example.com");
        RuntimeEnvironment.getApplication().getSharedPreferences("ButtonActionSettings", 0).edit()
                .putString("Single21", JsonHelper.getInstance().toJson(site)).commit();
        ActivityButtonItemEditor editor = openFromNotificationSlot(3);
        assertEquals("example.com", editor.urlInput.getText().toString());
        // Submitting an empty address through the field's end icon sets an error and leaves the
        // stored address as it was.
        editor.urlInput.setText("");
        editor.urlLayout.findViewById(com.google.android.material.R.id.text_input_end_icon).performClick();
        assertNotNull(editor.urlInput.getError());
        assertEquals("example.com", stored(21).getPackageName());
        // The stored value equals the typed text only after Uri.decode, so the address is kept
        // encoded: the typed "%25" has to be stored as "%2525" to decode back to "%25".
        editor.urlInput.setText("example.org/?q=5%25");
        editor.urlLayout.findViewById(com.google.android.material.R.id.text_input_end_icon).performClick();
        assertEquals("example.org/?q=5%25", Uri.decode(stored(21).getPackageName()));
        assertEquals(21, Shadows.shadowOf(editor).getResultIntent().getIntExtra("displayPlace", 0));
    }

    /** The item editor as the menu editor opens it for a menu slot (place 16). */
    static ActivityButtonItemEditor openForMenuSlot(List<Intent> updates) {
        // The receiver is registered before the editor is built, so every update broadcast it
        // sends lands in the caller's list; it stays registered for the rest of the test.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updates.add(intent);
            }
        }, new IntentFilter("com.obvania.buttonmaster.action.BUTTON_ITEM_UPDATED"));
        // Builds the intent the menu editor would send: the default item for place 16, plus the
        // menu id 7, page 1 and item 2, which the editor must echo back in its broadcast.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityButtonItemEditor.class)
                .putExtra("isFolder", false)
                .putExtra("defButtonItem", ButtonItem.createButton(16, 2, 8))
                .putExtra("menuId", 7L)
                .putExtra("fromMenuPageIndex", 1)
                .putExtra("fromMenuItemIndex", 2)
                .putExtra("themePrimaryColor", Color.WHITE)
                .putExtra("themePrimaryTextColor", Color.BLACK);
        ActivityButtonItemEditor editor = Robolectric.buildActivity(ActivityButtonItemEditor.class, intent).setup().get();
        ActionPickerTest.idle();
        return editor;
    }

    @Test
    public void menuSlotNameIsSentToTheMenu() {
        List<Intent> updates = new ArrayList<>();
        ActivityButtonItemEditor editor = openForMenuSlot(updates);
        // The name field starts with the default item's display name.
        assertEquals("Screenshot", editor.nameInput.getText().toString());
        editor.nameInput.setText("Snap");
        // Confirming through the end icon sends exactly one update broadcast carrying the renamed
        // item.
        editor.nameLayout.findViewById(com.google.android.material.R.id.text_input_end_icon).performClick();
        ActionPickerTest.idle();
        assertEquals(1, updates.size());
        Intent update = updates.get(0);
        assertEquals("Snap", ((ButtonItem) update.getParcelableExtra("buttonItem")).getDisplayName());
        // The broadcast echoes the menu position from the launch extras, but the item index, sent
        // in as "fromMenuItemIndex", comes back as "fromMenuPageItemIndex".
        assertEquals(7L, update.getLongExtra("fromMenuId", 0));
        assertEquals(1, update.getIntExtra("fromMenuPageIndex", 0));
        assertEquals(2, update.getIntExtra("fromMenuPageItemIndex", 0));
        assertEquals(16, Shadows.shadowOf(editor).getResultIntent().getIntExtra("displayPlace", 0));
    }

    @Test
    public void customIconComesFromTheIconPickerAndCanBeRemoved() {
        List<Intent> updates = new ArrayList<>();
        ActivityButtonItemEditor editor = openForMenuSlot(updates);
        ((View) editor.binding.topPanel).performClick();
        ShadowActivity.IntentForResult asked = Shadows.shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(1000, asked.requestCode);
        assertEquals(5, asked.intent.getIntExtra("category", 0));
        // The picker runs as its own activity from that request, and its result code and data are
        // handed back to the editor by hand, because the two activities are not linked in the
        // test.
        ActivityIconPicker picker = IconPickerTest.start(asked.intent);
        IconPickerTest.tapIcon(picker, 1, 48);
        Shadows.shadowOf(editor).receiveResult(asked.intent, Shadows.shadowOf(picker).getResultCode(), Shadows.shadowOf(picker).getResultIntent());
        ActionPickerTest.idle();
        // Picking built-in icon 48 sets it as the custom icon, shows the remove button, and sends
        // the change as the first update.
        assertEquals(48, editor.buttonItem.getCustomIcon().key);
        assertEquals(View.VISIBLE, editor.iconRemoveView.getVisibility());
        assertEquals(48, ((ButtonItem) updates.get(0).getParcelableExtra("buttonItem")).getCustomIcon().key);

        // Removing the icon clears it, hides the button and sends a second update with no custom
        // icon, so the list holds one broadcast per change.
        editor.iconRemoveView.performClick();
        ActionPickerTest.idle();
        assertNull(editor.buttonItem.getCustomIcon());
        assertEquals(View.GONE, editor.iconRemoveView.getVisibility());
        assertNull(((ButtonItem) updates.get(1).getParcelableExtra("buttonItem")).getCustomIcon());
    }
}
