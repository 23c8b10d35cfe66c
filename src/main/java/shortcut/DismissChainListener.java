/*
 * Positive-button listener that dismisses its alert dialog and, when refreshOnDone is set, calls
 * ButtonItem.finishMenu on the stored activity.
 */
package shortcut;

import androidx.fragment.app.FragmentActivity;

import com.obvania.buttonmaster.item.ButtonItem;

import app.dialog.AlertDialogFragment;

public final class DismissChainListener implements AlertDialogFragment.PositiveListener {
        public final AlertDialogFragment task;
        public final boolean refreshOnDone;
        public final FragmentActivity fragment;

        @Override
        public final void onPositive() {
            // Dismissal always happens, and it comes before the optional finishMenu call.
            this.task.dismiss();

            if(this.refreshOnDone) ButtonItem.finishMenu(this.fragment);

        }

        public DismissChainListener(AlertDialogFragment task, boolean refreshOnDone, FragmentActivity fragment) {
            this.task = task;
            this.refreshOnDone = refreshOnDone;
            this.fragment = fragment;
        }
    }
