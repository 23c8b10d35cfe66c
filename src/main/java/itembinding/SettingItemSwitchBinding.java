/*
 * Binds a switch row: bind casts the root to RelativeLayout and finds the icon, title and switch
 * by ID.
 */
package itembinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.ui.widget.MySwitchButton;

/** A settings row with an icon, a title and a switch (layout setting_item_switch). */
public final class SettingItemSwitchBinding {
    public final RelativeLayout itemLayout;
    public final ImageView iconView;
    public final TextView titleText;
    public final MySwitchButton switchButton;

    public SettingItemSwitchBinding(RelativeLayout itemLayout, ImageView iconView, TextView titleText,
                                    MySwitchButton switchButton) {
        this.itemLayout = itemLayout;
        this.iconView = iconView;
        this.titleText = titleText;
        this.switchButton = switchButton;
    }

    public static SettingItemSwitchBinding bind(View view) {
        // Unlike HeaderRowBinding.bind, there is no presence check here. A missing child is stored
        // as null and fails only when a caller uses it, while a child of the wrong class throws
        // ClassCastException here.
        return new SettingItemSwitchBinding((RelativeLayout) view,
                (ImageView) view.findViewById(R.id.setting_item_icon),
                (TextView) view.findViewById(R.id.setting_item_title),
                (MySwitchButton) view.findViewById(R.id.setting_item_switch));
    }
}
