/*
 * Wraps one air-gesture panel row. bind casts the root to RelativeLayout and fetches eight
 * children by ID through ViewUtils.findChildViewById, in the same order as the constructor's
 * parameters, then keeps them in final fields for the caller to fill.
 */
package databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.ui.widget.MySwitchButton;

import app.logging.ViewUtils;

/**
 * An air-gesture panel row: icon, title, switch, and a detail area with a summary and a hint
 * (layout gesture_list_item).
 */
public final class ListItemBinding {
    public final RelativeLayout root;
    public final ImageView icon;
    public final TextView title;
    public final MySwitchButton switchButton;
    public final RelativeLayout textContainer;
    public final LinearLayout detailLayout;
    public final RelativeLayout content;
    public final TextView summary;
    public final TextView hint;

    /**
     * Parameter order matters. Three parameters are RelativeLayouts (root, textContainer, content)
     * and three are TextViews (title, summary, hint), so swapping two of the same type compiles
     * without error and binds the wrong view.
     */
    public ListItemBinding(RelativeLayout root, ImageView icon, TextView title, MySwitchButton switchButton,
            RelativeLayout textContainer, LinearLayout detailLayout, RelativeLayout content, TextView summary,
            TextView hint) {
        this.root = root;
        this.icon = icon;
        this.title = title;
        this.switchButton = switchButton;
        this.textContainer = textContainer;
        this.detailLayout = detailLayout;
        this.content = content;
        this.summary = summary;
        this.hint = hint;
    }

    /**
     * item_text becomes textContainer and item_content becomes content. The root view must be a
     * RelativeLayout, or the cast throws.
     */
    public static ListItemBinding bind(View view) {
        return new ListItemBinding((RelativeLayout) view, ViewUtils.findChildViewById(view, R.id.item_icon),
                ViewUtils.findChildViewById(view, R.id.item_title), ViewUtils.findChildViewById(view, R.id.item_switch),
                ViewUtils.findChildViewById(view, R.id.item_text), ViewUtils.findChildViewById(view, R.id.item_detail),
                ViewUtils.findChildViewById(view, R.id.item_content), ViewUtils.findChildViewById(view, R.id.item_summary),
                ViewUtils.findChildViewById(view, R.id.item_hint));
    }
}
