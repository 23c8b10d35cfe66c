/*
 * Stores the air-gesture test screen's views as given, including a nested switch header binding.
 */
package bindings;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * View binding of the air-gesture test (layout activity_air_gesture_testing).
 */
public final class AirGestureTestingBinding {
    public final CoordinatorLayout root;
    public final TextView description;
    /**
     * Uses the same SwitchHeaderBinding card type that AccBtnSettingsBinding holds.
     */
    public final SwitchHeaderBinding header;
    public final FrameLayout container;
    public final ImageView preview;
    public final TextView footer;

    /**
     * description and footer are both TextViews, so passing them in the wrong order would swap
     * them silently.
     */
    public AirGestureTestingBinding(CoordinatorLayout root, TextView description, SwitchHeaderBinding header,
            FrameLayout container, ImageView preview, TextView footer) {
        this.root = root;
        this.description = description;
        this.header = header;
        this.container = container;
        this.preview = preview;
        this.footer = footer;
    }
}
