package app.adapter;

import android.graphics.drawable.Drawable;

import com.obvania.buttonmaster.item.ButtonItem;

import m2.f_2;

/**
 * Image load callback that puts the item's own icon back in the row if the load fails for a type 1
 * item.
 */
public final class IconLoadTarget implements f_2<Drawable> {
    public final int actionType;

    public final ButtonItem item;

    public final ButtonListAdapter.ViewHolder holder;

    public IconLoadTarget(int actionType, ButtonItem buttonItem, ButtonListAdapter.ViewHolder viewHolder) {
        this.actionType = actionType;
        this.item = buttonItem;
        this.holder = viewHolder;
    }

    @Override
    public void a(Object obj) {
        Drawable drawable = (Drawable)obj;
    }

    @Override
    public void b() {
        if (this.actionType == 1) {
            Drawable drawable = this.item.loadIcon2(true);
            if (drawable != null) {
                this.holder.iconView.setImageDrawable(drawable);
            }
        }
    }
}
