/*
 * Click handler for the menu editor that mirrors MenuPageDecrementListener. 0 adds a page, 1 adds
 * one item per page, 2 resets opacity to 100, and any other value forwards to the style handler.
 * Count changes rebuild the editor, store the new count in MenuSettings and schedule a save.
 */
package app.action;

import android.view.View;

import com.obvania.buttonmaster.ui.ActivityMenuEditor;

import app.settings.MenuSettings;

public final class MenuPageIncrementListener implements View.OnClickListener {

    public final int action;
    public final ActivityMenuEditor editor;

    public MenuPageIncrementListener(ActivityMenuEditor menuEditorActivity, int i) {
        this.action = i;
        this.editor = menuEditorActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        int action = this.action;
        ActivityMenuEditor activityMenuEditor = this.editor;
        switch (action) {
            case 0:
                // The count goes up before rebuildPages, so the rebuild sees the new page count.
                activityMenuEditor.pageCount++;
                activityMenuEditor.updateSpanVisibility();
                activityMenuEditor.rebuildPages(activityMenuEditor.pageCount);
                activityMenuEditor.updateNavButtons();
                MenuSettings menuSettings = activityMenuEditor.menuSettings;
                int pageCount = activityMenuEditor.pageCount;
                menuSettings.store.setInt(pageCount, "PageCount");
                activityMenuEditor.scheduleSave();
                break;
            case 1:
                int count = activityMenuEditor.itemCountPerPage;
                // applySpanCount receives the old count and then the new one; for example, going
                // from 3 to 4 calls it with (3, 4).
                activityMenuEditor.applySpanCount(count, activityMenuEditor.itemCountPerPage = count + 1);
                activityMenuEditor.updateNavButtons();
                MenuSettings menuSettings2 = activityMenuEditor.menuSettings;
                int newCount = activityMenuEditor.itemCountPerPage;
                menuSettings2.store.setInt(newCount, "ItemCountPerPage");
                activityMenuEditor.scheduleSave();
                break;
            case 2:
                activityMenuEditor.opacityListener.onValueChange(activityMenuEditor.scaleSlider, 100.0f, true);
                // The opacity listener is called first, and then the opacity slider is moved to
                // 100.
                activityMenuEditor.opacitySlider.setValue(100.0f);
                break;
            case 3:
                ActivityMenuEditor.onStyleClick(activityMenuEditor, v);
                break;
            case 4:
                ActivityMenuEditor.onStyleClick(activityMenuEditor, v);
                break;
            default:
                ActivityMenuEditor.onStyleClick(activityMenuEditor, v);
                break;
        }
    }
}
