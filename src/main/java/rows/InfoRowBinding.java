/*
 * Holds the icon, title and value views of one row, looked up under the given root by bind.
 */
package rows;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvania.buttonmaster.R;

import app.logging.ViewUtils;

/**
 * A settings row with an icon, a title and a value (layout value_setting_row).
 */
public final class InfoRowBinding {
    public final RelativeLayout root;
    public final ImageView icon;
    public final TextView text;
    public final TextView value;

    public InfoRowBinding(RelativeLayout root, ImageView icon, TextView text, TextView value) {
        this.root = root;
        this.icon = icon;
        this.text = text;
        this.value = value;
    }

    public static InfoRowBinding bind(View view) {
        // The view passed in must be the row's RelativeLayout, or the cast throws
        // ClassCastException. Its three children are then found by id within it.
        return new InfoRowBinding((RelativeLayout) view, ViewUtils.findChildViewById(view, R.id.setting_icon),
                ViewUtils.findChildViewById(view, R.id.setting_title), ViewUtils.findChildViewById(view, R.id.setting_value));
    }
}
