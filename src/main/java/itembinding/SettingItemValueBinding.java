/*
 * Holds the four views of one settings row that shows an icon, a title and a value, so callers can
 * fill them without looking each one up again.
 */
package itembinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvania.buttonmaster.R;

/** A settings row with an icon, a title and a value text (layout setting_item_value). */
public final class SettingItemValueBinding {
    public final RelativeLayout itemLayout;
    public final ImageView iconView;
    public final TextView titleText;
    public final TextView valueText;

    public SettingItemValueBinding(RelativeLayout itemLayout, ImageView iconView, TextView titleText,
                                   TextView valueText) {
        this.itemLayout = itemLayout;
        this.iconView = iconView;
        this.titleText = titleText;
        this.valueText = valueText;
    }

    /**
     * The passed view itself must be the row's RelativeLayout, or the cast throws. Unlike
     * ToggleRowBinding.bind, no id is checked here, so a row without one of these ids yields a
     * null field.
     */
    public static SettingItemValueBinding bind(View view) {
        return new SettingItemValueBinding((RelativeLayout) view,
                (ImageView) view.findViewById(R.id.setting_item_icon),
                (TextView) view.findViewById(R.id.setting_item_title),
                (TextView) view.findViewById(R.id.setting_item_value));
    }
}
