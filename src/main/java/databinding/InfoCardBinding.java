/*
 * Holds the views of a settings-screen explanation card, built by bind from the card root and four
 * children found by ID with ViewUtils.findChildViewById. It uses the same layout IDs as
 * DescriptionCardBinding but names the fields title, message and closeButton.
 */
package databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;
import com.obvania.buttonmaster.R;

import app.logging.ViewUtils;

/**
 * The explanation card at the top of a settings screen (layout info_card).
 */
public final class InfoCardBinding {
    public final MaterialCardView card;
    public final ImageView icon;
    public final TextView title;
    public final TextView message;
    public final View closeButton;

    public InfoCardBinding(MaterialCardView card, ImageView icon, TextView title, TextView message, View closeButton) {
        this.card = card;
        this.icon = icon;
        this.title = title;
        this.message = message;
        this.closeButton = closeButton;
    }

    /**
     * The root must be the card view itself, or the cast throws ClassCastException.
     */
    public static InfoCardBinding bind(View view) {
        return new InfoCardBinding((MaterialCardView) view, ViewUtils.findChildViewById(view, R.id.card_icon),
                ViewUtils.findChildViewById(view, R.id.card_title), ViewUtils.findChildViewById(view, R.id.card_message),
                ViewUtils.findChildViewById(view, R.id.card_close));
    }
}
