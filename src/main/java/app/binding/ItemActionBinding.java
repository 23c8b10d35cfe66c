/*
 * Binds an item row with two buttons, two icons and two lines of text. bind looks up each required
 * child by id in a fixed order and returns an instance built from the root and six of those
 * children, or throws a NullPointerException naming the first id not found. The ids
 * firstLineLayout, firstLineLayout2 and cd are checked for presence, but their views are not
 * stored.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.button.MaterialButton;
import com.obvania.buttonmaster.R;

import app.logging.ViewUtils;

public final class ItemActionBinding {
  @NonNull
  public final Button primaryButton;

  @NonNull
  public final MaterialButton secondaryButton;

  @NonNull
  public final ImageView leftIcon;

  @NonNull
  public final ImageView rightIcon;

  @NonNull
  public final RelativeLayout rootLayout;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView titleText;

  /**
   * Parameter order differs from field order. titleText and subtitleText are both TextView, and
   * leftIcon and rightIcon are both ImageView, so a swapped argument pair compiles unnoticed.
   */
  public ItemActionBinding(@NonNull RelativeLayout rootLayout, @NonNull Button primaryButton,
      @NonNull TextView titleText, @NonNull ImageView leftIcon, @NonNull ImageView rightIcon,
      @NonNull TextView subtitleText, @NonNull MaterialButton secondaryButton) {
    this.rootLayout = rootLayout;
    this.primaryButton = primaryButton;
    this.titleText = titleText;
    this.leftIcon = leftIcon;
    this.rightIcon = rightIcon;
    this.subtitleText = subtitleText;
    this.secondaryButton = secondaryButton;
  }

  @NonNull
  public static ItemActionBinding bind(@NonNull View view) {
    int id;
    missingId: {
      id = R.id.btn0;
      Button primaryButton = ViewUtils.findChildViewById(view, id);
      if (primaryButton == null) {
        break missingId;
      }

      // The root cast runs after the first lookup succeeds but before the rest. A root that is not
      // a RelativeLayout therefore throws ClassCastException only once btn0 has been found, and a
      // missing btn0 is reported first.
      RelativeLayout rootLayout = (RelativeLayout) view;

      id = R.id.firstLine;
      TextView titleText = ViewUtils.findChildViewById(view, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.firstLineLayout;
      RelativeLayout firstLineLayout = ViewUtils.findChildViewById(view, id);
      if (firstLineLayout == null) {
        break missingId;
      }

      id = R.id.firstLineLayout2;
      RelativeLayout secondLineLayout = ViewUtils.findChildViewById(view, id);
      if (secondLineLayout == null) {
        break missingId;
      }

      id = R.id.cd;
      View divider = ViewUtils.findChildViewById(view, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.left_icon;
      ImageView leftIcon = ViewUtils.findChildViewById(view, id);
      if (leftIcon == null) {
        break missingId;
      }

      id = R.id.right_icon;
      ImageView rightIcon = ViewUtils.findChildViewById(view, id);
      if (rightIcon == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitleText = ViewUtils.findChildViewById(view, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.secondary_button;
      MaterialButton secondaryButton = ViewUtils.findChildViewById(view, id);
      if (secondaryButton == null) {
        break missingId;
      }

      return new ItemActionBinding(rootLayout, primaryButton, titleText, leftIcon, rightIcon, subtitleText, secondaryButton);
    }
    // id still holds the last id tried, which is the one whose lookup returned null.
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
