/*
 * Inflates one developer option row and keeps its root, icon and title views.
 */
package rows;

import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvania.buttonmaster.R;

/**
 * A list row of the developer options: variant 2 has a switch (layout switch_setting_row), the
 * others only a title (layout value_setting_row).
 */
public final class OptionRowBinding {
    public final RelativeLayout root;
    public final ImageView icon;
    public final TextView title;

    public OptionRowBinding(RelativeLayout root, ImageView icon, TextView title) {
        this.root = root;
        this.icon = icon;
        this.title = title;
    }

    public static OptionRowBinding inflate(LayoutInflater inflater, int variant) {
        // The row is inflated without a parent, so the caller attaches the root. Both layouts must
        // contain setting_icon and setting_title, since one lookup by id serves either variant.
        RelativeLayout root = (RelativeLayout) inflater.inflate(variant == 2 ? R.layout.switch_setting_row
                : R.layout.value_setting_row, null, false);
        return new OptionRowBinding(root, root.findViewById(R.id.setting_icon), root.findViewById(R.id.setting_title));
    }
}
