/*
 * Pairs a TextInputLayout root with its TextInputEditText. bind finds the edit text by ID and
 * throws with the resource name if it is absent; the root must itself be the TextInputLayout, or
 * the cast fails.
 */
package inputs;

import android.view.View;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.obvania.buttonmaster.R;

/**
 * The title field of the home-screen button (layout title_input).
 */
public final class TitleInputBinding {
    public final TextInputLayout inputLayout;
    public final TextInputEditText editText;

    public TitleInputBinding(TextInputLayout inputLayout, TextInputEditText editText) {
        this.inputLayout = inputLayout;
        this.editText = editText;
    }

    public static TitleInputBinding bind(View view) {
        TextInputEditText editText = view.findViewById(R.id.title_edit_text);
        if (editText == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.title_edit_text)));
        }
        return new TitleInputBinding((TextInputLayout) view, editText);
    }

    /**
     * Returns the layout, the outermost view of this binding.
     */
    public TextInputLayout getRoot() {
        return inputLayout;
    }
}
