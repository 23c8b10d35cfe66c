/*
 * Connects one DialogCallback to both dialog listener interfaces: a negative click calls
 * handleNegative, and a positive click calls close.
 */
package settingsui;

import app.dialog.AlertDialogFragment;

public final class DialogCallbackAdapter implements AlertDialogFragment.PositiveListener,
    AlertDialogFragment.NegativeListener {
  public final DialogCallback owner;
  
  public DialogCallbackAdapter(DialogCallback target) {
    owner = target;
  }

  @Override
  public final void onNegative() {
    owner.handleNegative();
  }

  @Override
  public final void onPositive() {
    owner.close();
  }
}
