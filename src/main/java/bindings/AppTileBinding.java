/*
 * Wraps one quick settings tile row: bind finds its five children by id, and the passed view
 * itself becomes row.
 */
package bindings;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.ui.widget.MySwitchButton;

/**
 * The row of the "my button" tile (layout quick_settings_app_tile): icon, title, the button's
 * name, a state indicator and the toggle.
 */
public final class AppTileBinding {
    public final View row;
    public final ImageView icon;
    /**
     * title and summary are both TextViews, told apart only by tile_title and tile_summary.
     */
    public final TextView title;
    public final TextView summary;
    public final ImageView indicator;
    public final MySwitchButton toggle;

    public AppTileBinding(View row, ImageView icon, TextView title, TextView summary, ImageView indicator, MySwitchButton toggle) {
        this.row = row;
        this.icon = icon;
        this.title = title;
        this.summary = summary;
        this.indicator = indicator;
        this.toggle = toggle;
    }

    /**
     * The view is not cast, so any View can serve as the row; any id missing from it leaves that
     * field null, since findViewById returns null.
     */
    public static AppTileBinding bind(View view) {
        return new AppTileBinding(view, view.findViewById(R.id.tile_icon), view.findViewById(R.id.tile_title),
                view.findViewById(R.id.tile_summary), view.findViewById(R.id.tile_indicator), view.findViewById(R.id.tile_toggle));
    }
}
