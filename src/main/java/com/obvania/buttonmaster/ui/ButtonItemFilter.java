/*
 * Narrows an ActionListAdapter's rows to the items whose display name contains the query, ignoring
 * case, and then updates the tab title of that category. performFiltering builds the new list, and
 * publishResults swaps it into the adapter and refreshes the rows.
 */
package com.obvania.buttonmaster.ui;

import android.text.TextUtils;
import android.widget.Filter;

import com.google.android.material.tabs.TabLayout;
import com.obvania.buttonmaster.item.ButtonItem;

import java.util.ArrayList;
import java.util.Collection;

public final class ButtonItemFilter extends Filter {

    public final ActivityPickerAction.ActionListAdapter adapter;

    public ButtonItemFilter(ActivityPickerAction.ActionListAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public FilterResults performFiltering(CharSequence charSequence) {
        ArrayList<ButtonItem> filteredItems = new ArrayList<>();

        boolean hit;
        // A null or empty query copies the whole list, so clearing the search restores every row.
        // Items without a name never match a non-empty query; for example "cam" keeps "Camera" but
        // not "Scan".
        if (TextUtils.isEmpty(charSequence)) {
            filteredItems.addAll(this.adapter.items);
        } else {
            for (final ButtonItem buttonItem : this.adapter.items) {
                hit = false;
                // Name
                String name =
                    buttonItem.getDisplayName();
                if (!TextUtils.isEmpty(name) &&
                         name.toLowerCase().contains(
                                 charSequence.toString().toLowerCase())) {
                    hit = true;
                }
                if (hit) {
                    filteredItems.add(buttonItem);
                }
            }
        }
        FilterResults results = new FilterResults();
        results.values = filteredItems;
        return results;
    }

    @Override
    public void publishResults(CharSequence charSequence, FilterResults filterResult) {
        this.adapter.filteredItems.clear();
        if (filterResult.values instanceof Collection) {
            this.adapter.filteredItems.addAll((Collection<ButtonItem>) filterResult.values);
        }
        this.adapter.notifyDataSetChanged();

        final ActivityPickerAction activity = this.adapter.activityRef.get();
        if (activity == null) {
            return;
        }

        // The tab is found by the category's index in categories, which follows tab order. An
        // empty query resets the plain title, otherwise the filtered count is shown.
        int pos = activity.categories.indexOf(this.adapter.category);
        if (pos >= 0) {
            TabLayout.Tab tab = activity.tabLayout.getTabAt(pos);
            if (tab != null) {
                if (TextUtils.isEmpty(charSequence)) {
                    activity.setTabTitle(tab, this.adapter.category, -1);
                } else {
                    activity.setTabTitle(tab, this.adapter.category, this.adapter.getItemCount());
                }
            }
        }
    }
}
