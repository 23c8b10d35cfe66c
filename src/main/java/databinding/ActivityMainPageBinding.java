/*
 * Holds the main page's layout, content container, bottom navigation and toolbar as final
 * references passed in by the caller.
 */
package databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * Views of layout activity_main_page.
 */
public final class ActivityMainPageBinding {

    /**
     * rootView and root are both RelativeLayout. getRoot returns rootView, never root, so the two
     * must not be confused when changing callers.
     */
    public final RelativeLayout rootView;
    public final RelativeLayout root;
    public final FrameLayout contentContainer;
    public final BottomNavigationView navigationBar;
    public final MaterialToolbar toolbar;

    public ActivityMainPageBinding(RelativeLayout rootView, RelativeLayout root, FrameLayout contentContainer,
                                   BottomNavigationView navigationBar, MaterialToolbar toolbar) {
        this.rootView = rootView;
        this.root = root;
        this.contentContainer = contentContainer;
        this.navigationBar = navigationBar;
        this.toolbar = toolbar;
    }

    /**
     * Returns the first constructor argument, typed as a plain View.
     */
    public View getRoot() {
        return rootView;
    }
}
