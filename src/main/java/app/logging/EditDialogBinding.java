/*
 * Holds the two text fields of the button edit dialog and their layouts. The constructor also
 * stores the same three views under a second set of names.
 */
package app.logging;

import android.view.View;
import android.widget.ScrollView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Views of the button edit dialog: the name field and the path field, each in its layout.
 */
public final class EditDialogBinding {

    /**
     * Also what getRoot returns, to be set as the dialog's content.
     */
    public final ScrollView root;
    public final TextInputEditText nameEdit;
    public final TextInputLayout nameLayout;
    public final TextInputEditText pathEdit;
    public final TextInputLayout pathLayout;
    // The names compat.ActionListener 5 reads.
    public final TextInputEditText nameInput;
    public final TextInputEditText argumentInput;
    public final TextInputLayout argumentLayout;

    public EditDialogBinding(ScrollView root, TextInputEditText nameEdit, TextInputLayout nameLayout,
                             TextInputEditText pathEdit, TextInputLayout pathLayout) {
        this.root = root;
        this.nameEdit = nameEdit;
        this.nameLayout = nameLayout;
        this.pathEdit = pathEdit;
        this.pathLayout = pathLayout;
        // These are aliases, not copies: nameInput and nameEdit are one view, so text set through
        // either name is seen through both.
        this.nameInput = nameEdit;
        this.argumentInput = pathEdit;
        this.argumentLayout = pathLayout;
    }

    public View getRoot() {
        return root;
    }
}
