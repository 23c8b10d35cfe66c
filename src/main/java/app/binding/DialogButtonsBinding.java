/*
 * Holds a dialog's title, message and two buttons as final fields filled once by the constructor;
 * the CoordinatorLayout root argument is accepted but not kept, so the object offers no way back
 * to the root view.
 */
package app.binding;

import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

public final class DialogButtonsBinding {
  @NonNull
  public final Button cancelButton;

  @NonNull
  public final Button okButton;

  @NonNull
  public final TextView messageView;

  @NonNull
  public final TextView titleView;

  public DialogButtonsBinding(@NonNull CoordinatorLayout rootView, @NonNull Button cancelButton,
      @NonNull Button okButton, @NonNull TextView titleView, @NonNull TextView messageView) {
    this.cancelButton = cancelButton;
    this.okButton = okButton;
    this.messageView = messageView;
    this.titleView = titleView;
  }
}
