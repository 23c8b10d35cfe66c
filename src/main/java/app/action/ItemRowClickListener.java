package app.action;

import android.view.View;
import android.widget.CompoundButton;

import com.obvania.buttonmaster.item.ButtonItem;
import com.obvania.buttonmaster.ui.ActivityPickerAction;

import java.util.ArrayList;

/**
 * Handles a tap on an action row. The field named holder holds the adapter; viewHolder holds the
 * row's views. A null activity makes the tap do nothing.
 */
public final class ItemRowClickListener implements View.OnClickListener {

    public ItemRowClickListener(ActivityPickerAction.ActionListAdapter adapter,
                         boolean selectAll,
                         ButtonItem item,
                         ActivityPickerAction.ItemViewHolder holder) {
        this.holder = adapter;
        this.multiSelect = selectAll;
        this.item = item;
        this.viewHolder = holder;
    }

    public final ActivityPickerAction
            .ActionListAdapter holder;
    public final boolean multiSelect;
    public final ButtonItem item;
    public final ActivityPickerAction.ItemViewHolder viewHolder;

    @Override
    public final void onClick(View v) {
        // Get holder adapter context
        ActivityPickerAction.ActionListAdapter adapter = holder;
        ActivityPickerAction activity = adapter.activityRef.get();
        // check if the reference is valid
        if (activity != null) {
            // first check if selection mode is active
            if (adapter.selectionMode) {
                // With multiSelect a tap always adds through selectItem and never toggles off.
                if (multiSelect) {
                    ActivityPickerAction.selectItem(activity, item);
                } else {
                    // Otherwise the tap toggles the row checkbox and keeps selectedItems,
                    // selectedCount and the title in step with it.
                    CompoundButton checkBox = viewHolder.checkBox;
                    // check if item is already selected
                    if (checkBox.isChecked()) {
                        // uncheck the checkbox
                        checkBox.setChecked(false);
                        // remove item from selection
                        ButtonItem itemToRemove =
                                activity.findSelectedItem(item);
                        // check if the item was found in the selection list
                        if (itemToRemove != null) {
                            // Removes the instance findSelectedItem returns; if none is found the
                            // checkbox is still unchecked but the list is unchanged.
                            ArrayList<ButtonItem> selected = activity.selectedItems;
                            selected
                                    .remove(itemToRemove);
                            // update size
                            activity.selectedCount =
                                    selected.size();
                            // update title with new number
                            activity.updateTitle();
                        }
                    } else {
                        // check the checkbox
                        checkBox.setChecked(true);
                        // add item to selection
                        ActivityPickerAction.selectItem(activity, item);
                    }
                }
            } else {
                // not in selection mode: select the item directly
                ActivityPickerAction.selectItem(activity, item);
            }
        }
    }
}
