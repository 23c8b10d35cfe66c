/*
 * Edits the name of a ButtonItem passed in the arguments, and for customId 31 also shows its URL.
 * onCreate reads the item, fills any unset listener fields from the alternative names callers use,
 * and sets the buttons: save or add when a save listener exists, cancel when a delete listener
 * exists. It then inflates the layout, requires four views, fills them from the item and reruns
 * updateValidation on each text change. Validation shows a restore icon when the name differs from
 * the default and an error when the weighted length exceeds 20.
 */
package app.dialog;


import com.obvania.buttonmaster.R;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.obvania.buttonmaster.item.ButtonItem;

import app.logging.ViewUtils;
import app.logging.EditDialogBinding;

import app.ui.click.ClickRouter;

import compat.ActionListener;

import listener.ClickListener;

public class ButtonEditFragment extends AlertDialogFragment {

    public static final int DEFAULT_STATE = 0;

    public ButtonEditFragment.DeleteListener deleteListener;
    public ButtonItem item;
    public ButtonEditFragment.SaveListener saveListener;
    // The names callers set (dismissCallback, resultListener) and read (button, buttonAction,
    // listener); onCreate joins them to the fields above.
    public ButtonEditFragment.DeleteListener dismissCallback;
    public ButtonEditFragment.SaveListener resultListener;
    public ButtonEditFragment.SaveListener listener;
    public ButtonItem button;
    public ButtonItem buttonAction;

    public EditDialogBinding binding;
    public boolean actNameMissing = false;

    /**
     * The three quick-menu arguments are stored as -1, and the item goes under defButtonItem,
     * which onCreate reads back.
     */
    public static ButtonEditFragment newInstance(ButtonItem item) {
        ButtonEditFragment dialog = new ButtonEditFragment();

        Bundle args = new Bundle();
        args.putLong("fromQuickMenuId", -1L);
        args.putInt("fromQuickMenuPageIndex", -1);
        args.putInt("fromQuickMenuItemIndex", -1);
        args.putParcelable("defButtonItem", item);
        dialog.setArguments(args);

        return dialog;
    }

    public interface DeleteListener {
        void onDelete();
    }

    public interface SaveListener {
        void onSave(ButtonItem item);

        /**
         * By default an edit is reported the same way as a save.
         */
        default void onEdited(ButtonItem item) {
            onSave(item);
        }
    }

    /**
     * Compares case-insensitively: for customId 31 against getActName, otherwise against
     * getDefaultName; when actNameMissing holds, no restore icon is shown.
     */
    public final void updateValidation() {
        String content = "";
        if (binding.nameEdit.getText() != null) {
            content = binding.nameEdit.getText().toString();
        }

        boolean hasChanged;

        if (item.getCustomId() == 31) {
            hasChanged = !actNameMissing && !content.equalsIgnoreCase(item.getActName());
        } else {
            hasChanged = !content.equalsIgnoreCase(item.getDefaultName());
        }

        if (hasChanged) {
            // Mode -1 lets the layout use the custom restore drawable and its click handler; mode
            // 0 removes the end icon.
            binding.nameLayout.setEndIconMode(-1);
            binding.nameLayout.setEndIconDrawable(R.drawable.ic_restore_default);
            binding.nameLayout.setEndIconOnClickListener(new ClickRouter(4, this));
        } else {
            binding.nameLayout.setEndIconMode(0);
        }

        // Printable ASCII counts as one, everything else as two
        int length = 0;

        // Characters below space or above tilde count two, so Café weighs 3 plus 2, which is 5;
        // ten such characters weigh 20 and pass, eleven weigh 22 and show the error.
        for (int i = 0; i < content.length(); i++) {
            char character = content.charAt(i);
            if (character < ' ' || character > '~') {
                length += 2;
            } else {
                length++;
            }
        }
        int MAX_NAME_LENGTH = 20;
        if (length > MAX_NAME_LENGTH) {
            binding.nameLayout.setErrorEnabled(true);
            binding.nameLayout.setError(getString(R.string.name_too_long));
        } else {
            binding.nameLayout.setErrorEnabled(false);
        }
    }

    /**
     * Closes at once if the arguments carry no item, since every later step reads it.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            item = bundle.getParcelable("defButtonItem");
        }
        if (item == null) {
            dismiss();
            return;
        }
        // Copies the item and the save listener to the other field names as well.
        button = buttonAction = item;
        if (saveListener == null) {
            saveListener = resultListener;
        }
        if (deleteListener == null) {
            deleteListener = dismissCallback;
        }
        listener = saveListener;
        // customId 31 gets its own title, and an item with no act name is treated as new, so the
        // save button reads add.
        if (item.getCustomId() == 31) {
            titleRes = R.string.open_website;
            if (item.getActName() == null) {
                actNameMissing = true;
            }
        }

        int save = R.string.save;
        if (actNameMissing) {
            save = R.string.add;
        }
        if (saveListener != null) {
            setNegativeButton(save, new ActionListener(5, this), false);
        }
        if (deleteListener != null) {
            positiveListener = new ClickListener(4, this);
            positiveTextRes = android.R.string.cancel;
        }

        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_button_edit, null, false);
        int viewId = R.id.input_field_edit;
        // Each lookup stores its id in viewId first, so when one view is missing the exception
        // names that view.
        TextInputEditText editNameTxt = (TextInputEditText) ViewUtils.findOptionalView(view, viewId);
        if (editNameTxt != null) {
            viewId = R.id.edit_name_layout;
            TextInputLayout editNameLayout = (TextInputLayout) ViewUtils.findOptionalView(view, viewId);
            if (editNameLayout != null) {
                viewId = R.id.edit_url_text;
                TextInputEditText editUriTxt = (TextInputEditText) ViewUtils.findOptionalView(view, viewId);
                if (editUriTxt != null) {
                    viewId = R.id.edit_url_layout;
                    TextInputLayout editUriLayout = (TextInputLayout) ViewUtils.findOptionalView(view, viewId);
                    if (editUriLayout != null) {
                        ScrollView editScrollView = (ScrollView) view;
                        binding = new EditDialogBinding(editScrollView, editNameTxt, editNameLayout, editUriTxt, editUriLayout);
                        customView = editScrollView;

                        if (item.getActionType() == 4) {
                            binding.nameLayout.setHint(R.string.hint_folder_name);
                        } else {
                            binding.nameLayout.setHint(R.string.button_name);
                        }
                        if (item.getCustomId() == 31) {
                            binding.nameEdit.setText(item.getActName());
                            binding.pathLayout.setVisibility(View.VISIBLE);
                            // The stored package name is shown decoded as the URL for customId 31.
                            binding.pathEdit.setText(Uri.decode(item.getPackageName()));
                        } else {
                            binding.nameEdit.setText(item.getDisplayName());
                        }
                        // Attached after setText, so filling the field does not trigger
                        // validation; the explicit call below does it once.
                        binding.nameEdit.addTextChangedListener(new TextWatcher() {

                            @Override
                            public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
                            }

                            @Override
                            public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
                                ButtonEditFragment.this.updateValidation();
                            }

                            @Override
                            public void afterTextChanged(Editable p0) {
                            }
                        });

                        updateValidation();
                        return;

                    }
                }
            }
        }

        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(viewId)));
    }
}
