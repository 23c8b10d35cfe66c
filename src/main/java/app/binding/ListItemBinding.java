/*
 * Keeps three views of a list row: the constructor takes seven views but stores only the root, the
 * label and the MySwitchButton argument, which lands in the View-typed divider field; the header,
 * button, inner layout and icon arguments are dropped.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.button.MaterialButton;
import com.obvania.buttonmaster.ui.widget.MySwitchButton;

public final class ListItemBinding {
  @NonNull
  public final TextView labelText;

  @NonNull
  public final RelativeLayout rootLayout;

  @NonNull
  public final View divider;

  public ListItemBinding(@NonNull RelativeLayout rootLayout, @NonNull TextView headerText,
      @NonNull MySwitchButton divider, @NonNull MaterialButton actionButton,
      @NonNull TextView labelText, @NonNull RelativeLayout innerLayout, @NonNull ImageView iconImage
      ) {
    this.rootLayout = rootLayout;
    this.divider = divider;
    this.labelText = labelText;
  }
}
