/*
 * Handles a click on a list row in one of two ways, chosen by kind. Kind 0 treats target as a
 * dialog's ItemAdapter and opens an info dialog with the row's title and subtitle. Any other kind
 * treats target as an ActivityButtonSettings screen and passes the row's index to its selectItem.
 */
package app.dialog;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.obvania.buttonmaster.ui.ActivityButtonSettings;

import app.notice.ButtonMasterUtils;

public final class ActionClickListener implements View.OnClickListener {

    public final int kind, index;

    public final Object target;

    @Override

    public final void onClick(View view) {

        switch (kind) {

            case 0: {

                AlertDialogFragment.ItemAdapter adapter = (AlertDialogFragment.ItemAdapter) target;

                // The adapter holds its context weakly; if it has been cleared or is not a
                // FragmentActivity, the click does nothing.
                Context context = adapter.contextRef.get();

                if (context instanceof FragmentActivity) {

                    FragmentActivity activity = (FragmentActivity) context;

                    CharSequence[] items = adapter.items;

                    ButtonMasterUtils.showInfoDialog(activity, String.valueOf(items[index]), String.valueOf(items[index]), String.valueOf(adapter.subtitles[index]));

                }

                return;

            }

            default: {

                ActivityButtonSettings settings = (ActivityButtonSettings) target;

                settings.selectItem(index);
            }
        }
    }

    /**
     * The arguments come in the order index, target, kind, which differs from the field order.
     */
    public ActionClickListener(final int index, final Object target, final int kind) {

        super();

        this.kind = kind;

        this.target = target;

        this.index = index;
    }
}
