package bindings;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.appbar.MaterialToolbar;

/**
 * Views of ActivityAccBtnSettings (layout activity_acc_btn_settings). The screen reads the rows
 * under the short names s, t and u.
 */
public final class AccBtnSettingsBinding {
    public final CoordinatorLayout root;
    public final RelativeLayout headerLayout;
    /** The row of the accessibility button's button. */
    public final NavigationRowBinding s;
    /** The header card whose switch shows whether the service runs. */
    public final SwitchHeaderBinding t;
    /** The ad container. */
    public final FrameLayout u;
    public final NestedScrollView nestedScrollView;
    public final ScrollView scrollView;
    public final RelativeLayout scrollContent;
    public final ImageView imageView;
    public final MaterialToolbar toolbar;

    public AccBtnSettingsBinding(CoordinatorLayout root, RelativeLayout headerLayout, NavigationRowBinding buttonRow,
                                 SwitchHeaderBinding switchHeader, FrameLayout container, NestedScrollView nestedScrollView,
                                 ScrollView scrollView, RelativeLayout scrollContent, ImageView imageView, MaterialToolbar toolbar) {
        this.root = root;
        this.headerLayout = headerLayout;
        this.s = buttonRow;
        this.t = switchHeader;
        this.u = container;
        this.nestedScrollView = nestedScrollView;
        this.scrollView = scrollView;
        this.scrollContent = scrollContent;
        this.imageView = imageView;
        this.toolbar = toolbar;
    }
}
