/*
 * A RecyclerView adapter that shows ButtonIcon choices as cells. onCreateViewHolder inflates a
 * cell, checks each required child view and wraps them in an IconViewHolder, which is set as the
 * tag of both the cell and its arrow. onBindViewHolder then picks the image, arrow, subtitle, tint
 * and badges from the icon's sourceType. The icon list and the count are public fields set from
 * outside, and getItemCount reads only the count. Positions past the list bind as blank,
 * non-clickable cells. The activity is held weakly, and a bind after it is gone also blanks the
 * cell.
 */
package com.obvania.buttonmaster.ui;

import permission.PermissionHelper;

import app.notice.ButtonMasterUtils;
import app.ui.click.ClickRouter;
import app.buttons.holder.IconViewHolder;
import app.logging.ViewUtils;

import androidx.core.content.ContextCompat;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.backup.ButtonIconCache;

import com.bumptech.glide.Glide;
import com.obvania.base.icon.ButtonIcon;
import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.ui.widget.CustomIconImageView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

public final class IconPickerTag extends RecyclerView.Adapter {

    /**
     * Weak, so the adapter does not keep the activity alive; onBindViewHolder checks for null
     * before using it.
     */
    public WeakReference<FragmentActivity> fragmentRef;
    public final LayoutInflater inflater;
    /**
     * Value 2 lets animated icons of sourceType 1 or 11 play their frames instead of showing a
     * still resource.
     */
    public final int mode;
    /**
     * Value 4 makes the subtitle visible in every created cell; onCreateViewHolder's own viewType
     * argument is not consulted.
     */
    public final int viewType;
    /**
     * Pixel size of custom file icons; for sourceType 3 and 4 one side is shrunk from it.
     */
    public final int iconSize;
    public OnIconClickListener listener = null;
    public List<ButtonIcon> icons;
    /**
     * Returned as is by getItemCount, independent of icons.size().
     */
    public int itemCount;

    public IconPickerTag(FragmentActivity fragment, int mode, int viewType) {
        this.fragmentRef = new WeakReference<>(fragment);
        this.inflater = fragment.getLayoutInflater();
        this.mode = mode;
        this.viewType = viewType;
        this.iconSize = fragment.getResources().getDimensionPixelSize(R.dimen.icon_picker_item_icon_size);
    }

    @Override
    public final int getItemCount() {

        return this.itemCount;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so layout attributes on the XML root are not applied here;
        // the RecyclerView supplies layout params when it attaches the cell.
        View view = this.inflater.inflate(R.layout.item_icon_picker_cell, null, false);
        // missingId always holds the id being looked up, so the exception below names the first
        // child view that was not found.
        int missingId = R.id.flashlight_torch_icon;
        ImageView imageView = (ImageView) ViewUtils.findChildViewById(view, R.id.flashlight_torch_icon);
        if (imageView != null) {
            missingId = R.id.listitem_checkbox_cover;
            TextView textView = (TextView) ViewUtils.findChildViewById(view, R.id.listitem_checkbox_cover);
            if (textView != null) {
                missingId = R.id.icon_cell_arrow;
                ImageView arrowView = (ImageView) ViewUtils.findChildViewById(view, R.id.icon_cell_arrow);
                if (arrowView != null) {
                    missingId = R.id.icon_cell_subtitle;
                    TextView subtitleView = (TextView) ViewUtils.findChildViewById(view, R.id.icon_cell_subtitle);
                    if (subtitleView != null) {
                        missingId = R.id.listitem_item_icon;
                        CustomIconImageView iconView = (CustomIconImageView) ViewUtils.findChildViewById(view, R.id.listitem_item_icon);
                        if (iconView != null) {
                            RelativeLayout rootLayout = (RelativeLayout) view;
                            if (this.viewType == 4)
                                subtitleView.setVisibility(View.VISIBLE);
                            arrowView.setImageResource(R.drawable.up_arrow);
                            // Tagging both the cell and the arrow with the same holder lets a
                            // click handler that receives either view reach the same holder and
                            // its selectedPosition.
                            arrowView.setOnClickListener(new PermissionHelper(10, this));

                            IconViewHolder holder = new IconViewHolder(rootLayout, iconView, imageView, textView, arrowView, subtitleView);
                            rootLayout.setTag(holder);
                            arrowView.setTag(holder);

                            return holder;
                        }
                    }
                }
            }
        }
        // Reached when any lookup fails; for example, if the subtitle view is absent, missingId is
        // still icon_cell_subtitle and the message names it.
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder vh, int pos) {
        IconViewHolder holder = (IconViewHolder) vh;
        // Set on every bind because a holder is reused for different positions.
        holder.selectedPosition = pos;

        FragmentActivity fragment = this.fragmentRef.get();
        ButtonIcon data = getIcon(pos);

        int defaultErrorResId = R.drawable.icon_picker_loading;

        View root = holder.itemView;
        ImageView icon = holder.iconView;
        ImageView arrow = holder.arrowIcon;

        // Needs both an icon at this position and a live activity; otherwise the else branch
        // clears the cell and removes its click listener.
        if (data != null && fragment != null) {
            root.setOnClickListener(new ClickRouter(11, this));
            AnimationDrawable defaultAnim = (AnimationDrawable) ContextCompat.getDrawable(fragment, defaultErrorResId);
            int type = data.sourceType;
            // Cancels any Glide load still pending for a recycled holder, so an older file image
            // cannot land in this cell after the new one is set.
            Glide.with(fragment).clear(icon);
            // Reset first; only types 13, 12 and 11 set a subtitle again below.
            holder.subtitleText.setText(null);

            // Types 100, 101, 103 and 104 show a blue, non-clickable arrow; 100 uses a still
            // resource and the other three start a frame animation.
            if (type == 100) {
                icon.setImageResource(data.iconResId);
                arrow.setVisibility(View.VISIBLE);
                arrow.setImageResource(R.drawable.v2_arrow_blue);
                arrow.setClickable(false);
            } else if (type != 1 && type != 11) {
                if (type != 102 && type != 3 && type != 4) {
                    if (type == 101) {
                        // The drawable is taken from the app context and started at once so it
                        // animates inside the cell.
                        AnimationDrawable gif = (AnimationDrawable) ContextCompat.getDrawable(ButtonMasterUtils.appContext, R.drawable.anim_icon_ring);
                        icon.setImageDrawable(gif);
                        gif.start();
                        arrow.setVisibility(View.VISIBLE);
                        arrow.setImageResource(R.drawable.v2_arrow_blue);
                        arrow.setClickable(false);
                    } else if (type == 103) {
                        AnimationDrawable star = (AnimationDrawable) ContextCompat.getDrawable(ButtonMasterUtils.appContext, R.drawable.anim_icon_bar_horizontal);
                        icon.setImageDrawable(star);
                        star.start();
                        arrow.setVisibility(View.VISIBLE);
                        arrow.setImageResource(R.drawable.v2_arrow_blue);
                        arrow.setClickable(false);
                    } else if (type == 104) {
                        AnimationDrawable client = (AnimationDrawable) ContextCompat.getDrawable(ButtonMasterUtils.appContext, R.drawable.anim_icon_bar_vertical);
                        icon.setImageDrawable(client);
                        client.start();
                        arrow.setVisibility(View.VISIBLE);
                        arrow.setImageResource(R.drawable.v2_arrow_blue);
                        arrow.setClickable(false);
                    } else if (type == 13) {
                        // Keeps the icon's own resource when argLong matches none of the listed
                        // themes, for example 3 or 4.
                        int resId = data.iconResId;
                        long arg = data.argLong;
                        if (arg == 1L) resId = R.drawable.clock_theme_1;
                        else if (arg == 2L) resId = R.drawable.clock_theme_2;
                        else if (arg == 5L) resId = R.drawable.clock_theme_5;
                        else if (arg == 6L) resId = R.drawable.clock_theme_6;
                        else if (arg == 7L) resId = R.drawable.clock_theme_7;
                        else if (arg == 8L) resId = R.drawable.clock_theme_8;
                        else if (arg == 9L) resId = R.drawable.clock_theme_9;
                        icon.setImageResource(resId);
                        arrow.setVisibility(View.GONE);
                        holder.subtitleText.setText(R.string.icon_clock_subtitle);
                    } else if (type == 12) {
                        icon.setImageResource(R.drawable.icon_battery_percent);
                        arrow.setVisibility(View.GONE);
                        holder.subtitleText.setText(R.string.icon_battery_subtitle);
                    } else {
                        // Any other type renders as an empty, non-clickable cell.
                        icon.setImageDrawable(null);
                        arrow.setVisibility(View.GONE);
                        root.setOnClickListener(null);
                    }
                } else {
                    // The image file path is derived from data.key, and Glide loads it
                    // asynchronously into the icon view.
                    String filepath = ButtonMasterUtils.customIconPath(fragment, data.key);
                    int width = this.iconSize;
                    int height = this.iconSize;

                    if (data.sourceType == 3) {
                        // Type 3 keeps the full width and shrinks the height, while type 4 does
                        // the reverse. With iconSize 64, the short side is (int)(64 * 0.078125) =
                        // 5.
                        height = (int) (this.iconSize * 0.078125F);
                    } else if (data.sourceType == 4) {
                        width = (int) (this.iconSize * 0.078125F);
                    }

                    File file = new File(filepath);
                    Glide.with(fragment)
                            .load(file).override(width, height).fitCenter().into(icon);
                    arrow.setVisibility(View.VISIBLE);
                    // Only file icons get a clickable arrow; its listener was attached in
                    // onCreateViewHolder.
                    arrow.setClickable(true);
                }
            } else {
                // Frames play only in mode 2 for animator icons; if the cache returns no
                // animation, the still resource is shown instead.
                if (this.mode == 2 && data.isAnimator) {
                    AnimationDrawable custom = ButtonIconCache.createAnimation(fragment, data);
                    if (custom != null) {
                        // Loops the frames instead of stopping after one pass.
                        custom.setOneShot(false);
                        icon.setImageDrawable(custom);
                        custom.start();
                    } else {
                        icon.setImageResource(data.iconResId);
                    }
                } else {
                    icon.setImageResource(data.iconResId);
                }

                arrow.setVisibility(View.GONE);

                if (data.sourceType == 11) {
                    holder.subtitleText.setText(R.string.icon_animated_subtitle);
                }
            }

            // Theme-colored icons are tinted with colorOnSurface, falling back to red if the
            // attribute does not resolve; other icons have any tint left by an earlier bind
            // cleared.
            if (data.isThemeColor) {
                int themeColor = ViewUtils.resolveThemeColor(fragment, R.attr.colorOnSurface, Color.RED);
                icon.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
            } else {
                icon.clearColorFilter();
            }

            ImageView indicator = holder.statusIcon;
            // Only key -9 gets the online badge; every other key clears the status view, which may
            // hold a badge from a reused holder.
            if (data.key == -9) {
                indicator.setImageResource(R.drawable.gnb_menu_icon_online);
            } else {
                indicator.setImageDrawable(null);
            }

            // titleText's visibility follows isNew: it is shown only for new icons.
            int visibility = data.isNew ? View.VISIBLE : View.GONE;
            holder.titleText.setVisibility(visibility);

        } else {
            icon.setImageDrawable(null);
            arrow.setVisibility(View.GONE);
            root.setOnClickListener(null);
        }

        // Applied on every path, blank cells included.
        icon.setBackgroundResource(R.drawable.icon_picker_cell_bg);
    }

    /**
     * Returns null for a missing list or an out-of-range position instead of throwing; for
     * example, position 5 with 3 icons gives null.
     */
    public final ButtonIcon getIcon(int position) {
        if (this.icons != null && position >= 0 && position < this.icons.size()) {
            return this.icons.get(position);
        }
        return null;
    }

    @Override
    public final long getItemId(int i) {
        // The position serves as the id, so ids move with the items when the list changes.
        return (long) i;
    }

    public final ButtonIcon getItem(int position) {
        return getIcon(position);
    }

    public interface OnIconClickListener {
    }

    public interface Listener extends OnIconClickListener {
        void onIconClick(ButtonIcon buttonIcon, int category);

        void onIconLongClick(ButtonIcon buttonIcon);
    }
}
