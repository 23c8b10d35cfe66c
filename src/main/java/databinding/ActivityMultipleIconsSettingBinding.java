/*
 * Holds final references to the duration row, the random-change switch row, the icon list and the
 * tip text of the multiple-icons screen, all passed in by the caller.
 */
package databinding;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import itembinding.SettingItemSwitchBinding;
import itembinding.SettingItemValueBinding;

/** Views of activity_multiple_icons_setting that ActivityMultipleIconsSetting uses. */
public final class ActivityMultipleIconsSettingBinding {
    public final CoordinatorLayout rootView;
    /**
     * durationItem and randomItem are item bindings from the itembinding package, not plain views.
     */
    public final SettingItemValueBinding durationItem;
    public final SettingItemSwitchBinding randomItem;
    public final RecyclerView recyclerView;
    public final AppCompatTextView tipText;

    public ActivityMultipleIconsSettingBinding(CoordinatorLayout rootView, SettingItemValueBinding durationItem,
                                               SettingItemSwitchBinding randomItem, RecyclerView recyclerView,
                                               AppCompatTextView tipText) {
        this.rootView = rootView;
        this.durationItem = durationItem;
        this.randomItem = randomItem;
        this.recyclerView = recyclerView;
        this.tipText = tipText;
    }

    /**
     * Returns the CoordinatorLayout type, not View, so callers can use it without a cast.
     */
    public CoordinatorLayout getRoot() {
        return rootView;
    }
}
