/*
 * A DialogFragment wrapper that tracks whether it is showing and skips show requests while it is
 * showing or while a fragment with the same tag is in the manager. It logs an
 * IllegalStateException from show, and any exception from dismiss, instead of throwing. The flag
 * is cleared on dismiss and on cancel so the dialog can be shown again, and the extra methods just
 * forward to show, dismiss and setCancelable.
 */
package app.dialog;

import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.logging.ViewUtils;

public class SafeDialogFragment extends DialogFragment {

    public boolean isShowing;

    @Override
    public final void dismiss() {
        isShowing = false;
        try {
            super.dismiss();
        } catch (Exception e) {
            ViewUtils.log("a", e.getMessage());
        }
    }

    @Override
    public void show(@NonNull FragmentManager manager, String tag) {
        // ignore the request while already showing or when the tag is already attached
        if (isShowing)
            return;
        if (manager.findFragmentByTag(tag) != null)
            return;
        isShowing = true;
        try {
            super.show(manager, tag);
        } catch (IllegalStateException e) {
            ViewUtils.log("a", e.getMessage());
        }
    }

    public final void dismissSafely() {
        dismiss();
    }

    public final void dismissDialog() {
        dismiss();
    }

    public final void showDialog(FragmentManager manager, String tag) {
        show(manager, tag);
    }

    public final void setDialogCancelable(boolean cancelable) {
        setCancelable(cancelable);
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        isShowing = false;
    }
}
