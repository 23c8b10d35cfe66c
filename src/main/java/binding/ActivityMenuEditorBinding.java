/*
 * Holds the quick menu editor's views as final fields so the activity can reach them without
 * lookups. Each nested row class wraps one included row layout and has a static bind that finds
 * the row's children by id. The outer class has only a constructor, so the caller must bind the
 * rows first and pass them in. Nothing here sets listeners or values.
 */
package binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.slider.Slider;
import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.ui.widget.MySwitchButton;

/**
 * Views of the quick menu editor (activity_menu_editor), with the three row kinds it includes:
 * switch rows, slider rows and the span-count value row.
 */
public final class ActivityMenuEditorBinding {

    /** A row with an icon, a label and a switch (menu_editor_switch_row). */
    public static final class RowBinding {
        /**
         * The row's root, cast from the view passed to bind.
         */
        public final RelativeLayout rowLayout;
        public final ImageView iconView;
        public final TextView labelView;
        public final MySwitchButton switchButton;

        public RowBinding(RelativeLayout rowLayout, ImageView iconView, TextView labelView, MySwitchButton switchButton) {
            this.rowLayout = rowLayout;
            this.iconView = iconView;
            this.labelView = labelView;
            this.switchButton = switchButton;
        }

        /**
         * The passed view must be the row's own RelativeLayout or the cast throws; findViewById
         * returns null for any id the layout lacks, which leaves that field null.
         */
        public static RowBinding bind(View view) {
            return new RowBinding((RelativeLayout) view, view.findViewById(R.id.row_icon),
                    view.findViewById(R.id.label), view.findViewById(R.id.switch_button));
        }
    }

    /** A row with an icon, a label, a slider and a reset button (menu_editor_slider_row). */
    public static final class SliderRowBinding {
        /**
         * Unlike the other two row kinds, this one keeps no root, so its bind accepts any view
         * that contains the ids.
         */
        public final ImageView iconView;
        public final TextView labelView;
        public final Slider slider;
        public final MaterialButton resetButton;

        public SliderRowBinding(ImageView iconView, TextView labelView, Slider slider, MaterialButton resetButton) {
            this.iconView = iconView;
            this.labelView = labelView;
            this.slider = slider;
            this.resetButton = resetButton;
        }

        /**
         * The slider is found by R.id.row_slider and the reset button by R.id.reset_button; a
         * missing id gives a null field.
         */
        public static SliderRowBinding bind(View view) {
            return new SliderRowBinding(view.findViewById(R.id.row_icon), view.findViewById(R.id.label),
                    view.findViewById(R.id.row_slider), view.findViewById(R.id.reset_button));
        }
    }

    /** A tappable row with an icon, a title, a subtitle and a value (menu_editor_value_row). */
    public static final class ValueRowBinding {
        public final RelativeLayout rowLayout;
        /**
         * Typed as View so callers can set a click listener without depending on the layout type.
         */
        public final View clickArea;
        public final ImageView iconView;
        public final TextView titleView;
        public final TextView subtitleView;
        public final TextView valueView;

        public ValueRowBinding(RelativeLayout rowLayout, ImageView iconView, TextView titleView, TextView subtitleView, TextView valueView) {
            this.rowLayout = rowLayout;
            // clickArea is the same object as rowLayout, so a listener set through either one
            // covers the entire row.
            this.clickArea = rowLayout;
            this.iconView = iconView;
            this.titleView = titleView;
            this.subtitleView = subtitleView;
            this.valueView = valueView;
        }

        /**
         * The three TextViews differ only by id, so swapping row_title and row_subtitle in the
         * layout would silently swap titleView and subtitleView.
         */
        public static ValueRowBinding bind(View view) {
            return new ValueRowBinding((RelativeLayout) view, view.findViewById(R.id.row_icon),
                    view.findViewById(R.id.row_title), view.findViewById(R.id.row_subtitle), view.findViewById(R.id.row_value));
        }
    }

    /**
     * The root of the whole editor layout.
     */
    public final CoordinatorLayout rootLayout;
    /**
     * The item and page counts each have an increase and a decrease button; the decrease pair is
     * declared further down.
     */
    public final MaterialButton increaseItemCountButton;
    public final MaterialButton increasePageCountButton;
    /**
     * opacityRow and scaleRow are both SliderRowBinding, so only their place in the constructor
     * tells them apart.
     */
    public final SliderRowBinding opacityRow;
    /**
     * userColorIcon pairs with userColorSwatch as imageIcon pairs with imageSwatch; the five
     * swatches between them have no icons.
     */
    public final ImageView userColorSwatch;
    public final ImageView userColorIcon;
    public final ImageView whiteSwatch;
    public final ImageView greySwatch;
    public final ImageView pinkSwatch;
    public final ImageView greenSwatch;
    public final ImageView blueSwatch;
    public final MaterialButton decreaseItemCountButton;
    public final MaterialButton decreasePageCountButton;
    /**
     * The five switch rows share one type, so constructor order alone decides which row is which.
     */
    public final RowBinding centerScreenRow;
    public final RowBinding itemIconRow;
    public final RowBinding itemNameRow;
    public final RowBinding pageIndicatorRow;
    public final RowBinding lastViewedPageRow;
    public final MaterialButton homeButton;
    public final ImageView imageSwatch;
    public final ImageView imageIcon;
    /**
     * The editor's content area, held as a FrameLayout.
     */
    public final FrameLayout contentLayout;
    public final SliderRowBinding scaleRow;
    /**
     * The only value row; its valueView shows the span count.
     */
    public final ValueRowBinding spanCountRow;
    public final AppCompatTextView titleView;

    /**
     * Twenty-five arguments, many of the same type: swapping two ImageViews, RowBindings or
     * buttons still compiles but wires the wrong view, so callers must follow the declaration
     * order exactly.
     */
    public ActivityMenuEditorBinding(CoordinatorLayout rootLayout, MaterialButton increaseItemCountButton,
                                     MaterialButton increasePageCountButton, SliderRowBinding opacityRow,
                                     ImageView userColorSwatch, ImageView userColorIcon, ImageView whiteSwatch,
                                     ImageView greySwatch, ImageView pinkSwatch, ImageView greenSwatch, ImageView blueSwatch,
                                     MaterialButton decreaseItemCountButton, MaterialButton decreasePageCountButton,
                                     RowBinding centerScreenRow, RowBinding itemIconRow, RowBinding itemNameRow,
                                     RowBinding pageIndicatorRow, RowBinding lastViewedPageRow, MaterialButton homeButton,
                                     ImageView imageSwatch, ImageView imageIcon, FrameLayout contentLayout,
                                     SliderRowBinding scaleRow, ValueRowBinding spanCountRow, AppCompatTextView titleView) {
        this.rootLayout = rootLayout;
        this.increaseItemCountButton = increaseItemCountButton;
        this.increasePageCountButton = increasePageCountButton;
        this.opacityRow = opacityRow;
        this.userColorSwatch = userColorSwatch;
        this.userColorIcon = userColorIcon;
        this.whiteSwatch = whiteSwatch;
        this.greySwatch = greySwatch;
        this.pinkSwatch = pinkSwatch;
        this.greenSwatch = greenSwatch;
        this.blueSwatch = blueSwatch;
        this.decreaseItemCountButton = decreaseItemCountButton;
        this.decreasePageCountButton = decreasePageCountButton;
        this.centerScreenRow = centerScreenRow;
        this.itemIconRow = itemIconRow;
        this.itemNameRow = itemNameRow;
        this.pageIndicatorRow = pageIndicatorRow;
        this.lastViewedPageRow = lastViewedPageRow;
        this.homeButton = homeButton;
        this.imageSwatch = imageSwatch;
        this.imageIcon = imageIcon;
        this.contentLayout = contentLayout;
        this.scaleRow = scaleRow;
        this.spanCountRow = spanCountRow;
        this.titleView = titleView;
    }
}
