/*
 * Inflates the custom toast layout and pairs its full-screen root with a nested binding for the
 * toast box, so the caller reaches the message through customLayoutToast.textMessage.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvania.buttonmaster.R;

/**
 * Views of layout relative_layout_custom_toast: the full-screen root and the toast box in it.
 */
public final class RelativeLayoutCustomToastBinding {

    public final RelativeLayout root;
    public final LayoutCustomToastBinding customLayoutToast;

    public RelativeLayoutCustomToastBinding(RelativeLayout root, LayoutCustomToastBinding customLayoutToast) {
        this.root = root;
        this.customLayoutToast = customLayoutToast;
    }

    public RelativeLayout getRoot() {
        return root;
    }

    public static RelativeLayoutCustomToastBinding inflate(LayoutInflater inflater) {
        // With a null parent, the XML root's layout_ attributes are ignored and nothing is
        // attached; the caller places the view itself.
        RelativeLayout root = (RelativeLayout) inflater.inflate(R.layout.relative_layout_custom_toast, null, false);
        // Both lookups search the whole inflated tree, and their results are passed on exactly as
        // found.
        LinearLayout toast = root.findViewById(R.id.custom_layout_toast);
        TextView message = root.findViewById(R.id.text_message);
        return new RelativeLayoutCustomToastBinding(root, new LayoutCustomToastBinding(toast, message));
    }

    /**
     * The toast box: its message text.
     */
    public static final class LayoutCustomToastBinding {
        public final LinearLayout root;
        public final TextView textMessage;

        public LayoutCustomToastBinding(LinearLayout root, TextView textMessage) {
            this.root = root;
            this.textMessage = textMessage;
        }

        public View getRoot() {
            return root;
        }
    }
}
