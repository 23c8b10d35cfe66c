/*
 * Inflates activity_media_settings without a parent. It keeps the root CoordinatorLayout, the
 * settings ListView and the ad FrameLayout in final fields.
 */
package views;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.obvania.buttonmaster.R;

/**
 * Views of the screen recorder settings screen (layout activity_media_settings): the settings
 * list and the ad container under it.
 */
public final class ScreenRecorderSettingsBinding {
    public final CoordinatorLayout root;
    /**
     * The same object as root, under a second name.
     */
    public final CoordinatorLayout rootLayout;
    public final ListView listView;
    public final FrameLayout adContainer;

    public ScreenRecorderSettingsBinding(CoordinatorLayout root, ListView listView, FrameLayout adContainer) {
        this.root = root;
        this.rootLayout = root;
        this.listView = listView;
        this.adContainer = adContainer;
    }

    public static ScreenRecorderSettingsBinding inflate(LayoutInflater inflater) {
        // Inflated with a null parent and attachToRoot false, so nothing is attached here; the
        // caller adds root itself, for example with setContentView.
        View view = inflater.inflate(R.layout.activity_media_settings, null, false);
        // The child ids are not checked, unlike SwitchRowBinding.bind, so listView or adContainer
        // is null if the layout lacks that id. The root must be a CoordinatorLayout, or the cast
        // throws.
        return new ScreenRecorderSettingsBinding((CoordinatorLayout) view,
                (ListView) view.findViewById(R.id.media_settings_list),
                (FrameLayout) view.findViewById(R.id.media_settings_ad));
    }
}
