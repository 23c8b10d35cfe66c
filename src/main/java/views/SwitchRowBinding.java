/*
 * Wraps an already inflated settings_switch_row view. bind first checks that all five child ids
 * exist, then looks each up again and passes them to the constructor together with the root, cast
 * to RelativeLayout.
 */
package views;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.ui.widget.MySwitchButton;

/**
 * A settings row with an icon, a title and a switch, plus an optional settings button and a help
 * area (layout settings_switch_row).
 */
public final class SwitchRowBinding {
    public final RelativeLayout rowLayout;
    public final ImageView iconImage;
    public final TextView titleText;
    public final MySwitchButton switchButton;
    public final MaterialButton settingsButton;
    public final RelativeLayout extraLayout;

    public SwitchRowBinding(RelativeLayout rowLayout, ImageView iconImage, TextView titleText, MySwitchButton switchButton,
                            MaterialButton settingsButton, RelativeLayout extraLayout) {
        this.rowLayout = rowLayout;
        this.iconImage = iconImage;
        this.titleText = titleText;
        this.switchButton = switchButton;
        this.settingsButton = settingsButton;
        this.extraLayout = extraLayout;
    }

    public static SwitchRowBinding bind(View view) {
        // The settings button and the extra area are required too, so a row that hides them must
        // still keep these views in its layout.
        int[] ids = {R.id.row_icon, R.id.row_title, R.id.row_switch, R.id.row_settings_button, R.id.row_extra};
        for (int id : ids) {
            if (view.findViewById(id) == null) {
                // Fails at once, naming the first missing id in array order, instead of letting a
                // null field cause trouble later.
                throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
            }
        }
        // The root must itself be a RelativeLayout. Each child is cast to its constructor
        // parameter type, so a view of the wrong class throws ClassCastException here.
        return new SwitchRowBinding((RelativeLayout) view, view.findViewById(R.id.row_icon), view.findViewById(R.id.row_title),
                view.findViewById(R.id.row_switch), view.findViewById(R.id.row_settings_button), view.findViewById(R.id.row_extra));
    }
}
