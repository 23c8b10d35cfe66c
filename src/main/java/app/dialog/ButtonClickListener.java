/*
 * Routes a dialog button tap by kind. Kind 0 calls the AlertDialogFragment's negative listener and
 * closes the dialog. Kind 1 calls its positive listener and closes the dialog when
 * withPositiveCallback is set. Any other kind treats target as a colour picker dialog and only
 * closes it.
 */
package app.dialog;

import android.content.DialogInterface;

public final class ButtonClickListener implements DialogInterface.OnClickListener {

    public final int kind;

    public final Object target;

    @Override

    public final void onClick(DialogInterface dialog, int which) {

        switch (kind) {

            case 0: {

                // The listener is read at tap time, so one set after the dialog was built is still
                // called; onDestroy sets it to null, which the check tolerates.
                AlertDialogFragment fragment = (AlertDialogFragment) target;

                AlertDialogFragment.NegativeListener listener = fragment.negativeListener;

                if (listener != null) {

                    listener.onNegative();

                }

                fragment.dismiss();

                return;

            }

            case 1: {

                AlertDialogFragment fragment = (AlertDialogFragment) target;

                AlertDialogFragment.PositiveListener listener = fragment.positiveListener;

                if (listener != null) {

                    listener.onPositive();

                }

                if (fragment.withPositiveCallback) {

                    fragment.dismiss();

                }

                return;

            }

            default: {

                // The colour picker reports its choice itself; this button only closes it.
                com.jaredrummler.android.colorpicker.ColorPickerDialog picker = (com.jaredrummler.android.colorpicker.ColorPickerDialog) target;

                picker.dismiss();

            }

        }

    }

    public ButtonClickListener(final int kind, final Object target) {

        super();

        this.kind = kind;

        this.target = target;

    }

}
