/*
 * Robolectric tests of how the quick menu lays out stored pages and buttons, reusing
 * MenuEditorTest.openMenu for menu 1000. Each test first writes the raw store: the page count, or
 * a serialised ButtonListHolder under "MenuSet" plus the page number. It then opens the menu or
 * builds a MenuSet, so the writes must come before openMenu. The checks cover pager order, a
 * rebuild on the UI-update broadcast, padding of a short stored page, and a folder button opening
 * a nested menu.
 */
package com.obvania.buttonmaster.ball;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obvania.buttonmaster.item.ButtonItem;
import com.obvania.buttonmaster.ui.ActivityMenu;

import java.util.ArrayList;

import app.adapter.ButtonPage;
import app.permission.JsonHelper;
import app.settings.MenuSet;
import app.settings.MenuSettings;
import shortcut.ButtonListHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The quick menu's rules: its page order, folders, and the padding of a stored page. */
@RunWith(RobolectricTestRunner.class)
public class MenuRulesTest {

    @Test
    public void fivePagesAreOrderedAroundPageOne() {
        // Written before openMenu, because the page count is read when the menu is built.
        new MenuSettings(1000L).store.setInt(5, "PageCount");
        ActivityMenu menu = MenuEditorTest.openMenu();
        ArrayList<Integer> order = new ArrayList<>();
        for (ButtonPage page : menu.menu.pageList) {
            order.add(page.pageNumber);
        }
        // Odd pages sit left of page 1 and even pages to its right, each growing outward, so 5
        // pages give 5, 3, 1, 2, 4.
        assertEquals("[5, 3, 1, 2, 4]", order.toString());
        // Index 2 of that list is page 1, so the pager starts on page 1 in the middle.
        assertEquals(2, menu.menu.pager.getCurrentItem());
    }

    @Test
    public void aUiUpdateRebuildsTheSinglePageInPlace() {
        ActivityMenu menu = MenuEditorTest.openMenu();
        // The broadcast comes while the menu activity is not in front; the comment below shows the
        // update is applied on show.
        LocalBroadcastManager.getInstance(menu).sendBroadcast(new Intent("com.obvania.buttonmaster.MenuBuilder.action.MENU_UI_UPDATED"));
        ShadowLooper.idleMainLooper();
        menu.menu.show(); // applies the update that came in while the menu was not in front
        // Exactly one child remains after the rebuild: the page is replaced in place, not added
        // next to the old one.
        assertEquals(1, menu.menu.itemContainer.getChildCount());
    }

    @Test
    public void storedButtonsArePaddedToTheFullPage() {
        MenuSettings settings = new MenuSettings(1000L);
        ArrayList<ButtonItem> items = new ArrayList<>();
        // Two buttons of mode 16 at places 0 and 1, with custom ids 11 and 13.
        items.add(ButtonItem.createButton(16, 0, 11));
        items.add(ButtonItem.createButton(16, 1, 13));
        ButtonListHolder holder = new ButtonListHolder();
        holder.setItems(items);
        settings.store.setString("MenuSet2", JsonHelper.getInstance().toJson(holder));
        MenuSet set = new MenuSet(settings.store, 2, 9, 3);
        // Only two buttons were stored, yet the set holds 50 entries, so loading pads the page.
        assertEquals(50, set.getItems().size());
        assertEquals(13, set.getItem(1).getCustomId());
        // Index 2 and the last index, 49, are empty-action fillers, while the stored buttons keep
        // their slots.
        assertTrue(set.getItem(2).isEmptyAction());
        assertTrue(set.getItem(49).isEmptyAction());
    }

    @Test
    public void folderButtonOpensItsOwnMenuOverTheMenu() {
        MenuSettings settings = new MenuSettings(1000L);
        ButtonItem.Builder folder = new ButtonItem.Builder(17);
        folder.setPositionAndId(0);
        // The nested menu asserted below has menuId 4242, taken from this folder button's argLong.
        folder.actionType = 4;
        folder.argLong = 4242L;
        ArrayList<ButtonItem> items = new ArrayList<>();
        items.add(new ButtonItem(folder));
        ButtonListHolder holder = new ButtonListHolder();
        holder.setItems(items);
        settings.store.setString("MenuSet1", JsonHelper.getInstance().toJson(holder));
        // Set before openMenu together with MenuSet1, so the menu opens with that stored first
        // page.
        settings.store.setBoolean("FirstLaunch", false);
        ActivityMenu menu = MenuEditorTest.openMenu();
        RecyclerView grid = menu.menu.pageList.get(0).recyclerView;
        // The grid is measured and laid out by hand, as in the editor test, so position 0 has a
        // view holder to click.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 1000, 1000);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        // A folder tap keeps this menu running underneath instead of marking it to finish.
        assertFalse(menu.shouldFinish);
        Intent opened = shadowOf(menu).getNextStartedActivity();
        ActivityMenu folderMenu = Robolectric.buildActivity(ActivityMenu.class, opened).setup().get();
        // The nested menu opens full-screen and loads menu 4242, the folder's argLong.
        assertTrue(folderMenu.menu.isFullscreen);
        assertEquals(4242L, folderMenu.menu.menuId);
    }
}
