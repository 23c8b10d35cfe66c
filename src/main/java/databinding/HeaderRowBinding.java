/*
 * Binds an icon-and-title row. bind looks up both children, fails at once when either is absent,
 * and wraps them together with the row's root.
 */
package databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvania.buttonmaster.R;

/**
 * A settings row with an icon and a title only (layout settings_header_row): section headers and
 * plain clickable rows.
 */
public final class HeaderRowBinding {
    public final RelativeLayout root;
    public final ImageView iconImage;
    public final TextView titleText;

    public HeaderRowBinding(RelativeLayout root, ImageView iconImage, TextView titleText) {
        this.root = root;
        this.iconImage = iconImage;
        this.titleText = titleText;
    }

    public static HeaderRowBinding bind(View view) {
        ImageView iconImage = view.findViewById(R.id.row_icon);
        TextView titleText = view.findViewById(R.id.row_title);
        // Both views are required. When both are missing, the message names row_icon because that
        // check comes first, and getResourceName turns the numeric ID into its readable name.
        if (iconImage == null || titleText == null) {
            int id = iconImage == null ? R.id.row_icon : R.id.row_title;
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
        }
        return new HeaderRowBinding((RelativeLayout) view, iconImage, titleText);
    }

    /**
     * Gives the same result as bind, for callers that bind a section header.
     */
    public static HeaderRowBinding bindHeader(View view) {
        return bind(view);
    }
}
