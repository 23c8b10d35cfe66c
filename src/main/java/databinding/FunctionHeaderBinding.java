/*
 * Holds the views of a feature's header card so a screen can set its icon, switch state, summary
 * and note without looking them up again. There is no bind method: the constructor stores whatever
 * views it is given, with no null check, so the caller does the lookups.
 */
package databinding;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;
import com.obvania.buttonmaster.ui.widget.MySwitchButton;

/**
 * The card at the top of the button settings screen: the feature's icon, its on/off switch, a
 * summary and a note.
 */
public final class FunctionHeaderBinding {
    public final RelativeLayout root;
    public final MaterialCardView card;
    public final MySwitchButton enableSwitch;
    public final ImageView iconImage;
    public final TextView summaryText;
    public final TextView noteText;

    public FunctionHeaderBinding(RelativeLayout root, MaterialCardView card, MySwitchButton enableSwitch, ImageView iconImage,
                                 TextView summaryText, TextView noteText) {
        this.root = root;
        this.card = card;
        this.enableSwitch = enableSwitch;
        this.iconImage = iconImage;
        this.summaryText = summaryText;
        this.noteText = noteText;
    }
}
