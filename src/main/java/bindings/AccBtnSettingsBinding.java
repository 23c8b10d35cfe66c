/*
 * Bundles the accessibility button settings screen's views, including two nested bindings for the
 * navigation row and the switch header card, so the activity reaches all of them through one
 * object.
 */
package bindings;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.appbar.MaterialToolbar;

/**
 * Views of ActivityAccBtnSettings (layout activity_acc_btn_settings).
 */
public final class AccBtnSettingsBinding {
    public final CoordinatorLayout root;
    public final RelativeLayout headerLayout;
    /** The row of the accessibility button's button. */
    public final NavigationRowBinding buttonRow;
    /** The header card whose switch shows whether the service runs. */
    public final SwitchHeaderBinding switchHeader;
    /** The ad container. */
    public final FrameLayout adContainer;
    /**
     * nestedScrollView and scrollView are separate fields of different types; each is stored as
     * passed, and neither is derived from the other.
     */
    public final NestedScrollView nestedScrollView;
    public final ScrollView scrollView;
    public final RelativeLayout scrollContent;
    public final ImageView imageView;
    public final MaterialToolbar toolbar;

    /**
     * The arguments follow the field order, except that the ad frame arrives under the name
     * container.
     */
    public AccBtnSettingsBinding(CoordinatorLayout root, RelativeLayout headerLayout, NavigationRowBinding buttonRow,
                                 SwitchHeaderBinding switchHeader, FrameLayout container, NestedScrollView nestedScrollView,
                                 ScrollView scrollView, RelativeLayout scrollContent, ImageView imageView, MaterialToolbar toolbar) {
        this.root = root;
        this.headerLayout = headerLayout;
        this.buttonRow = buttonRow;
        this.switchHeader = switchHeader;
        // The one field whose name differs from its parameter: container is stored as adContainer.
        this.adContainer = container;
        this.nestedScrollView = nestedScrollView;
        this.scrollView = scrollView;
        this.scrollContent = scrollContent;
        this.imageView = imageView;
        this.toolbar = toolbar;
    }
}
