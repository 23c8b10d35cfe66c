/*
 * Binds the views of a toggle row with a footer, failing at once when the layout lacks any of
 * them.
 */
package logging;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.ui.widget.MySwitchButton;

/**
 * A settings row with an icon, a title and a switch, and a footer under it (layout
 * list_item_toggle_footer, row type 2 of ButtonItemViewHolder).
 */
public final class ToggleRowBinding {
    public final RelativeLayout rootView;
    public final RelativeLayout innerLayout;
    public final ImageView iconImage;
    public final TextView labelText;
    public final MySwitchButton toggleSwitch;
    public final RelativeLayout footerLayout;

    public ToggleRowBinding(RelativeLayout rootView, RelativeLayout innerLayout, ImageView iconImage, TextView labelText,
                            MySwitchButton toggleSwitch, RelativeLayout footerLayout) {
        this.rootView = rootView;
        this.innerLayout = innerLayout;
        this.iconImage = iconImage;
        this.labelText = labelText;
        this.toggleSwitch = toggleSwitch;
        this.footerLayout = footerLayout;
    }

    public static ToggleRowBinding bind(View view) {
        // Every required child is checked before the binding is built, so a missing one fails here
        // and never becomes a null field.
        int[] ids = {R.id.row_inner_layout, R.id.row_icon, R.id.row_title, R.id.listitem_switch_button, R.id.row_footer};
        for (int id : ids) {
            if (view.findViewById(id) == null) {
                // The message carries the full resource name of the first missing id, making the
                // faulty layout easy to find.
                throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
            }
        }
        // The views are looked up a second time after the check; the root itself must be a
        // RelativeLayout or the cast fails.
        return new ToggleRowBinding((RelativeLayout) view, view.findViewById(R.id.row_inner_layout), view.findViewById(R.id.row_icon),
                view.findViewById(R.id.row_title), view.findViewById(R.id.listitem_switch_button), view.findViewById(R.id.row_footer));
    }
}
