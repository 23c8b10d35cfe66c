package app.action;

import androidx.appcompat.widget.SearchView;

import app.dialog.AlertDialogFragment;
import app.dialog.ButtonEditFragment;
import com.obvania.buttonmaster.item.ButtonItem;
import com.obvania.buttonmaster.ui.ActivityPickerAction;

/**
 * Passes the picker's dialog outcomes back to ActivityPickerAction. A saved button becomes the
 * result, a cancelled dialog cancels picking, and a closed search box ends the search.
 */
public final class ChooserCallback implements SearchView.OnCloseListener, AlertDialogFragment.CancelListener, ButtonEditFragment.SaveListener {
    public final ActivityPickerAction picker;

    public ChooserCallback(ActivityPickerAction picker) {
        this.picker = picker;
    }

    @Override
    public final void onSave(ButtonItem buttonItem) {
        int i = ActivityPickerAction.PICKER_CODE;
        this.picker.returnResult(buttonItem);
    }

    /**
     * Closing the search box ends the search; the view then clears itself.
     */
    @Override
    public final boolean onClose() {
        this.picker.searchActive = false;
        return false;
    }

    @Override
    public final void onCancel() {
        int i = ActivityPickerAction.PICKER_CODE;
        this.picker.cancelPicking();
    }
}
