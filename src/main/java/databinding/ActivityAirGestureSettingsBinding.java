/*
 * Holds final references to the views of the air-gesture screen. There is no bind method, so the
 * caller finds each view and passes it in. The screen-off and screen-on settings use parallel sets
 * of fields: a button item, a preview layout, a gesture item, an in-call switch row and an image.
 */
package databinding;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import bindings.SwitchRowBinding;

import rows.InfoRowBinding;

/**
 * View binding of the air-gesture screen (layout activity_air_gesture_settings).
 */
public final class ActivityAirGestureSettingsBinding {
    public final CoordinatorLayout root;
    public final DescriptionCardBinding callGestureCard;
    public final FrameLayout contentHolder;
    /**
     * InfoRowBinding comes from the rows package and SwitchRowBinding from the bindings package.
     * ButtonSettingsBinding uses views.SwitchRowBinding instead, a different class with the same
     * simple name, so row bindings cannot be moved between these screens.
     */
    public final InfoRowBinding globalEnabledRow;
    public final ListItemBinding screenOffButtonItem;
    public final RelativeLayout screenOffPreview;
    public final ListItemBinding screenOffGestureItem;
    public final SwitchRowBinding screenOffInCallRow;
    public final ListItemBinding screenOnButtonItem;
    public final RelativeLayout screenOnPreview;
    public final ListItemBinding screenOnGestureItem;
    public final SwitchRowBinding screenOnInCallRow;
    public final SwitchRowBinding stopInAppsRow;
    public final InfoRowBinding iconPreviewRow;
    public final ImageView screenOffImage;
    public final ImageView screenOnImage;

    /**
     * Stores every argument as given, without null checks. Several neighbouring parameters share a
     * type, such as the ListItemBinding, RelativeLayout, ListItemBinding run for each screen state
     * and the three SwitchRowBinding rows. Swapped arguments still compile, so a caller must keep
     * field order.
     */
    public ActivityAirGestureSettingsBinding(CoordinatorLayout root, DescriptionCardBinding callGestureCard,
            FrameLayout contentHolder, InfoRowBinding globalEnabledRow, ListItemBinding screenOffButtonItem,
            RelativeLayout screenOffPreview, ListItemBinding screenOffGestureItem, SwitchRowBinding screenOffInCallRow,
            ListItemBinding screenOnButtonItem, RelativeLayout screenOnPreview, ListItemBinding screenOnGestureItem,
            SwitchRowBinding screenOnInCallRow, SwitchRowBinding stopInAppsRow, InfoRowBinding iconPreviewRow,
            ImageView screenOffImage, ImageView screenOnImage) {
        this.root = root;
        this.callGestureCard = callGestureCard;
        this.contentHolder = contentHolder;
        this.globalEnabledRow = globalEnabledRow;
        this.screenOffButtonItem = screenOffButtonItem;
        this.screenOffPreview = screenOffPreview;
        this.screenOffGestureItem = screenOffGestureItem;
        this.screenOffInCallRow = screenOffInCallRow;
        this.screenOnButtonItem = screenOnButtonItem;
        this.screenOnPreview = screenOnPreview;
        this.screenOnGestureItem = screenOnGestureItem;
        this.screenOnInCallRow = screenOnInCallRow;
        this.stopInAppsRow = stopInAppsRow;
        this.iconPreviewRow = iconPreviewRow;
        this.screenOffImage = screenOffImage;
        this.screenOnImage = screenOnImage;
    }
}
