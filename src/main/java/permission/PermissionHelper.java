/*
 * Shows a confirm dialog when the delete control of a custom icon is clicked in the icon picker
 * grid, and leaves the deletion to IconRemovalTask. onClick does not read kind; target must be the
 * grid's IconPickerTag adapter.
 */
package permission;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.action.IconRemovalTask;
import app.buttons.holder.IconViewHolder;
import app.dialog.AlertDialogFragment;

import com.obvania.base.icon.ButtonIcon;
import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.ui.ActivityIconPicker.IconGridFragment.IconPickerFragmentRef;
import com.obvania.buttonmaster.ui.IconPickerTag;

/**
 * Merged click listener (kind, target). Kind 10: the arrow of a custom icon in the icon picker
 * grid asks whether to delete that icon; IconRemovalTask deletes it.
 */
public final class PermissionHelper implements View.OnClickListener, AlertDialogFragment.PositiveListener {
    public final int kind;
    public final Object target;

    public PermissionHelper(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        IconPickerTag adapter = (IconPickerTag) target;
        // The clicked view's tag must be the row's IconViewHolder; its selectedPosition picks the
        // icon.
        IconViewHolder holder = (IconViewHolder) view.getTag();
        ButtonIcon icon = adapter.getIcon(holder.selectedPosition);
        FragmentActivity activity = adapter.fragmentRef.get();
        // With no icon at that position or no live activity, the click ends without a dialog.
        if (icon == null || activity == null) {
            return;
        }
        AlertDialogFragment dialog = new AlertDialogFragment();
        dialog.titleRes = R.string.delete_icon_title;
        dialog.messageRes = R.string.delete_icon_message;
        // Delete is wired to the negative button and cancel to the positive one; swapping the
        // labels would need the listeners swapped too.
        dialog.negativeTextRes = R.string.delete_icon;
        // The task gets the fragment reference, the icon's key and the icon itself, and runs only
        // when the delete button is pressed.
        dialog.negativeListener = new IconRemovalTask((IconPickerFragmentRef) adapter.fragmentRef, icon.key, icon);
        dialog.positiveTextRes = android.R.string.cancel;
        dialog.positiveListener = this;
        dialog.show(activity.getSupportFragmentManager(), "delete icon dlg");
    }

    /** Cancel: the dialog closes and the icon stays. */
    @Override
    public void onPositive() {
    }
}
