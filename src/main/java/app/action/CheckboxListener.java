/*
 * A single click listener that serves three kinds of view, chosen by kind. Kinds 0 and 1 dismiss
 * the icon picker's shape dialog and start a crop with mode 2 or 3. Any other kind handles a
 * checkbox in the action picker list, adding the row's item to the selection or removing it and
 * then refreshing count and title. The fields are untyped and cast per kind, so the constructor
 * arguments must fit the kind.
 */
package app.action;

import android.net.Uri;
import android.os.Parcelable;
import android.view.View;

import com.obvania.buttonmaster.item.ButtonItem;
import com.obvania.buttonmaster.ui.ActivityIconPicker;
import com.obvania.buttonmaster.ui.ActivityPickerAction;

import java.util.ArrayList;

public final class CheckboxListener implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object extra;
    public final Parcelable data;

    /**
     * Argument order is target, extra, data, kind. target and extra must match the casts in the
     * chosen branch, or onClick throws ClassCastException.
     */
    public CheckboxListener(Object target, Object extra, Parcelable data, int kind) {
        this.kind = kind;
        this.target = target;
        this.extra = extra;
        this.data = data;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                ActivityIconPicker activity0 = (ActivityIconPicker) target;
                Uri croppedUri0 = (Uri) extra;
                Uri orig0 = (Uri) data;
                activity0.shapeDialog.dismissSafely();
                activity0.startCrop(croppedUri0, orig0, 2);
                break;
            case 1:
                ActivityIconPicker activity1 = (ActivityIconPicker) target;
                Uri croppedUri1 = (Uri) extra;
                Uri orig1 = (Uri) data;
                activity1.shapeDialog.dismissSafely();
                activity1.startCrop(croppedUri1, orig1, 3);
                break;
            // Every kind other than 0 and 1 lands here.
            default:
                ActivityPickerAction.ActionListAdapter adapter = (ActivityPickerAction.ActionListAdapter) target;
                ActivityPickerAction.ItemViewHolder holder = (ActivityPickerAction.ItemViewHolder) extra;
                ButtonItem item = (ButtonItem) data;
                // check if the reference is valid
                ActivityPickerAction activity2 = adapter.activityRef.get();
                // When the activity has been collected, the click is ignored.
                if (activity2 != null) {
                    // CompoundButton toggles before it calls its click listener, so isChecked is
                    // already the new state.
                    if (holder.checkBox.isChecked()) {
                        ActivityPickerAction.selectItem(activity2, item);
                    } else {
                        // remove item from selection
                        ButtonItem itemToRemove =
                                activity2.findSelectedItem(item);
                        // check if the item was found in the selection list
                        if (itemToRemove != null) {
                            ArrayList<ButtonItem> selected = activity2.selectedItems;
                            selected.remove(itemToRemove);
                            // update size
                            activity2.selectedCount = selected.size();
                            // update title with new number
                            activity2.updateTitle();
                        }
                    }
                }
                break;
        }
    }
}
