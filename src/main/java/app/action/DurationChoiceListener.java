/*
 * Applies a choice from a list dialog to a button item in the action picker. Mode 0 turns the
 * choice into a cloned item with a custom id and adds it to the picker. Any other mode stores a
 * duration on the item itself and then either adds the item to the list or returns it at once. An
 * item added to the list goes right after the first entry whose custom id is 49 and is appended to
 * selectedItems, and then the count and the view are refreshed.
 */
package app.action;

import com.obvania.buttonmaster.item.ButtonItem;
import com.obvania.buttonmaster.ui.ActivityPickerAction;
import app.dialog.AlertDialogFragment;

public final class DurationChoiceListener implements AlertDialogFragment.ItemSelectListener {
    public final ActivityPickerAction activity;
    public final ButtonItem item;

    public DurationChoiceListener(ActivityPickerAction activity, ButtonItem item, int mode) {
        this.activity = activity;
        this.item = item;
        this.mode = mode;
    }

    /**
     * Read in onItemSelected: 0 takes the custom-id branch and every other value takes the
     * duration branch.
     */
    public final int mode;

    @Override
    public void onItemSelected(int itemId) {
        ButtonItem item = this.item;
        switch (mode) {
            case 0: {
                int x = ActivityPickerAction.REQUEST_CODE;
                // Changes go to a clone, so this.item keeps its own custom id.
                ButtonItem copiedItem = item.clone();
                // itemId 0, 2 and 3 map to custom ids 50, 52 and 53; any other itemId leaves the
                // clone's id as it was copied.
                if (itemId == 3) {
                    copiedItem.setCustomId(53);
                } else if (itemId == 0) {
                    copiedItem.setCustomId(50);
                } else if (itemId == 1) {
                    // itemId 1 sets 51 and hands the clone to insertItem, which skips the anchor
                    // insertion and the selection below.
                    copiedItem.setCustomId(51);
                    activity.insertItem(copiedItem);
                    return;
                } else if (itemId == 2) {
                    copiedItem.setCustomId(52);
                }

                // If no item has custom id 49, nothing is inserted into items, but the clone is
                // still added to the selection.
                for (int i = 0; i < activity.items.size(); ++i) {
                    if (activity.items.get(i).getCustomId() == 49) {
                        activity.items.add(i + 1, copiedItem);
                        break;
                    }
                }
                activity.selectedItems.add(copiedItem);
                activity.count = activity.selectedItems.size();
                activity.refresh();
                return;
            }
            default: {
                int x = ActivityPickerAction.REQUEST_CODE;
                long duration;
                // Maps itemId to the value passed to setArgLong; for example, itemId 4 gives 300,
                // and 0 or anything above 6 gives 5.
                switch (itemId) {
                    case 1:
                        duration = 15L;
                        break;
                    case 2:
                        duration = 60L;
                        break;
                    case 3:
                        duration = 120L;
                        break;
                    case 4:
                        duration = 300L;
                        break;
                    case 5:
                        duration = 600L;
                        break;
                    case 6:
                        duration = 1800L;
                        break;
                    default:
                        duration = 5L;
                        break;
                }
                item.setArgLong(duration);
                // insertAtAnchor decides between adding the item to the picker list and finishing
                // with it at once.
                if (activity.insertAtAnchor) {
                    for (int i = 0; i < activity.items.size(); ++i) {
                        if (activity.items.get(i).getCustomId() == 49) {
                            activity.items.add(i + 1, item);
                            break;
                        }
                    }
                    activity.selectedItems.add(item);
                    activity.count = activity.selectedItems.size();
                    activity.refresh();
                } else {
                    activity.finishWithItem(item);
                }
                return;
            }
        }
    }
}
