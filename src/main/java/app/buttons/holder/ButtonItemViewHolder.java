/*
 * Builds a RecyclerView row holder for an integer view type. Each known type inflates its own
 * layout, checks that the child views it needs are present, and copies the ones it uses into the
 * holder's public fields; fields a layout does not supply stay null. Types 1, 3, 4, 5, 6, 8 and 10
 * look children up one at a time and throw NullPointerException naming the first missing ID, while
 * types 0 and 2 go through binding classes. When tintIcon is true, the icon gets a SRC_IN colour
 * filter from ViewUtils.resolveColor for R.attr.colorPrimary. Any other type, such as 7 or 9,
 * gives a bare row holding only its root.
 */
package app.buttons.holder;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.obvania.buttonmaster.ui.widget.MySwitchButton;

import logging.ToggleRowBinding;
import app.logging.ViewUtils;
import com.obvania.buttonmaster.R;

import app.binding.RowBinding;

/**
 * Fields set by create, per type: 0 gets container, icon and title; 1 adds switch and action
 * button; 2 adds switch and footer; 3 adds switch; 4 and 5 add subtitle; 6 adds subtitle, switch
 * and action button; 8 adds subtitle and action button; 10 adds action button. All fields are
 * public and mutable, so callers can read or replace them after creation.
 */
public final class ButtonItemViewHolder extends RecyclerView.ViewHolder {

    /**
     * Typed as ViewGroup so that it can hold the inner RelativeLayout (most types), a
     * MaterialCardView (type 3) or the row root itself (type 5).
     */
    public ViewGroup container;
    /**
     * Left null for the default row, which is also the only path that skips tinting when tintIcon
     * is true.
     */
    public ImageView iconView;
    public TextView titleText;
    public TextView subtitleText;
    /**
     * Types 1, 6 and 10 fill this from listitem_action_button, but type 8 fills it from
     * listitem_second_button, so callers see a single field whichever ID the layout uses.
     */
    public MaterialButton actionButton;
    /**
     * Filled for types 1, 2, 3 and 6 only; null for every other type.
     */
    public MySwitchButton toggleSwitch;
    /**
     * Only type 2 sets this field.
     */
    public RelativeLayout footerLayout;
    public String label;

    /** The row view (itemView) under the names the settings screens use. */
    public final RelativeLayout root;
    public final RelativeLayout rootView;

    /**
     * Passes root to super, so itemView, root and rootView are the same object; every other field
     * stays null until create fills it.
     */
    public ButtonItemViewHolder(RelativeLayout root) {
        super(root);
        this.root = root;
        this.rootView = root;
    }

    /**
     * Returns a new holder and never returns null: a missing required child throws
     * NullPointerException, and a child or root of the wrong class throws ClassCastException at
     * its cast. Every layout is inflated with a null parent and attach false, so the XML root's
     * layout_ attributes are not applied when the view is inflated.
     */
    public static ButtonItemViewHolder create(LayoutInflater inflater, int viewType, boolean tintIcon) {

        // Type 0 relies on RowBinding to inflate the row and supply its children, so this branch
        // has no missing-view check of its own.
        if (viewType == 0) {
            // Basic row
            final RowBinding binding = RowBinding.inflate(inflater);
            final RelativeLayout root = binding.rootLayout;
            final ButtonItemViewHolder holder = new ButtonItemViewHolder(root);
            holder.container = binding.innerLayout;
            holder.iconView = binding.iconImage;

            // SRC_IN keeps only the icon's alpha and paints the filter colour into it, so a
            // multi-coloured icon becomes a single-coloured shape.
            if (tintIcon) {
                holder.iconView.setColorFilter(
                        ViewUtils.resolveColor(
                                root.getContext(),
                                R.attr.colorPrimary,
                                Color.BLUE),
                        PorterDuff.Mode.SRC_IN
                );
            }

            holder.titleText = binding.labelText;
            return holder;
        }

        if (viewType == 1) {
            // Toggle + action button
            final View view = inflater.inflate(R.layout.list_item_toggle_action, null, false);
            // Every required child is looked up in order; the first missing one is reported
            int missingId;
            // A labeled block stands in for a chain of nested ifs: each failed lookup records its
            // ID and breaks out to the throw below, and a successful run always returns from
            // inside the block.
            lookup:
            {
                // In this layout the ID flashlight_torch_icon names the inner RelativeLayout that
                // becomes container, not an icon view.
                final RelativeLayout innerLayout = (RelativeLayout) ViewUtils.findChildViewById(view, R.id.flashlight_torch_icon);
                if (innerLayout == null) {
                    missingId = R.id.flashlight_torch_icon;
                    break lookup;
                }
                // This view must exist for creation to succeed, even though the holder keeps no
                // reference to it; the same applies to the text layout and arrow checks below.
                if (ViewUtils.findChildViewById(view, R.id.listitem_checkbox_cover) == null) {
                    missingId = R.id.listitem_checkbox_cover;
                    break lookup;
                }

                final MySwitchButton toggleSwitch = (MySwitchButton) ViewUtils.findChildViewById(view, R.id.listitem_switch_button);
                if (toggleSwitch == null) {
                    missingId = R.id.listitem_switch_button;
                    break lookup;
                }
                final ImageView iconImage = (ImageView) ViewUtils.findChildViewById(view, R.id.listitem_item_icon);
                if (iconImage == null) {
                    missingId = R.id.listitem_item_icon;
                    break lookup;
                }
                final MaterialButton actionBtn = (MaterialButton) ViewUtils.findChildViewById(view, R.id.listitem_action_button);
                if (actionBtn == null) {
                    missingId = R.id.listitem_action_button;
                    break lookup;
                }
                final TextView labelTxt = (TextView) ViewUtils.findChildViewById(view, R.id.text_title);
                if (labelTxt == null) {
                    missingId = R.id.text_title;
                    break lookup;
                }
                if ((LinearLayout) ViewUtils.findChildViewById(view, R.id.listitem_text_layout) == null) {
                    missingId = R.id.listitem_text_layout;
                    break lookup;
                }
                if ((ImageView) ViewUtils.findChildViewById(view, R.id.listitem_arrow) == null) {
                    missingId = R.id.listitem_arrow;
                    break lookup;
                }

                // The cast happens only after every lookup has passed, so a layout whose root is
                // not a RelativeLayout fails here with ClassCastException rather than with the
                // missing-view message.
                final RelativeLayout root = (RelativeLayout) view;
                final ButtonItemViewHolder holder = new ButtonItemViewHolder(root);
                holder.container = innerLayout;
                holder.iconView = iconImage;

                if (tintIcon) {
                    holder.iconView.setColorFilter(
                            ViewUtils.resolveColor(root.getContext(), R.attr.colorPrimary, Color.BLUE),
                            PorterDuff.Mode.SRC_IN
                    );
                }

                holder.titleText = labelTxt;
                holder.toggleSwitch = toggleSwitch;
                holder.actionButton = actionBtn;

                return holder;
            }
            // Control reaches this line only through a break, and each break assigns missingId
            // first, which is what lets the compiler accept it as definitely assigned.
            // getResourceName returns the full "package:id/name" form, so the message names the
            // exact missing entry.
            throw new NullPointerException(
                    "Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
        }

        // Type 2 hands the inflated view to ToggleRowBinding.bind and trusts it to supply every
        // child, so there is no lookup block here.
        if (viewType == 2) {
            // Toggle + footer
            final ToggleRowBinding binding =
                    ToggleRowBinding.bind(inflater.inflate(R.layout.list_item_toggle_footer, null, false));

            final RelativeLayout root = binding.rootView;
            final ButtonItemViewHolder holder =
                    new ButtonItemViewHolder(root);

            holder.container = binding.innerLayout;
            holder.iconView = binding.iconImage;

            if (tintIcon) {
                holder.iconView.setColorFilter(
                        ViewUtils.resolveColor(root.getContext(), R.attr.colorPrimary, Color.BLUE),
                        PorterDuff.Mode.SRC_IN
                );
            }

            holder.titleText = binding.labelText;
            holder.toggleSwitch = binding.toggleSwitch;
            // footerLayout is read only from this binding, which is why type 2 is the only type
            // that sets it.
            holder.footerLayout = binding.footerLayout;
            return holder;
        }

        // Unlike the other types, this lookup expects the view under flashlight_torch_icon to be a
        // MaterialCardView, and that card becomes container.
        if (viewType == 3) {
            // Card row with toggle
            final View view = inflater.inflate(R.layout.list_item_card_toggle, null, false);
            int missingId;
            lookup:
            {
                final MaterialCardView cardView = (MaterialCardView) ViewUtils.findChildViewById(view, R.id.flashlight_torch_icon);
                if (cardView == null) {
                    missingId = R.id.flashlight_torch_icon;
                    break lookup;
                }
                if (ViewUtils.findChildViewById(view, R.id.listitem_checkbox_cover) == null) {
                    missingId = R.id.listitem_checkbox_cover;
                    break lookup;
                }

                final MySwitchButton toggleSwitch = (MySwitchButton) ViewUtils.findChildViewById(view, R.id.listitem_switch_button);
                if (toggleSwitch == null) {
                    missingId = R.id.listitem_switch_button;
                    break lookup;
                }
                final ImageView iconImage = (ImageView) ViewUtils.findChildViewById(view, R.id.listitem_item_icon);
                if (iconImage == null) {
                    missingId = R.id.listitem_item_icon;
                    break lookup;
                }
                final TextView labelTxt = (TextView) ViewUtils.findChildViewById(view, R.id.text_title);
                if (labelTxt == null) {
                    missingId = R.id.text_title;
                    break lookup;
                }
                if ((LinearLayout) ViewUtils.findChildViewById(view, R.id.listitem_text_layout) == null) {
                    missingId = R.id.listitem_text_layout;
                    break lookup;
                }
                // listitem_extra_layout is required only in this card layout; no other type checks
                // for it.
                if ((RelativeLayout) ViewUtils.findChildViewById(view, R.id.listitem_extra_layout) == null) {
                    missingId = R.id.listitem_extra_layout;
                    break lookup;
                }
                if ((ImageView) ViewUtils.findChildViewById(view, R.id.listitem_arrow) == null) {
                    missingId = R.id.listitem_arrow;
                    break lookup;
                }

                // The root is still cast to RelativeLayout, so the card is a child of the row root
                // and not the root itself.
                final RelativeLayout root = (RelativeLayout) view;
                final ButtonItemViewHolder holder = new ButtonItemViewHolder(root);
                holder.container = cardView;
                holder.iconView = iconImage;

                if (tintIcon) {
                    holder.iconView.setColorFilter(
                            ViewUtils.resolveColor(root.getContext(), R.attr.colorPrimary, Color.BLUE),
                            PorterDuff.Mode.SRC_IN
                    );
                }

                holder.titleText = labelTxt;
                holder.toggleSwitch = toggleSwitch;
                return holder;
            }
            throw new NullPointerException(
                    "Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
        }

        // Example: if listitem_item_icon and text_title are found but text_subtitle is not,
        // missingId is set to R.id.text_subtitle, the block is left, and the throw reports
        // "Missing required view with ID: " followed by that resource's full name.
        if (viewType == 4) {
            // Title + subtitle row
            final View view = inflater.inflate(R.layout.list_item_subtitle, null, false);
            int missingId;
            lookup:
            {
                final RelativeLayout innerLayout = (RelativeLayout) ViewUtils.findChildViewById(view, R.id.flashlight_torch_icon);
                if (innerLayout == null) {
                    missingId = R.id.flashlight_torch_icon;
                    break lookup;
                }
                if (ViewUtils.findChildViewById(view, R.id.listitem_checkbox_cover) == null) {
                    missingId = R.id.listitem_checkbox_cover;
                    break lookup;
                }

                final ImageView iconImage = (ImageView) ViewUtils.findChildViewById(view, R.id.listitem_item_icon);
                if (iconImage == null) {
                    missingId = R.id.listitem_item_icon;
                    break lookup;
                }
                final TextView titleTxt = (TextView) ViewUtils.findChildViewById(view, R.id.text_title);
                if (titleTxt == null) {
                    missingId = R.id.text_title;
                    break lookup;
                }
                final TextView subtitleTxt = (TextView) ViewUtils.findChildViewById(view, R.id.text_subtitle);
                if (subtitleTxt == null) {
                    missingId = R.id.text_subtitle;
                    break lookup;
                }

                final RelativeLayout root = (RelativeLayout) view;
                final ButtonItemViewHolder holder = new ButtonItemViewHolder(root);
                holder.container = innerLayout;
                holder.iconView = iconImage;

                if (tintIcon) {
                    holder.iconView.setColorFilter(
                            ViewUtils.resolveColor(root.getContext(), R.attr.colorPrimary, Color.BLUE),
                            PorterDuff.Mode.SRC_IN
                    );
                }

                holder.titleText = titleTxt;
                holder.subtitleText = subtitleTxt;
                return holder;
            }
            throw new NullPointerException(
                    "Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
        }

        // This layout has no separate inner layout, so the root serves both as itemView and as
        // container.
        if (viewType == 5) {
            // Title + subtitle row; the inflated root is also the container
            final View view = inflater.inflate(R.layout.list_item_subtitle_arrow, null, false);
            // The root is cast before any lookup, so a wrong root class fails with
            // ClassCastException before the missing-view checks run.
            final RelativeLayout root = (RelativeLayout) view;
            int missingId;
            lookup:
            {
                // No flashlight_torch_icon lookup happens here, because container comes from the
                // root rather than from a child.
                if (ViewUtils.findChildViewById(view, R.id.listitem_checkbox_cover) == null) {
                    missingId = R.id.listitem_checkbox_cover;
                    break lookup;
                }
                final ImageView iconImage = (ImageView) ViewUtils.findChildViewById(view, R.id.listitem_item_icon);
                if (iconImage == null) {
                    missingId = R.id.listitem_item_icon;
                    break lookup;
                }
                final TextView titleTxt = (TextView) ViewUtils.findChildViewById(view, R.id.text_title);
                if (titleTxt == null) {
                    missingId = R.id.text_title;
                    break lookup;
                }
                final TextView subtitleTxt = (TextView) ViewUtils.findChildViewById(view, R.id.text_subtitle);
                if (subtitleTxt == null) {
                    missingId = R.id.text_subtitle;
                    break lookup;
                }
                if ((ImageView) ViewUtils.findChildViewById(view, R.id.listitem_arrow) == null) {
                    missingId = R.id.listitem_arrow;
                    break lookup;
                }

                final ButtonItemViewHolder holder = new ButtonItemViewHolder(root);
                holder.container = root;
                holder.iconView = iconImage;

                if (tintIcon) {
                    holder.iconView.setColorFilter(
                            ViewUtils.resolveColor(root.getContext(), R.attr.colorPrimary, Color.BLUE),
                            PorterDuff.Mode.SRC_IN
                    );
                }

                holder.titleText = titleTxt;
                holder.subtitleText = subtitleTxt;
                return holder;
            }
            throw new NullPointerException(
                    "Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
        }

        // Type 8 is tested before type 6; each check is a plain equality, so their order does not
        // change which branch runs.
        if (viewType == 8) {
            // Title + subtitle + action button
            final View view = inflater.inflate(R.layout.list_item_subtitle_button, null, false);
            int missingId;
            lookup:
            {
                final RelativeLayout innerLayout = (RelativeLayout) ViewUtils.findChildViewById(view, R.id.flashlight_torch_icon);
                if (innerLayout == null) {
                    missingId = R.id.flashlight_torch_icon;
                    break lookup;
                }
                if (ViewUtils.findChildViewById(view, R.id.listitem_checkbox_cover) == null) {
                    missingId = R.id.listitem_checkbox_cover;
                    break lookup;
                }

                // The second button is required and stored as actionButton, and this layout has no
                // switch.
                final MaterialButton actionBtn2 = (MaterialButton) ViewUtils.findChildViewById(view, R.id.listitem_second_button);
                if (actionBtn2 == null) {
                    missingId = R.id.listitem_second_button;
                    break lookup;
                }
                final ImageView iconImage = (ImageView) ViewUtils.findChildViewById(view, R.id.listitem_item_icon);
                if (iconImage == null) {
                    missingId = R.id.listitem_item_icon;
                    break lookup;
                }
                final TextView titleTxt = (TextView) ViewUtils.findChildViewById(view, R.id.text_title);
                if (titleTxt == null) {
                    missingId = R.id.text_title;
                    break lookup;
                }
                final TextView subtitleTxt = (TextView) ViewUtils.findChildViewById(view, R.id.text_subtitle);
                if (subtitleTxt == null) {
                    missingId = R.id.text_subtitle;
                    break lookup;
                }
                if ((ImageView) ViewUtils.findChildViewById(view, R.id.listitem_arrow) == null) {
                    missingId = R.id.listitem_arrow;
                    break lookup;
                }

                final RelativeLayout root = (RelativeLayout) view;
                final ButtonItemViewHolder holder = new ButtonItemViewHolder(root);
                holder.container = innerLayout;
                holder.iconView = iconImage;

                if (tintIcon) {
                    holder.iconView.setColorFilter(
                            ViewUtils.resolveColor(root.getContext(), R.attr.colorPrimary, Color.BLUE),
                            PorterDuff.Mode.SRC_IN
                    );
                }

                holder.titleText = titleTxt;
                holder.subtitleText = subtitleTxt;
                holder.actionButton = actionBtn2;
                return holder;
            }
            throw new NullPointerException(
                    "Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
        }

        // Type 6 requires both listitem_switch_button and listitem_action_button, and unlike type
        // 1 it also requires text_subtitle.
        if (viewType == 6) {
            // Subtitle + Action + (toggle)
            final View view = inflater.inflate(R.layout.list_item_subtitle_toggle_action, null, false);
            int missingId;
            lookup:
            {
                final RelativeLayout innerLayout = (RelativeLayout) ViewUtils.findChildViewById(view, R.id.flashlight_torch_icon);
                if (innerLayout == null) {
                    missingId = R.id.flashlight_torch_icon;
                    break lookup;
                }
                if (ViewUtils.findChildViewById(view, R.id.listitem_checkbox_cover) == null) {
                    missingId = R.id.listitem_checkbox_cover;
                    break lookup;
                }

                final MySwitchButton toggleSwitch = (MySwitchButton) ViewUtils.findChildViewById(view, R.id.listitem_switch_button);
                if (toggleSwitch == null) {
                    missingId = R.id.listitem_switch_button;
                    break lookup;
                }
                final ImageView iconImage = (ImageView) ViewUtils.findChildViewById(view, R.id.listitem_item_icon);
                if (iconImage == null) {
                    missingId = R.id.listitem_item_icon;
                    break lookup;
                }
                final MaterialButton actionBtn = (MaterialButton) ViewUtils.findChildViewById(view, R.id.listitem_action_button);
                if (actionBtn == null) {
                    missingId = R.id.listitem_action_button;
                    break lookup;
                }
                final TextView titleTxt = (TextView) ViewUtils.findChildViewById(view, R.id.text_title);
                if (titleTxt == null) {
                    missingId = R.id.text_title;
                    break lookup;
                }
                final TextView subtitleTxt = (TextView) ViewUtils.findChildViewById(view, R.id.text_subtitle);
                if (subtitleTxt == null) {
                    missingId = R.id.text_subtitle;
                    break lookup;
                }

                final RelativeLayout root = (RelativeLayout) view;
                final ButtonItemViewHolder holder = new ButtonItemViewHolder(root);
                holder.container = innerLayout;
                holder.iconView = iconImage;

                if (tintIcon) {
                    holder.iconView.setColorFilter(
                            ViewUtils.resolveColor(root.getContext(), R.attr.colorPrimary, Color.BLUE),
                            PorterDuff.Mode.SRC_IN
                    );
                }

                holder.titleText = titleTxt;
                holder.subtitleText = subtitleTxt;
                holder.toggleSwitch = toggleSwitch;
                holder.actionButton = actionBtn;
                return holder;
            }
            throw new NullPointerException(
                    "Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
        }

        // Type 10 checks neither listitem_checkbox_cover nor listitem_arrow, so a layout may leave
        // both out.
        if (viewType == 10) {
            // Title + action button
            final View view = inflater.inflate(R.layout.list_item_title_action, null, false);
            int missingId;
            lookup:
            {
                final RelativeLayout innerLayout = (RelativeLayout) ViewUtils.findChildViewById(view, R.id.flashlight_torch_icon);
                if (innerLayout == null) {
                    missingId = R.id.flashlight_torch_icon;
                    break lookup;
                }
                final ImageView iconImage = (ImageView) ViewUtils.findChildViewById(view, R.id.listitem_item_icon);
                if (iconImage == null) {
                    missingId = R.id.listitem_item_icon;
                    break lookup;
                }
                final MaterialButton actionBtn = (MaterialButton) ViewUtils.findChildViewById(view, R.id.listitem_action_button);
                if (actionBtn == null) {
                    missingId = R.id.listitem_action_button;
                    break lookup;
                }
                final TextView titleTxt = (TextView) ViewUtils.findChildViewById(view, R.id.text_title);
                if (titleTxt == null) {
                    missingId = R.id.text_title;
                    break lookup;
                }
                // Here the text layout is cast to RelativeLayout, whereas type 1 casts it to
                // LinearLayout, so a present view of another class throws ClassCastException
                // instead of giving the missing-view message.
                if ((RelativeLayout) ViewUtils.findChildViewById(view, R.id.listitem_text_layout) == null) {
                    missingId = R.id.listitem_text_layout;
                    break lookup;
                }

                final RelativeLayout root = (RelativeLayout) view;
                final ButtonItemViewHolder holder = new ButtonItemViewHolder(root);
                holder.container = innerLayout;
                holder.iconView = iconImage;

                if (tintIcon) {
                    holder.iconView.setColorFilter(
                            ViewUtils.resolveColor(root.getContext(), R.attr.colorPrimary, Color.BLUE),
                            PorterDuff.Mode.SRC_IN
                    );
                }

                holder.titleText = titleTxt;
                holder.actionButton = actionBtn;
                return holder;
            }
            throw new NullPointerException(
                    "Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
        }

        // Default: basic row
        final RowBinding binding = RowBinding.inflate(inflater);
        // Only the root of the binding is kept: container, iconView and titleText stay null and
        // tintIcon has no effect, so callers must not assume any child field is set for an
        // unlisted type.
        return new ButtonItemViewHolder(binding.rootLayout);
    }
}
