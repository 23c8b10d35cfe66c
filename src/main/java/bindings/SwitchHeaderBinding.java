/*
 * Wraps an inflated header card so its icon, title, summary and switch can be used as typed
 * fields. bind takes the card view, casts it to MaterialCardView and looks up each child by id
 * through ViewUtils.findChildViewById. The constructor then stores them, with root and card
 * holding the same object.
 */
package bindings;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;
import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.ui.widget.MySwitchButton;

import app.logging.ViewUtils;

/**
 * A header card with an icon, a title, a summary and a switch (layout info_card).
 */
public final class SwitchHeaderBinding {
    public final MaterialCardView card;
    public final ImageView icon;
    public final TextView title;
    public final TextView summary;
    public final MySwitchButton switchButton;
    /** The card itself, the header's click area. */
    public final MaterialCardView root;

    public SwitchHeaderBinding(MaterialCardView card, ImageView icon, TextView title, TextView summary,
            MySwitchButton switchButton) {
        this.card = card;
        this.icon = icon;
        this.title = title;
        this.summary = summary;
        this.switchButton = switchButton;
        this.root = card;
    }

    public static SwitchHeaderBinding bind(View view) {
        // The cast throws ClassCastException if the view passed in is not a MaterialCardView; the
        // summary field is read from the child with id card_message.
        return new SwitchHeaderBinding((MaterialCardView) view, ViewUtils.findChildViewById(view, R.id.card_icon),
                ViewUtils.findChildViewById(view, R.id.card_title), ViewUtils.findChildViewById(view, R.id.card_message),
                ViewUtils.findChildViewById(view, R.id.card_switch));
    }
}
