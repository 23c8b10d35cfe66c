/*
 * Wraps an inflated settings row so its icon, title, switch, action button and extra help area are
 * typed fields. bind casts the row view to RelativeLayout and looks up each child by id through
 * ViewUtils.findChildViewById, in the order the constructor takes them.
 */
package bindings;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.ui.widget.MySwitchButton;

import app.logging.ViewUtils;

/**
 * A settings row with an icon, a title, a switch, an edit button and a help area (layout
 * switch_setting_row).
 */
public final class SwitchRowBinding {
    public final RelativeLayout root;
    public final ImageView icon;
    public final TextView title;
    /**
     * Looked up by bind under the id checkbox.
     */
    public final MySwitchButton switchButton;
    public final MaterialButton actionButton;
    public final RelativeLayout extraRow;

    public SwitchRowBinding(RelativeLayout root, ImageView icon, TextView title, MySwitchButton switchButton,
            MaterialButton actionButton, RelativeLayout extraRow) {
        this.root = root;
        this.icon = icon;
        this.title = title;
        this.switchButton = switchButton;
        this.actionButton = actionButton;
        this.extraRow = extraRow;
    }

    public static SwitchRowBinding bind(View view) {
        // The cast throws ClassCastException unless the row's root view is a RelativeLayout;
        // extraRow comes from the child with id setting_extra.
        return new SwitchRowBinding((RelativeLayout) view, ViewUtils.findChildViewById(view, R.id.setting_icon),
                ViewUtils.findChildViewById(view, R.id.setting_title), ViewUtils.findChildViewById(view, R.id.checkbox),
                ViewUtils.findChildViewById(view, R.id.setting_action), ViewUtils.findChildViewById(view, R.id.setting_extra));
    }
}
