/*
 * Inflates the list screen and keeps its list and ad frame, or builds a bare row that has neither,
 * so both cases share one binding type.
 */
package layout;

import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.obvania.buttonmaster.R;

/**
 * View binding of a list screen (layout activity_developer_mode): the list and the ad frame.
 */
public final class ListScreenBinding {
    /**
     * Typed Object so that both a CoordinatorLayout screen and a RelativeLayout row fit here;
     * readers must cast it before use.
     */
    public final Object root;
    public final FrameLayout container;
    public final ListView listView;

    public ListScreenBinding(Object root, FrameLayout container, ListView listView) {
        this.root = root;
        this.container = container;
        this.listView = listView;
    }

    public static ListScreenBinding inflate(LayoutInflater inflater) {
        // Inflated with no parent and not attached, so the caller must set it as content itself;
        // both children are then found from this root.
        CoordinatorLayout root = (CoordinatorLayout) inflater.inflate(R.layout.activity_developer_mode, null, false);
        return new ListScreenBinding(root, root.findViewById(R.id.ad_container), root.findViewById(R.id.option_list));
    }

    /** An empty row, for a list whose screen is already gone. */
    public static ListScreenBinding inflateEmptyRow(LayoutInflater inflater) {
        // container and listView are null here, so any code sharing this binding must check them
        // before use.
        return new ListScreenBinding(new RelativeLayout(inflater.getContext()), null, null);
    }
}
