/*
 * RecyclerView adapter that turns each ButtonItem of a MenuSet into a button cell with an icon,
 * label, toggle badge and, in edit mode, edit and delete handles. The constructor works out the
 * normal and active tints from the theme type and color, and updateDimensions turns resource sizes
 * into pixel sizes using scale. onBindViewHolder uses these values to size and color every cell,
 * attaches ButtonItemClickAction to the cell and ButtonClickAction to its delete handle, and
 * passes icon URIs to Glide with an IconLoadTarget fallback. Dragging works through the
 * advrecyclerview draggable contract: onMoveItem reorders the MenuSet, saves it if a save is
 * pending, and tells listeners about the move.
 */
package app.adapter;


import com.obvania.buttonmaster.R;
import app.notice.ButtonMasterUtils;

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import app.backup.ButtonIconCache;
import app.logging.ViewUtils;
import app.settings.MenuSet;
import app.settings.MenuSettings;

import com.obvania.base.icon.ButtonIcon;
import com.obvania.buttonmaster.item.ButtonItem;
import com.obvania.buttonmaster.ui.ActivityMenuEditor;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;

public final class ButtonListAdapter extends RecyclerView.Adapter implements DraggableItemAdapter<ButtonListAdapter.ViewHolder> {
    public static final int DEFAULT_COLOR;

    public int badgeSize;

    public int buttonPadding;

    public int buttonSize;

    /**
     * Stays empty until a caller sets it; row clicks do nothing without it.
     */
    public Callback callback;

    /**
     * Used as the cell width, taken from MenuSettings.getIconSize.
     */
    public int columnWidth;

    public final Context context;

    /**
     * Controls whether drags may start, whether handles and the add placeholder appear, and
     * whether toggle highlighting and the badge are suppressed.
     */
    public boolean editMode;

    public int iconPadding;

    /**
     * Used as the cell height, taken from MenuSettings.getItemDimension.
     */
    public int iconSize;

    /**
     * Theme type string, compared without regard to case against "IMAGE" and "COLOR_USER" to
     * choose how tints are worked out.
     */
    public String imageType;

    public int imageId;

    public final MenuSet items;

    /**
     * Height in pixels given to the label view at bind time.
     */
    public int labelHeight;

    /**
     * Label text size in sp when showIconOnly is true; despite the name it is a size, not a line
     * count.
     */
    public int maxLinesWide;

    /**
     * Label text size in sp when showIconOnly is false.
     */
    public int maxLinesNarrow;

    public final int menuId;

    public final Resources resources;

    public final ButtonTheme theme;

    public boolean showLabel;

    public boolean showIconOnly;

    public float scale;

    /**
     * Color for icons, labels and the badge of items that are toggled on.
     */
    public int tintActive;

    /**
     * Color for labels and icons in their normal state, and for the edit handle.
     */
    public int tintNormal;

    /**
     * Marker type with no methods; ButtonItemClickAction casts it to ActionListener.
     */
    public static interface Callback {
    }

    /**
     * Called after onMoveItem has already reordered and notified the list.
     */
    public interface MoveListener {
        void onMoveItem(int from, int to);
    }

    public MoveListener moveListener;

    public final void setListener(MoveListener listener) {
        this.moveListener = listener;
    }

    /**
     * Only sets the flag; rows change on their next bind, so the caller must also refresh the
     * adapter.
     */
    public final void setEditable(boolean editable) {
        this.editMode = editable;
    }

    public final MenuSet getButtonList() {
        return this.items;
    }

    /**
     * Stores the value only; the tints were fixed in the constructor and are not worked out again.
     */
    public final void setThemeName(String themeName) {
        this.imageType = themeName;
    }

    public final void setThemeColor(int themeColor) {
        this.imageId = themeColor;
    }

    /**
     * Holds the cell views, found once by id when the view is inflated.
     */
    public static final class ViewHolder extends AbstractDraggableItemViewHolder {
        public final RelativeLayout rootView;

        public final ImageView iconView;

        public final ImageView badgeView;

        public final TextView labelView;

        public final ImageView deleteButton;

        public final ImageView moveButton;

        public ViewHolder(View view) {
            super(view);
            this.rootView = (RelativeLayout)view.findViewById(R.id.button_cell_root);
            this.iconView = (ImageView)view.findViewById(R.id.item_icon_image);
            this.badgeView = (ImageView)view.findViewById(R.id.button_cell_badge);
            this.labelView = (TextView)view.findViewById(android.R.id.text1);
            this.deleteButton = (ImageView)view.findViewById(R.id.icon_cell_arrow);
            this.moveButton = (ImageView)view.findViewById(R.id.editor_icon_remove);
        }
    }

    static {
        DEFAULT_COLOR = 0;
    }

    /**
     * imageType must not be null, because it is compared with equalsIgnoreCase before any check.
     */
    public ButtonListAdapter(Context context, MenuSet items, ButtonTheme theme, int menuId, String imageType, int imageId, boolean showLabel, boolean showIconOnly, float scale) {
        this.editMode = false;
        // tintActive starts at the theme default and keeps it wherever a branch below does not set
        // it, for example with "IMAGE" below API 24.
        this.tintActive = ButtonTheme.defaultColor;
        this.context = context;
        this.items = items;
        this.theme = theme;
        this.resources = context.getResources();
        this.showLabel = showLabel;
        this.showIconOnly = showIconOnly;

        this.menuId = menuId;
        this.scale = scale;
        // Safe to call before the theme fields are set, because updateDimensions reads only the
        // label flags, scale and resources.
        this.updateDimensions();
        this.imageType = imageType;
        this.imageId = imageId;
        imageType.equalsIgnoreCase("IMAGE");

        if (this.imageType.equalsIgnoreCase("IMAGE")) {
            this.tintNormal = this.imageId;
            if (Build.VERSION.SDK_INT >= 24) {
                this.tintActive = ButtonTheme.accentForColor(this.tintNormal);
            }
        } else if (this.imageType.equalsIgnoreCase("COLOR_USER")) { // user's colors
            // Below API 24 a "COLOR_USER" theme leaves tintNormal at the int default 0 and
            // tintActive at the theme default.
            if (Build.VERSION.SDK_INT >= 24) {
                this.tintNormal = ButtonTheme.lighten(this.imageId);
                this.tintActive = ButtonTheme.accentForColor(this.imageId);
            }
        } else {
            ButtonTheme.primaryColorFor(this.context, this.imageType, this.imageId);
            this.tintNormal = ButtonTheme.backgroundColorFor(this.context, this.imageType, this.imageId);
            this.tintActive = ButtonTheme.iconColorFor(this.context, this.imageType, this.imageId);

        }

        theme.prepareTheme(this.context, this.imageType, this.imageId);
        // Stable ids require getItemId to give each item its own id, and this must be set before
        // the adapter is attached, as RecyclerView does not allow the change while observers are
        // registered.
        setHasStableIds(true);
    }

    /**
     * Every size is max((int)(base * scale), floor): a base of 48 px at scale 0.5 gives 24, and a
     * tiny scale that truncates to 0 is raised to the floor of 1 (2 for text sizes).
     */
    public void updateDimensions() {
        boolean showLabel = this.showLabel;
        boolean showIconOnly = this.showIconOnly;
        int minLabelHeight;
        int sizeOfLabelHeight;

        float scale = this.scale;
        Resources resources = this.resources;

        // The label height resource depends on the flags: hidden when showLabel is false, the
        // normal height when labels are shown without showIconOnly, and the text-only height when
        // both flags are true.
        if (!showLabel) {
            sizeOfLabelHeight = resources.getDimensionPixelSize(R.dimen.menu_label_height_hidden);
            minLabelHeight = Math.max((int)(scale * (float)sizeOfLabelHeight), 1);
        } else if (!showIconOnly) {
            sizeOfLabelHeight = resources.getDimensionPixelSize(R.dimen.menu_label_height);
            minLabelHeight = Math.max((int)(scale * (float)sizeOfLabelHeight), 1);
        } else {
            sizeOfLabelHeight = resources.getDimensionPixelSize(R.dimen.menu_label_height_text_only);
            minLabelHeight = Math.max((int)((float)sizeOfLabelHeight * scale), 1);
        }
        this.labelHeight = minLabelHeight;

        minLabelHeight = Math.max((int)((float)resources.getInteger(R.integer.menu_label_text_size) * this.scale), 2);
        this.maxLinesWide = minLabelHeight;

        minLabelHeight = Math.max((int)((float)resources.getInteger(R.integer.menu_label_text_size_only) * this.scale), 2);
        this.maxLinesNarrow = minLabelHeight;

        // Cell width and height come from MenuSettings rather than from single resources.
        this.columnWidth = MenuSettings.getIconSize(resources, this.showLabel, this.scale);

        minLabelHeight = MenuSettings.getItemDimension(resources, this.showLabel, this.showIconOnly, this.scale);
        this.iconSize = minLabelHeight;

        // Despite its name, iconPadding is the width and height of the icon image and the Glide
        // override size.
        minLabelHeight = Math.max((int)((float)resources.getDimensionPixelSize(R.dimen.item_editor_icon_size) * this.scale), 1);
        this.iconPadding = minLabelHeight;

        minLabelHeight = Math.max((int)((float)resources.getDimensionPixelSize(R.dimen.menu_button_badge_size) * this.scale), 1);
        this.badgeSize = minLabelHeight;

        minLabelHeight = Math.max((int)((float)resources.getDimensionPixelSize(R.dimen.menu_button_handle_size) * this.scale), 1);
        this.buttonSize = minLabelHeight;

        minLabelHeight = Math.max((int)((float)resources.getDimensionPixelSize(R.dimen.menu_button_handle_padding) * this.scale), 1);
        this.buttonPadding = minLabelHeight;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup recyclerView, int type) {
        View view = LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.list_item_menu_button, recyclerView, false);
        return new ViewHolder(view);
    }

    /**
     * Buttons are dragged only while the menu is being edited.
     */
    @Override
    public boolean onCheckCanStartDrag(ViewHolder viewHolder, int position, int x, int y) {
        return this.editMode;
    }

    @Override
    public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
        // Any drop target within the draggable range is accepted.
        return true;
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(ViewHolder viewHolder, int position) {
        // The whole list can be dragged over; for an empty list the range becomes (0, -1).
        return new ItemDraggableRange(0, this.items.itemCount - 1);
    }

    @Override
    public void onItemDragStarted(int position) {

    }

    @Override
    public void onMoveItem(int from, int to) {
        // Returns early when the positions are equal, so no save, notification or broadcast
        // happens.
        if (from == to) return;
        MenuSet items = this.items;
        if (from != to) {
            ArrayList<ButtonItem> list = items.getItems();
            // The item is removed first and then inserted at the target index of the shorter list:
            // moving index 1 to 3 in [A,B,C,D,E] gives [A,C,D,B,E].
            list.add(to, list.remove(from));
            // Renumbers the items after the move so their stored order matches their list order.
            MenuSet.reindex(list);
            if (items.isPendingSave()) {
                items.save();
            }
        }

        notifyItemMoved(from, to);
        if (this.moveListener != null) {
            this.moveListener.onMoveItem(from, to);
        }

        // Outside edit mode no app-wide change broadcast is sent.
        if (this.editMode) {
            Intent intent = new Intent("com.obvania.buttonmaster.action.BUTTON_ITEMS_CHANGED");
            LocalBroadcastManager.getInstance(ButtonMasterUtils.appContext).sendBroadcast(intent);
        }

    }

    @Override
    public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
        // A full rebind refreshes the drag highlight and the positions captured by the click
        // listeners after a drag.
        this.notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return this.items.getItem(position).getId();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position has its own view type, so RecyclerView never gives one position's cell to
        // another position.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolder holder = (ViewHolder)viewHolder;
        ButtonItem item = this.items.getItem(position);

        int actionType = item.getActionType();

        View root = holder.itemView;
        // In edit mode no item counts as toggled on, so only normal tints are used and no badge is
        // shown.
        boolean isOn = ButtonItem.isToggleOn(root.getContext(), item) && !this.editMode;
        boolean isToggleOn = isOn;

        ViewGroup.LayoutParams params = root.getLayoutParams();
        // The cell is sized on every bind, using the values from updateDimensions.
        params.width = this.columnWidth;
        params.height = this.iconSize;
        root.setLayoutParams(params);

        ImageView imageView = holder.iconView;

        params = imageView.getLayoutParams();
        params.width = this.iconPadding;
        params.height = this.iconPadding;
        imageView.setLayoutParams(params);

        // Icons are chosen and tinted only when showIconOnly is true; otherwise the icon view is
        // hidden further down.
        if (this.showIconOnly) {
            ButtonIcon customIcon = item.loadCustomIcon(false);
            if (customIcon != null) {
                int iconType = customIcon.sourceType;
                if (iconType == 2) {
                    ((AnimationDrawable)ContextCompat.getDrawable(this.context, R.drawable.animation_hourglass)).start();
                    ButtonIconCache.getInstance().init();
                    throw null;
                } else {
                    // Icon types 102, 3 and 4 load a stored file through Glide from the path built
                    // from the icon's key.
                    if (iconType == 102 || iconType == 3 || iconType == 4) {
                        Context context = this.context;
                        String path = ButtonMasterUtils.customIconPath(context, customIcon.key);
                        Glide.with(context).load(new File(path)).dontAnimate().into(imageView);
                    } else if (iconType == 1) {
                        try {
                            // Resource loading errors are logged and do not stop the bind.
                            imageView.setImageResource(customIcon.iconResId);
                        } catch (Exception e) {
                            ViewUtils.log("d", e.getMessage());
                        }
                    }
                }
            } else {
                // Without a custom icon: type 2 and types other than 1, 3 and 4 use loadIcon2; an
                // empty slot shows the add drawable only in edit mode; types 1, 3 and 4 load their
                // icon URI through Glide if they have one.
                if (actionType == 2) {
                    imageView.setImageDrawable(item.loadIcon2(false));
                } else if (item.isEmptyAction()) {
                    if (this.editMode) {
                        imageView.setImageDrawable(ContextCompat.getDrawable(ButtonMasterUtils.appContext, R.drawable.ic_slot_add));
                    } else {
                        imageView.setImageDrawable(null);
                    }
                } else if (actionType != 1 && actionType != 3 && actionType != 4) {
                    imageView.setImageDrawable(item.loadIcon2(false));
                } else {
                    Uri uri = item.getIconResourceUri();
                    if (uri == null) {
                        imageView.setImageDrawable(item.loadIcon2(false));
                    } else {
                        RequestBuilder<Drawable> request = Glide.with(this.context).load(uri);
                        int size = this.iconPadding;
                        // The load is scaled to the icon size, and IconLoadTarget supplies a
                        // fallback drawable if it fails.
                        request.override(size, size).dontAnimate()
                                .listener(new IconLoadTarget(actionType, item, holder))
                                .into(imageView);
                    }
                }
            }


            // Tint precedence: the item's own icon color comes first, then a theme-colored custom
            // icon, then type rules; a toggled-on item takes tintActive in each branch that
            // handles toggling.
            if (item.isIconColorEnabled()) {
                if (isToggleOn) {
                    imageView.setColorFilter(this.tintActive);
                } else {
                    imageView.setColorFilter(item.getIconColor());
                }
            } else if (customIcon != null) {
                if (customIcon.isThemeColor) {
                    if (isToggleOn) {
                        imageView.setColorFilter(this.tintActive);
                    } else {
                        imageView.setColorFilter(this.tintNormal);
                    }
                } else {
                    // A custom icon that is not theme-colored has its filter cleared only when it
                    // is not toggled on; otherwise the filter is left as it was.
                    if (!isToggleOn) {
                        imageView.clearColorFilter();
                    }
                }
            } else if (actionType != 2 && actionType != 4) {
                if (item.isEmptyAction()) {
                    imageView.setColorFilter(this.tintNormal);
                } else {
                    imageView.clearColorFilter();
                }
            } else {
                if (isToggleOn) {
                    imageView.setColorFilter(this.tintActive);
                } else {
                    imageView.setColorFilter(this.tintNormal);
                }
            }

            ImageView badgeImageView = holder.badgeView;
            // The badge appears only for a toggled-on item with a custom icon that is not
            // theme-colored and no item icon color, and never in edit mode.
            if (this.editMode || item.isIconColorEnabled() || customIcon == null || customIcon.isThemeColor) {
                badgeImageView.setVisibility(View.GONE);
            } else if (isToggleOn) {
                ViewGroup.LayoutParams badgeParams = badgeImageView.getLayoutParams();
                badgeParams.height = this.badgeSize;
                badgeParams.width = this.badgeSize;
                if (badgeParams instanceof RelativeLayout.LayoutParams) {
                    // With labels shown the badge gets a right margin of badgeSize / 4.5; an 18 px
                    // badge gives 4 px.
                    if (this.showLabel) {
                        ((RelativeLayout.LayoutParams)badgeParams).setMargins(0, 0, (int)((float)this.badgeSize / 4.5F), 0);
                    } else {
                        ((RelativeLayout.LayoutParams)badgeParams).setMargins(0, 0, 0, 0);
                    }
                }

                badgeImageView.setLayoutParams(badgeParams);
                badgeImageView.setColorFilter(this.tintActive);
                badgeImageView.setImageResource(R.drawable.ic_badge_on);
                badgeImageView.setVisibility(View.VISIBLE);
            } else {
                badgeImageView.setVisibility(View.GONE);
            }
        }
        TextView labelView = holder.labelView;
        AppCompatTextView textView = (AppCompatTextView)labelView;

        textView.getLayoutParams().height = this.labelHeight;

        // Icon mode uses maxLinesWide text and two lines; the label-only mode uses maxLinesNarrow
        // text and three lines.
        if (this.showIconOnly) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.maxLinesWide);
            labelView.setMaxLines(2);

        } else {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.maxLinesNarrow);
            labelView.setMaxLines(3);

        }

        if (isToggleOn) {
            labelView.setTextColor(this.tintActive);
        } else {
            labelView.setTextColor(this.tintNormal);
        }
        if (actionType == 2) {
            // Custom id 31 shows its effective action name instead of the display name.
            if (item.getCustomId() == 31) {
                labelView.setText(item.getEffectiveActName());
            } else {
                labelView.setText(item.getDisplayName());
            }

        } else if (item.isEmptyAction()) {
            // An empty slot is labelled "add" in edit mode and left blank otherwise.
            if (this.editMode) {
                labelView.setText(ButtonMasterUtils.appContext.getString(R.string.add));
            } else {
                labelView.setText("");
            }
        } else if (actionType == 1 || actionType == 4 || actionType == 3) {
            labelView.setText(item.getDisplayName());
        } else {
            labelView.setText(item.getDisplayName());
        }
        // The edit and delete handles appear only in edit mode and never on empty slots.
        if (this.editMode && !item.isEmptyAction()) {
            ImageView moveButton = holder.moveButton;
            ViewGroup.LayoutParams buttonParams = moveButton.getLayoutParams();
            buttonParams.height = this.buttonSize;
            buttonParams.width = buttonParams.height;
            moveButton.setLayoutParams(buttonParams);

            int padding = this.buttonPadding;
            moveButton.setPadding(padding, padding, padding, padding);
            moveButton.setVisibility(View.VISIBLE);
            moveButton.setImageResource(R.drawable.ic_action_edit);
            moveButton.setColorFilter(this.tintNormal);

            ImageView deleteButton = holder.deleteButton;

            buttonParams = deleteButton.getLayoutParams();
            buttonParams.height = this.buttonSize;
            buttonParams.width = buttonParams.height;
            deleteButton.setLayoutParams(buttonParams);
            padding = this.buttonPadding;
            deleteButton.setPadding(padding, padding, padding, padding);
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setImageResource(R.drawable.ic_slot_delete);

            // The listener keeps the position from bind time, so the full rebind after a drag is
            // what keeps it current.
            ButtonClickAction listener = new ButtonClickAction(this, holder, position);
            deleteButton.setOnClickListener(listener);

        } else {
            holder.moveButton.setVisibility(View.GONE);
            holder.deleteButton.setVisibility(View.GONE);
        }

        RelativeLayout rootView = holder.rootView;
        // Outside edit mode empty slots lose their click listener; every other cell opens or runs
        // its item through ButtonItemClickAction.
        if (this.editMode || !item.isEmptyAction()) {
            ButtonItemClickAction listener_2 = new ButtonItemClickAction(this, position, item, 0);
            rootView.setOnClickListener(listener_2);
        } else {
            rootView.setOnClickListener(null);
        }

        ViewGroup.LayoutParams layoutParams = labelView.getLayoutParams();

        if (this.showLabel) {
            labelView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the label's space in the layout, so the cell height stays the same.
            labelView.setVisibility(View.INVISIBLE);
        }

        // Rule 13 is RelativeLayout.CENTER_IN_PARENT: with icons shown the label is not centred,
        // and without them the label is centred (-1 means true) while the icon is hidden.
        if (this.showIconOnly) {
            ((RelativeLayout.LayoutParams)layoutParams).removeRule(13);
            imageView.setVisibility(View.VISIBLE);
        } else {
            ((RelativeLayout.LayoutParams)layoutParams).addRule(13, -1);
            imageView.setVisibility(View.GONE);
        }

        // The label height is applied again here because the params have just been changed and are
        // written back to the view.
        layoutParams.height = this.labelHeight;
        labelView.setLayoutParams(layoutParams);

        // When the lowest bit of the holder's drag state flags is set the cell gets the drag
        // highlight; otherwise any background is removed.
        if ((holder.getDragStateFlags() & 1) != 0) {
            rootView.setBackgroundColor(ContextCompat.getColor(this.context, R.color.drag_highlight));
        } else {
            rootView.setBackground(null);
        }
    }

    @Override
    public int getItemCount() {
        // The count comes from the MenuSet's itemCount field, the same bound used for the
        // draggable range.
        return this.items.itemCount;
    }
}
