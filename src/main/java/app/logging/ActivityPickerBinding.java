/*
 * Holds the views of activity_picker_action that the picker activity uses. inflate builds the
 * layout with no parent and looks each view up by id, so the caller still has to set getRoot() as
 * its content view.
 */
package app.logging;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.obvania.buttonmaster.R;

/** Views of activity_picker_action that ActivityPickerAction uses. */
public final class ActivityPickerBinding {
    public final LinearLayout rootView;
    public final TabLayout tabLayout;
    public final ViewPager2 viewPager;
    public final LinearLayout selectionBar;
    public final Button okButton;
    public final FrameLayout adContainer;

    /**
     * Expects non-null views; inflate passes whatever findViewById returned.
     */
    public ActivityPickerBinding(LinearLayout rootView, TabLayout tabLayout, ViewPager2 viewPager,
                                 LinearLayout selectionBar, Button okButton, FrameLayout adContainer) {
        this.rootView = rootView;
        this.tabLayout = tabLayout;
        this.viewPager = viewPager;
        this.selectionBar = selectionBar;
        this.okButton = okButton;
        this.adContainer = adContainer;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityPickerBinding inflate(LayoutInflater inflater) {
        // Null parent with attachToRoot false returns the layout's own root, not attached
        // anywhere, and its layout params are not resolved against any parent.
        View root = inflater.inflate(R.layout.activity_picker_action, null, false);
        // The root must be a LinearLayout and each id must name a view of the cast type, or
        // inflate throws ClassCastException. An id missing from the layout gives a null field
        // instead.
        return new ActivityPickerBinding((LinearLayout) root,
                (TabLayout) root.findViewById(R.id.tabLayout),
                (ViewPager2) root.findViewById(R.id.viewPager),
                (LinearLayout) root.findViewById(R.id.selectionBar),
                (Button) root.findViewById(R.id.okButton),
                (FrameLayout) root.findViewById(R.id.adContainer));
    }
}
