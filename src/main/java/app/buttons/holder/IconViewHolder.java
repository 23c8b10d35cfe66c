/*
 * Holds fixed references to a row's icon, status icon, title, arrow and subtitle views, all set
 * once in the constructor, plus a mutable selectedPosition that starts at -1.
 */
package app.buttons.holder;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvania.buttonmaster.ui.widget.CustomIconImageView;

public final class IconViewHolder extends RecyclerView.ViewHolder {

    public final ImageView iconView;
    public final ImageView statusIcon;
    public final TextView titleText;
    public final ImageView arrowIcon;
    public final TextView subtitleText;

    public int selectedPosition = -1;

    /**
     * iconView must be a CustomIconImageView here, but it is stored in a plain ImageView field.
     */
    public IconViewHolder(
            RelativeLayout root,
            CustomIconImageView iconView,
            ImageView statusIcon,
            TextView titleText,
            ImageView arrowIcon,
            TextView subtitleText
    ) {
        super(root);
        this.iconView = iconView;
        this.statusIcon = statusIcon;
        this.titleText = titleText;
        this.arrowIcon = arrowIcon;
        this.subtitleText = subtitleText;
    }
}
