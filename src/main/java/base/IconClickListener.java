/*
 * Handles a tap on an icon cell. It records in the activity which position is being edited, then
 * opens ActivityIconPicker with category 2 and request code 1000 so the result comes back to that
 * activity. The activity comes from adapter.activityRef, and a null result ends the tap.
 */
package base;

import android.content.Intent;
import android.view.View;

import com.obvania.buttonmaster.ui.ActivityIconPicker;
import com.obvania.buttonmaster.ui.ActivityMultipleIconsSetting;

/**
 * A cell of the multiple-icons list: opens the icon picker (request 1000) to replace that icon,
 * or on the trailing "add" cell (key -1) to add one.
 */
public final class IconClickListener implements View.OnClickListener {
    public final ActivityMultipleIconsSetting.IconAdapter adapter;
    public final int position;
    public final ActivityMultipleIconsSetting.IconAdapter.IconViewHolder holder;

    public IconClickListener(ActivityMultipleIconsSetting.IconAdapter adapter, int position,
                             ActivityMultipleIconsSetting.IconAdapter.IconViewHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        ActivityMultipleIconsSetting activity = adapter.activityRef.get();
        // The position was captured when the listener was made and may be stale after the list
        // changes, so it is checked against the current size before get.
        if (activity == null || position < 0 || position >= adapter.iconList.size()) {
            return;
        }
        // editPosition -1 means add rather than replace: tapping the trailing add cell stores -1,
        // and any other cell stores its own index.
        activity.editPosition = adapter.iconList.get(position).key == -1 ? -1 : position;
        Intent intent = new Intent(activity, ActivityIconPicker.class);
        intent.putExtra("category", 2);
        activity.startActivityForResult(intent, 1000);
    }
}
