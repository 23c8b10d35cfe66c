/*
 * Glide request listener for URI icons of button cells. A successful load returns false, so Glide
 * shows the drawable itself. A failed load of a type 1 item puts the item's loadIcon2(true)
 * drawable into the row's icon view, unless that drawable is null; other types return false and
 * leave the failure to Glide.
 */
package app.adapter;

import android.graphics.drawable.Drawable;

import com.obvania.buttonmaster.item.ButtonItem;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public final class IconLoadTarget implements RequestListener<Drawable> {
    public final int actionType;

    public final ButtonItem item;

    public final ButtonListAdapter.ViewHolder holder;

    public IconLoadTarget(int actionType, ButtonItem buttonItem, ButtonListAdapter.ViewHolder viewHolder) {
        this.actionType = actionType;
        this.item = buttonItem;
        this.holder = viewHolder;
    }

    @Override
    public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        return false;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        if (this.actionType == 1) {
            // Asks loadIcon2 with true this time, where the adapter's own calls pass false.
            Drawable drawable = this.item.loadIcon2(true);
            if (drawable != null) {
                this.holder.iconView.setImageDrawable(drawable);
            }
        }
        // A type 1 row keeps the icon set here; Glide would otherwise clear it.
        return this.actionType == 1;
    }
}
