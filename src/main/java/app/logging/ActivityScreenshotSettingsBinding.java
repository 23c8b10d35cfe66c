/*
 * Holds the views of activity_media_settings used by the screenshot settings screen. inflate
 * creates the layout without a parent, and rows are found later by tag through the root.
 */
package app.logging;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.obvania.buttonmaster.R;

/**
 * Views of the screenshot settings screen (layout activity_media_settings): the settings list and
 * the ad container under it.
 */
public final class ActivityScreenshotSettingsBinding {
    public final CoordinatorLayout root;
    public final ListView listView;
    public final FrameLayout container;

    public ActivityScreenshotSettingsBinding(CoordinatorLayout root, ListView listView, FrameLayout container) {
        this.root = root;
        this.listView = listView;
        this.container = container;
    }

    public static ActivityScreenshotSettingsBinding inflate(LayoutInflater inflater) {
        // The root is returned unattached; the caller must set it as content view before the views
        // appear.
        View view = inflater.inflate(R.layout.activity_media_settings, null, false);
        // The root must be a CoordinatorLayout, or this throws ClassCastException; a missing id
        // leaves that field null.
        return new ActivityScreenshotSettingsBinding((CoordinatorLayout) view,
                (ListView) view.findViewById(R.id.media_settings_list),
                (FrameLayout) view.findViewById(R.id.media_settings_ad));
    }

    /** A settings row by its tag. */
    public View findViewWithTag(Object tag) {
        // Searches the root and all its descendants and returns the first view whose tag equals
        // the given one, or null when none does.
        return root.findViewWithTag(tag);
    }
}
