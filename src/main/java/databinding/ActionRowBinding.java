/*
 * Wraps one action row. bind first checks that all six child ids exist under the given view, then
 * builds the binding. A missing view therefore fails with its resource name, not later as a null
 * field.
 */
package databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvania.buttonmaster.R;

/**
 * A settings row that shows a value under its title and may carry a help button (layout
 * settings_action_row): the gesture actions, the position and the sensitivity rows.
 */
public final class ActionRowBinding {
    public final RelativeLayout root;
    public final RelativeLayout itemLayout;
    public final ImageView iconImage;
    public final TextView titleText;
    public final TextView valueText;
    public final TextView descriptionText;
    public final ImageView extraButton;

    public ActionRowBinding(RelativeLayout root, RelativeLayout itemLayout, ImageView iconImage, TextView titleText,
                            TextView valueText, TextView descriptionText, ImageView extraButton) {
        this.root = root;
        this.itemLayout = itemLayout;
        this.iconImage = iconImage;
        this.titleText = titleText;
        this.valueText = valueText;
        this.descriptionText = descriptionText;
        this.extraButton = extraButton;
    }

    public static ActionRowBinding bind(View view) {
        // The same six ids are passed to the constructor in this order after the check.
        int[] ids = {R.id.action_row_layout, R.id.action_row_icon, R.id.action_row_title, R.id.action_row_value, R.id.action_description,
                R.id.action_row_button};
        for (int id : ids) {
            if (view.findViewById(id) == null) {
                // Throws before any binding is built, naming the first missing id in array order.
                throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
            }
        }
        // The root is cast to RelativeLayout, and each child is cast to its parameter type through
        // findViewById's generic return. A view of another type throws ClassCastException here.
        // Every child is looked up a second time after the check.
        return new ActionRowBinding((RelativeLayout) view, view.findViewById(R.id.action_row_layout), view.findViewById(R.id.action_row_icon),
                view.findViewById(R.id.action_row_title), view.findViewById(R.id.action_row_value), view.findViewById(R.id.action_description),
                view.findViewById(R.id.action_row_button));
    }
}
