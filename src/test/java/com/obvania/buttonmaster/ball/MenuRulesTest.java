package com.obvania.buttonmaster.ball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
import org.robolectric.RobolectricTestRunner;

/** The stored menus: page order of the quick menu and the padding of a page's buttons. */
@RunWith(RobolectricTestRunner.class)
public class MenuRulesTest {

    @Test
    public void fivePagesAreOrderedAroundPageOne() {
        new MenuSettings(1000L).store.setInt(5, "PageCount");
        ActivityMenu menu = MenuEditorTest.openMenu();
        ArrayList<Integer> order = new ArrayList<>();
        for (ButtonPage page : menu.menu.pageList) {
            order.add(page.pageNumber);
        }
        assertEquals("[5, 3, 1, 2, 4]", order.toString());
        assertEquals(2, menu.menu.pager.getCurrentItem());
    }

    @Test
    public void storedButtonsArePaddedToTheFullPage() {
        MenuSettings settings = new MenuSettings(1000L);
        ArrayList<ButtonItem> items = new ArrayList<>();
        items.add(ButtonItem.createButton(16, 0, 11));
        items.add(ButtonItem.createButton(16, 1, 13));
        ButtonListHolder holder = new ButtonListHolder();
        holder.setItems(items);
        settings.store.setString("MenuSet2", JsonHelper.getInstance().toJson(holder));
        MenuSet set = new MenuSet(settings.store, 2, 9, 3);
        assertEquals(50, set.getItems().size());
        assertEquals(13, set.getItem(1).getCustomId());
        assertTrue(set.getItem(2).isEmptyAction());
        assertTrue(set.getItem(49).isEmptyAction());
    }
}
