/*
 * Holds the views of one quick settings tile row, looked up once by id so callers reach them
 * through fields instead of repeated findViewById calls.
 */
package cards;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.ui.widget.MySwitchButton;

/**
 * The row of one quick settings tile (layout quick_settings_tile): icon, title, a "new" badge and
 * the toggle.
 */
public final class TileBinding {
    public final View row;
    public final ImageView icon;
    public final TextView title;
    public final TextView badge;
    public final MySwitchButton toggle;

    public TileBinding(View row, ImageView icon, TextView title, TextView badge, MySwitchButton toggle) {
        this.row = row;
        this.icon = icon;
        this.title = title;
        this.badge = badge;
        this.toggle = toggle;
    }

    /**
     * Looks each child up by id under view and keeps view itself as row; an id missing from the
     * layout leaves that field null.
     */
    public static TileBinding bind(View view) {
        return new TileBinding(view, view.findViewById(R.id.tile_icon), view.findViewById(R.id.tile_title),
                view.findViewById(R.id.tile_badge), view.findViewById(R.id.tile_toggle));
    }
}
