/*
 * Inflates a settings page's layout and keeps its root and its RecyclerView. inflate is the only
 * place views are found, and it fails at once if the list is absent.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.obvania.buttonmaster.R;

/**
 * Views of layout settings_list, the list of a settings page.
 */
public final class SettingsListBinding {

    public final RelativeLayout root;
    public final RecyclerView listView;

    public SettingsListBinding(RelativeLayout root, RecyclerView listView) {
        this.root = root;
        this.listView = listView;
    }

    public View getRoot() {
        return root;
    }

    public static SettingsListBinding inflate(LayoutInflater inflater, ViewGroup container) {
        // The container only supplies layout params for the root. With attachToRoot false, the
        // view is not added to it, and the caller must place it.
        View view = inflater.inflate(R.layout.settings_list, container, false);
        RecyclerView listView = view.findViewById(R.id.listView);
        if (listView == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(view.getResources().getResourceName(R.id.listView)));
        }
        return new SettingsListBinding((RelativeLayout) view, listView);
    }
}
