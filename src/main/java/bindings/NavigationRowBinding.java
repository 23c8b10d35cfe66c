/*
 * Wraps one navigation row: bind casts the view to RelativeLayout and finds its title, summary,
 * value and arrow by id.
 */
package bindings;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvania.buttonmaster.R;

/**
 * A settings row that leads to another screen: title, summary, the current value and an arrow
 * (layout navigation_row). The whole row is the click area.
 */
public final class NavigationRowBinding {
    public final RelativeLayout root;
    /**
     * Typed as View so callers can attach listeners without depending on root's layout type.
     */
    public final View clickArea;
    public final TextView title;
    public final TextView summary;
    public final TextView value;
    public final ImageView arrow;

    public NavigationRowBinding(RelativeLayout root, TextView title, TextView summary, TextView value, ImageView arrow) {
        this.root = root;
        this.clickArea = root;
        this.title = title;
        this.summary = summary;
        this.value = value;
        this.arrow = arrow;
    }

    /**
     * The view must be the row's root RelativeLayout, not a parent, or the cast throws
     * ClassCastException; any id that is missing gives a null field.
     */
    public static NavigationRowBinding bind(View view) {
        return new NavigationRowBinding((RelativeLayout) view, view.findViewById(R.id.nav_title),
                view.findViewById(R.id.nav_summary), view.findViewById(R.id.nav_value), view.findViewById(R.id.nav_arrow));
    }
}
