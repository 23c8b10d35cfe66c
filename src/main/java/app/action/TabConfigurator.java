/*
 * Connects the action picker to two callbacks: one names each tab from the activity's category
 * list, and the other adds an item saved in the button edit dialog to the picker.
 */
package app.action;

import app.dialog.ButtonEditFragment;
import com.obvania.buttonmaster.item.ButtonItem;
import com.obvania.buttonmaster.ui.ActivityPickerAction;

public final class TabConfigurator implements com.google.android.material.tabs.TabLayoutMediator.TabConfigurationStrategy, ButtonEditFragment.SaveListener{
    public final ActivityPickerAction activity;

        public TabConfigurator(ActivityPickerAction activity) {
            this.activity = activity;
        }

       @Override
       public void onConfigureTab(com.google.android.material.tabs.TabLayout.Tab tab, int position) {
           // position indexes categories directly, so there must be no more tabs than categories.
           activity.setTabTitle(tab, activity.categories.get(position), -1);
       }

       @Override
       public void onSave(ButtonItem buttonItem) {
           int index = 0;
           // The saved item goes right after the first entry with custom id 31; if there is none,
           // it is only added to the selection before the count and the view are refreshed.
           while (index < activity.items.size()) {
               if (activity.items.get(index).getCustomId() == 31) {
                   activity.items.add(index + 1, buttonItem);
                   break;
               }
               index++;
           }
           activity.selectedItems.add(buttonItem);
           activity.count = activity.selectedItems.size();
           activity.refresh();
       }

}
