/*
 * Wraps the info card: bind casts the passed view to MaterialCardView and looks up its four
 * children through ViewUtils.findChildViewById.
 */
package bindings;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;
import com.obvania.buttonmaster.R;

import app.logging.ViewUtils;

/**
 * The explanation card at the top of a settings screen (layout info_card) with its action view.
 */
public final class HeaderBinding {
    public final MaterialCardView card;
    public final ImageView icon;
    public final TextView title;
    public final TextView subtitle;
    /**
     * A plain View found by R.id.card_switch, so code that needs switch methods must cast it.
     */
    public final View actionView;

    public HeaderBinding(MaterialCardView card, ImageView icon, TextView title, TextView subtitle, View actionView) {
        this.card = card;
        this.icon = icon;
        this.title = title;
        this.subtitle = subtitle;
        this.actionView = actionView;
    }

    /**
     * The view passed in must be the card itself, or the cast to MaterialCardView throws.
     */
    public static HeaderBinding bind(View view) {
        return new HeaderBinding((MaterialCardView) view, ViewUtils.findChildViewById(view, R.id.card_icon),
                ViewUtils.findChildViewById(view, R.id.card_title), ViewUtils.findChildViewById(view, R.id.card_message),
                ViewUtils.findChildViewById(view, R.id.card_switch));
    }
}
