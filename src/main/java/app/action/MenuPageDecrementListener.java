/*
 * Click handler for the menu editor, where the constructor int chooses the action. 0 removes a
 * page, 1 reduces the items per page, 2 resets the scale slider, and 3 to 6 forward to the style
 * handler. Any other value asks whether to make the current page the home page. Count changes
 * update the editor, store the new value in MenuSettings and schedule a save.
 */
package app.action;


import com.obvania.buttonmaster.R;
import android.view.View;

import com.google.android.material.slider.Slider;
import com.obvania.buttonmaster.ui.ActivityMenuEditor;

import app.settings.MenuSettings;
import app.dialog.AlertDialogFragment;
import app.core.DialogCallback;

public final class MenuPageDecrementListener implements View.OnClickListener {

    public final int action;
    public final ActivityMenuEditor editor;

    public MenuPageDecrementListener(ActivityMenuEditor menuEditorActivity, int i) {
        this.action = i;
        this.editor = menuEditorActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        int action = this.action;
        ActivityMenuEditor activityMenuEditor = this.editor;
        switch (action) {
            case 0:
                // The count is changed before rebuildPages, so the pages are rebuilt for the new
                // count.
                activityMenuEditor.pageCount--;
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
                // from 4 to 3 calls it with (4, 3).
                activityMenuEditor.applySpanCount(count, activityMenuEditor.itemCountPerPage = count - 1);
                activityMenuEditor.updateNavButtons();
                MenuSettings menuSettings2 = activityMenuEditor.menuSettings;
                int newCount = activityMenuEditor.itemCountPerPage;
                menuSettings2.store.setInt(newCount, "ItemCountPerPage");
                activityMenuEditor.scheduleSave();
                break;
            case 2:
                Slider slider = activityMenuEditor.scaleSlider;
                // 40 is the slider value that MenuEditorCallbacks shows as 1.00X.
                float value = 40.0f;
                // The listener is called directly, with fromUser set to true, before the slider is
                // moved, so the reset is applied like a user change.
                activityMenuEditor.scaleListener.onValueChange(slider, value, true);
                activityMenuEditor.scaleSlider.setValue(value);
                break;
            case 3:
                ActivityMenuEditor.onStyleClick(activityMenuEditor, v);
                break;
            case 4:
                ActivityMenuEditor.onStyleClick(activityMenuEditor, v);
                break;
            case 5:
                ActivityMenuEditor.onStyleClick(activityMenuEditor, v);
                break;
            case 6:
                ActivityMenuEditor.onStyleClick(activityMenuEditor, v);
                break;
            default:
                AlertDialogFragment dialog = new AlertDialogFragment();
                // The dialog cannot be cancelled, so the user has to answer yes or no.
                dialog.setCancelable(false);
                dialog.titleRes = R.string.set_home_page;
                dialog.messageRes = R.string.set_home_page_message;
                // Choosing yes runs MenuEditorCallbacks.onButtonClick, which stores the current
                // page as the home page.
                dialog.setActionButton(android.R.string.yes, new MenuEditorCallbacks(activityMenuEditor), true);
                dialog.positiveListener = new DialogCallback(16);
                dialog.positiveTextRes = android.R.string.no;
                dialog.show(activityMenuEditor.getSupportFragmentManager(), "set home page confirmation");
                break;
        }
    }
}
