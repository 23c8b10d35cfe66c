/*
 * Turns a chosen list position into a hide variant of the picked button and hands it back to the
 * picker, either at once or after a duration dialog.
 */
package chooser;

import app.dialog.AlertDialogFragment;
import com.obvania.buttonmaster.item.ButtonItem;
import com.obvania.buttonmaster.ui.ActivityPickerAction;

/**
 * Single-select chooser of the "hide floating button" variants in ActivityPickerAction. Choices
 * 0, 2 and 3 return a copy of the item with id 50, 52 or 53; choice 1 (id 51) asks for the
 * duration first.
 */
public final class ChoiceListener implements AlertDialogFragment.ItemSelectListener {
    public final ActivityPickerAction picker;
    /**
     * Kept from the constructor; onItemSelected does not read it.
     */
    public final int kind;
    public final ButtonItem item;

    public ChoiceListener(ActivityPickerAction picker, int kind, ButtonItem item) {
        this.picker = picker;
        this.kind = kind;
        this.item = item;
    }

    @Override
    public void onItemSelected(int position) {
        // The id is set on the object returned by clone() rather than on item.
        ButtonItem copy = item.clone();
        switch (position) {
            case 0:
                copy.setCustomId(50);
                break;
            case 1:
                copy.setCustomId(51);
                picker.showDurationDialog(copy);
                // Returns here so the picker is not finished yet; it goes on from the duration
                // dialog.
                return;
            case 2:
                copy.setCustomId(52);
                break;
            case 3:
                copy.setCustomId(53);
                break;
            default:
                // Positions outside 0 to 3 change nothing and leave the picker open.
                return;
        }
        picker.finishWithItem(copy);
    }
}
