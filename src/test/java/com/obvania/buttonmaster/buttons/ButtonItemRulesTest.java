/*
 * Robolectric tests of ButtonItem and the ButtonActionSettings store kept in the
 * "ButtonActionSettings" prefs. app() sets the shared app context before any button work.
 * website() builds one button with every stored field set, and assertSameButton compares those
 * fields one by one. The same checks therefore serve both a prefs round trip and a Parcel round
 * trip. Other tests cover per-slot defaults, JSON written under short keys, and how display names
 * and icons are resolved.
 */
package com.obvania.buttonmaster.buttons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Parcel;

import app.settings.ButtonActionSettings;

import com.obvania.base.icon.ButtonIcon;
import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.item.ButtonItem;

import app.notice.ButtonMasterUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The stored buttons (prefs "ButtonActionSettings") and the ButtonItem model they rest on. */
@RunWith(RobolectricTestRunner.class)
public class ButtonItemRulesTest {

    /**
     * Sets the ButtonMasterUtils app context; every test calls this before touching buttons.
     */
    static Context app() {
        ButtonMasterUtils.setAppContext(RuntimeEnvironment.getApplication());
        return RuntimeEnvironment.getApplication();
    }

    /** A website button with every stored field set. */
    static ButtonItem website() {
        // Mode 1, launch code 2001, custom id 31.
        ButtonItem item = ButtonItem.createButton(1, 2001, 31);
        item.setActName("Example");
        item.setPackageName("https://example.org");
        item.setCustomName("Mine");
        item.setIconColorEnabled(true);
        item.setIconColor(0xFF00FF00);
        item.setArgLong(5L);
        // Icon key 7, with scale and alpha also set so that a round trip that drops them fails the
        // comparison.
        ButtonIcon icon = new ButtonIcon(7, 0);
        icon.scale = 150f;
        icon.alpha = 90;
        item.setCustomIcon(icon);
        return item;
    }

    static void assertSameButton(ButtonItem expected, ButtonItem actual) {
        assertEquals(expected.getActionType(), actual.getActionType());
        assertEquals(expected.getCustomId(), actual.getCustomId());
        assertEquals(expected.getButtonDisplayPlace(), actual.getButtonDisplayPlace());
        assertEquals(expected.getId(), actual.getId());
        assertEquals(expected.getActName(), actual.getActName());
        assertEquals(expected.getPackageName(), actual.getPackageName());
        // Display names are compared, so a lost custom name fails here too.
        assertEquals(expected.getDisplayName(), actual.getDisplayName());
        assertEquals(expected.isIconColorEnabled(), actual.isIconColorEnabled());
        assertEquals(expected.getIconColor(), actual.getIconColor());
        assertEquals(expected.getArgLong(), actual.getArgLong());
        // Icons are compared only by key, scale and alpha; the resolved drawable is not part of
        // the check.
        assertEquals(expected.getCustomIcon().key, actual.getCustomIcon().key);
        assertEquals(expected.getCustomIcon().scale, actual.getCustomIcon().scale, 0f);
        assertEquals(expected.getCustomIcon().alpha, actual.getCustomIcon().alpha);
    }

    @Test
    public void storeGivesEachSlotItsDefaultUntilWritten() {
        // A fresh store with nothing written answers each slot with its default.
        ButtonActionSettings store = new ButtonActionSettings(app());
        // The notification slots 23/20/21 default to menu, screenshot and flashlight; 22 is empty.
        assertEquals(1, store.getSingle(23).getCustomId());
        assertEquals(8, store.getSingle(20).getCustomId());
        assertEquals(11, store.getSingle(21).getCustomId());
        assertTrue(store.getSingle(22).isEmptyAction());
        // The floating button: tap opens the menu, long press takes a screenshot, swipes do nothing.
        assertEquals(1, store.getSingle(1).getCustomId());
        assertEquals(8, store.getLong(1).getCustomId());
        assertTrue(store.getDouble(1).isEmptyAction());
        assertTrue(store.getSwipeUp(1).isEmptyAction());
        assertEquals(1, store.getAssistant().getCustomId());
        assertEquals(1, store.getShake().getCustomId());
        assertEquals(1, store.getQuickSettings().getCustomId());

        ButtonItem website = website();
        // Writing a slot replaces its default with the stored button, which is read back field by
        // field.
        store.putSingle(1, website);
        assertSameButton(website, store.getSingle(1));
        // A slot written empty reads back empty, not as its default.
        store.putSingle(21, ButtonItem.createEmptyItem(21, 2000));
        assertTrue(store.getSingle(21).isEmptyAction());
        // Writing null clears the slot, so the default flashlight, id 11, comes back.
        store.putSingle(21, null);
        assertEquals(11, store.getSingle(21).getCustomId());
    }

    @Test
    public void buttonsStoredUnderTheShortKeysStillLoad() {
        // commit writes synchronously, so the value is present when the store below reads it.
        app().getSharedPreferences("ButtonActionSettings", 0).edit()
                .putString("Shake", "{\"c\":2,\"e\":11,\"d\":13,\"g\":\"Light\",\"o\":{\"a\":1,\"b\":12,\"k\":80.0}}").commit();
        ButtonItem shake = new ButtonActionSettings(app()).getShake();
        assertEquals(11, shake.getCustomId());
        assertEquals("Light", shake.getDisplayName());
        assertEquals(12, shake.getCustomIcon().key);
        assertEquals(80f, shake.getCustomIcon().scale, 0f);
        // A built-in icon takes its picture from the icon table, whatever was stored.
        assertEquals(R.drawable.ic_builtin_12, shake.getCustomIcon().iconResId);
    }

    @Test
    public void parcelKeepsTheButtonAndItsIcon() {
        app();
        ButtonItem website = website();
        Parcel parcel = Parcel.obtain();
        website.writeToParcel(parcel, 0);
        // Rewinds the parcel to where writing began; without it createFromParcel would read past
        // the data.
        parcel.setDataPosition(0);
        ButtonItem copy = ButtonItem.CREATOR.createFromParcel(parcel);
        assertSameButton(website, copy);
        // The copy's icon has source type 1 and order -1, which website() never set, so these come
        // from the parcel or icon defaults.
        assertTrue(copy.getCustomIcon().sourceType == 1 && copy.getCustomIcon().order == -1);
        parcel.recycle();
    }

    @Test
    public void displayNameAndIcons() {
        Context app = app();
        ButtonItem torch = ButtonItem.createButton(3, 2008, 11);
        // With no custom name set, the display name is the default name.
        assertEquals(torch.getDefaultName(), torch.getDisplayName());
        torch.setCustomName("");
        // An empty custom name is kept as empty, not replaced by the default.
        assertEquals("", torch.getDisplayName());
        // A website shows its custom name in place of its title.
        assertEquals("Mine", website().getEffectiveActName());
        // An app button takes its label from the package manager, or "app not found".
        assertEquals(app.getApplicationInfo().loadLabel(app.getPackageManager()).toString(),
                ButtonItem.createAppItem(app.getPackageName(), 3, null).getDisplayName());
        assertEquals(app.getString(R.string.app_not_found), ButtonItem.createAppItem("no.such.app", 3, null).getDisplayName());
        // Without a stored icon, the first built-in one is used only when asked to reread.
        assertNull(torch.loadCustomIcon(false));
        assertEquals(1, torch.loadCustomIcon(true).key);
        assertTrue(torch.loadIcon2(false) != null);
        // loadIcon2 still returns an icon for a package that is not installed.
        assertFalse(ButtonItem.createAppItem("no.such.app", 3, null).loadIcon2(false) == null);
    }
}
