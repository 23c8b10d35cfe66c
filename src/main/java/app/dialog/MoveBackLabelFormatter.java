/*
 * Serves the countdown dialog both as the slider's label formatter and as its positive-button
 * action, holding the dialog to reach its resources and to dismiss it.
 */
package app.dialog;

import android.content.res.Resources;

import com.obvania.buttonmaster.R;

import com.google.android.material.slider.LabelFormatter;

public final class MoveBackLabelFormatter implements AlertDialogFragment.PositiveListener, LabelFormatter {

  public final MoveBackCountdownDialog dialog;

  public MoveBackLabelFormatter(MoveBackCountdownDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public final String getFormattedValue(float value) {
    int modeNone = MoveBackCountdownDialog.MODE_NONE;
    String text;
    // Values at or below 0 show the always-ask text; other values are truncated, so 2.7 shows the
    // text for 2.
    if(value <= 0.0F) {
      text = dialog.getString(R.string.btn_always_ask);
    }
    else {
      Resources resources = dialog.getResources();
      int minute = (int) value;
      text = resources.getQuantityString(R.plurals.seconds, minute, minute);
    }
    return text;
  }

  @Override
  public final void onPositive() {
    // Apply only closes the dialog; the value is saved in the dialog's onDestroy.
    dialog.dismiss();
  }
}
