/*
 * Holds the views of an explanation card. bind takes the card view itself as the root, looks up
 * the icon, title, message and close children by ID through ViewUtils.findChildViewById, and keeps
 * them in final fields for the screen to fill.
 */
package databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;
import com.obvania.buttonmaster.R;

import app.logging.ViewUtils;

/**
 * The explanation card at the top of the air-gesture screen (layout info_card).
 */
public final class DescriptionCardBinding {
    public final MaterialCardView card;
    public final ImageView icon;
    public final TextView header;
    public final TextView description;
    public final View footer;

    public DescriptionCardBinding(MaterialCardView card, ImageView icon, TextView header, TextView description, View footer) {
        this.card = card;
        this.icon = icon;
        this.header = header;
        this.description = description;
        this.footer = footer;
    }

    /**
     * The given view must be the MaterialCardView itself, or the cast throws ClassCastException;
     * what a missing child yields depends on findChildViewById.
     */
    public static DescriptionCardBinding bind(View view) {
        return new DescriptionCardBinding((MaterialCardView) view, ViewUtils.findChildViewById(view, R.id.card_icon),
                ViewUtils.findChildViewById(view, R.id.card_title), ViewUtils.findChildViewById(view, R.id.card_message),
                ViewUtils.findChildViewById(view, R.id.card_close));
    }
}
