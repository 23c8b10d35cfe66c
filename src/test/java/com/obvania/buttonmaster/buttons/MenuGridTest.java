/*
 * Checks the button grid of the first page in the menu editor. The menu activity is built first,
 * and its close button starts the editor for result; the editor is then built from that intent.
 * The first page is seeded with eight buttons and one empty slot. Tapping a filled cell opens the
 * item editor with the cell's button, tapping the empty slot opens the action picker with its
 * position, and a cell's arrow icon empties that cell.
 */
package com.obvania.buttonmaster.buttons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.item.ButtonItem;
import com.obvania.buttonmaster.ui.ActivityButtonItemEditor;
import com.obvania.buttonmaster.ui.ActivityMenu;
import com.obvania.buttonmaster.ui.ActivityMenuEditor;
import com.obvania.buttonmaster.ui.ActivityPickerAction;

import app.adapter.ButtonPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/** The button grid of a menu page in the menu editor: seeded page, picker, item editor, delete. */
@RunWith(RobolectricTestRunner.class)
public class MenuGridTest {

    @Test
    public void editGridOpensThePickerOrTheEditorAndDeletes() {
        ActivityMenu menu = Robolectric.buildActivity(ActivityMenu.class,
                ActivityMenu.createIntent(RuntimeEnvironment.getApplication(), 2000, 1000L, "Menu")).setup().get();
        // Lets the menu finish its posted setup before its close button is used.
        ShadowLooper.idleMainLooper();
        menu.menu.closeButton.performClick();
        // The editor is built from the intent the menu started for result, so it gets the same
        // extras the menu passed.
        ActivityMenuEditor editor = Robolectric.buildActivity(ActivityMenuEditor.class, shadowOf(menu).getNextStartedActivityForResult().intent).setup().get();
        // The grid's child views exist only after the posted layout work runs; getChildAt would
        // return null before it.
        ShadowLooper.idleMainLooper();
        ButtonPage page = editor.pages.get(0);
        RecyclerView grid = page.recyclerView;
        // The first page is seeded with eight buttons, the screenshot first, and an empty slot.
        assertEquals(8, ((ButtonItem) page.buttonList.getItems().get(0)).getCustomId());

        // A filled cell opens the item editor with request code 3000 and passes its button as
        // "defButtonItem".
        grid.getChildAt(0).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(ActivityButtonItemEditor.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals(3000, edit.requestCode);
        assertEquals(8, ((ButtonItem) edit.intent.getParcelableExtra("defButtonItem")).getCustomId());

        // Child 8 is the empty slot after the eight seeded buttons; it opens the picker with
        // "position" 8 so the choice lands there.
        grid.getChildAt(8).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(ActivityPickerAction.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(8, pick.intent.getIntExtra("position", -1));

        // The arrow icon of cell 0 is tapped; the item at index 0 then holds an empty action.
        grid.getChildAt(0).findViewById(R.id.icon_cell_arrow).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(((ButtonItem) page.buttonList.getItems().get(0)).isEmptyAction());
    }
}
