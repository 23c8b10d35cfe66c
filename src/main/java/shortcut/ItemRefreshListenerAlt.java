/*
 * Applies the same flag-gated finishMenu call as ItemRefreshListener, but to a brightness dialog's
 * dismiss callback and an alert dialog's positive button. Both callbacks do identical work, so if
 * both fire, finishMenu runs twice when refreshOnDone is set.
 */
package shortcut;

import androidx.fragment.app.FragmentActivity;

import com.obvania.buttonmaster.item.ButtonItem;

import app.dialog.AlertDialogFragment;
import app.dialog.BrightnessDialogFragment;

public final class ItemRefreshListenerAlt implements AlertDialogFragment.PositiveListener, BrightnessDialogFragment.DismissListener {
    public final boolean refreshOnDone;
    public final FragmentActivity fragment;

    @Override
    public final void onDismiss() {
        if (this.refreshOnDone)
            ButtonItem.finishMenu(fragment);
    }

    @Override
    public final void onPositive() {
        if (this.refreshOnDone)
            ButtonItem.finishMenu(fragment);
    }

    public ItemRefreshListenerAlt(FragmentActivity fragment, boolean refreshOnDone) {
        this.refreshOnDone = refreshOnDone;
        this.fragment = fragment;
    }
}
