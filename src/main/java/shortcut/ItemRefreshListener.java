/*
 * One object serves both a volume dialog's destroy callback and an alert dialog's positive button.
 * Either callback calls ButtonItem.finishMenu on the stored activity, but only when refreshOnDone
 * is true. It never dismisses or otherwise touches the dialogs itself.
 */
package shortcut;

import androidx.fragment.app.FragmentActivity;

import com.obvania.buttonmaster.item.ButtonItem;

import app.dialog.AlertDialogFragment;
import app.dialog.VolumeDialog;

public final class ItemRefreshListener
    implements VolumeDialog.DestroyListener, AlertDialogFragment.PositiveListener {
    public final boolean refreshOnDone;
    public final FragmentActivity fragment;

    @Override
    public final void onDestroyed() {
        if(this.refreshOnDone) {
            ButtonItem.finishMenu(this.fragment);
        }

    }

    @Override
    public final void onPositive() {
        if(this.refreshOnDone) {
            ButtonItem.finishMenu(this.fragment);
        }

    }

    /**
     * Arguments come activity first, the reverse of DismissChainListener's order of flag then
     * activity.
     */
    public ItemRefreshListener(FragmentActivity fragment, boolean refreshOnDone) {
        this.refreshOnDone = refreshOnDone;
        this.fragment = fragment;
    }
}
