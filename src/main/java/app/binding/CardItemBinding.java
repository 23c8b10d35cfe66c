/*
 * Binds a card row layout to typed view references. bind walks the given view's children by
 * resource id in a fixed order and stops at the first lookup that comes back null; if every lookup
 * succeeds, it builds an instance holding the root and seven of the found views. The ids bl, cd,
 * te, tf and tg are looked up only so that their absence fails the bind, and their views are not
 * kept. A failed lookup ends in a NullPointerException naming the missing id, so callers get
 * either a complete binding or an exception, never a partial one.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.ui.widget.MySwitchButton;

import app.logging.ViewUtils;

public final class CardItemBinding {
  @NonNull
  public final RelativeLayout rootLayout;

  @NonNull
  public final MaterialCardView cardView;

  @NonNull
  public final MySwitchButton enableSwitch;

  @NonNull
  public final MaterialButton actionButton;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final TextView priceText;

  @NonNull
  public final ImageView thumbnail;

  @NonNull
  public final TextView titleText;

  /**
   * Stores each argument in the field of the same name. The parameter order differs from the field
   * order, and titleText, descriptionText and priceText are all TextView, so swapping two of them
   * at a call site compiles and mislabels the views.
   */
  public CardItemBinding(@NonNull RelativeLayout rootLayout,
      @NonNull MaterialCardView cardView, @NonNull MySwitchButton enableSwitch,
      @NonNull ImageView thumbnail, @NonNull MaterialButton actionButton, @NonNull TextView titleText,
      @NonNull TextView descriptionText, @NonNull TextView priceText) {
    this.rootLayout = rootLayout;
    this.cardView = cardView;
    this.enableSwitch = enableSwitch;
    this.thumbnail = thumbnail;
    this.actionButton = actionButton;
    this.titleText = titleText;
    this.descriptionText = descriptionText;
    this.priceText = priceText;
  }

  @NonNull
  public static CardItemBinding bind(@NonNull View view) {
    // Holds the id of the lookup in progress, so that when a break leaves the labeled block it
    // still names the view that was not found.
    int id;
    missingId: {
      id = R.id.bl;
      LinearLayout controlsContainer = ViewUtils.findChildViewById(view, id);
      if (controlsContainer == null) {
        break missingId;
      }

      id = R.id.cd;
      View divider = ViewUtils.findChildViewById(view, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.cv;
      MaterialCardView cardView = ViewUtils.findChildViewById(view, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.en;
      MySwitchButton enableSwitch = ViewUtils.findChildViewById(view, id);
      if (enableSwitch == null) {
        break missingId;
      }

      id = R.id.fi;
      ImageView thumbnail = ViewUtils.findChildViewById(view, id);
      if (thumbnail == null) {
        break missingId;
      }

      id = R.id.ma;
      MaterialButton actionButton = ViewUtils.findChildViewById(view, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.last;
      TextView titleText = ViewUtils.findChildViewById(view, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.next;
      TextView descriptionText = ViewUtils.findChildViewById(view, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.thrd;
      TextView priceText = ViewUtils.findChildViewById(view, id);
      if (priceText == null) {
        break missingId;
      }

      id = R.id.te;
      LinearLayout root = ViewUtils.findChildViewById(view, id);
      if (root == null) {
        break missingId;
      }

      id = R.id.tf;
      RelativeLayout trailingLayout = ViewUtils.findChildViewById(view, id);
      if (trailingLayout == null) {
        break missingId;
      }

      id = R.id.tg;
      ImageView trailingIcon = ViewUtils.findChildViewById(view, id);
      if (trailingIcon == null) {
        break missingId;
      }

      // Casts the bound view itself: a root that is not a RelativeLayout throws ClassCastException
      // here, even after every child was found.
      return new CardItemBinding((RelativeLayout) view, cardView, enableSwitch, thumbnail, actionButton, titleText, descriptionText, priceText);
    }
    // Reached only through a break. For example, if bl, cd and cv are found but en is not, id
    // still holds R.id.en and the message carries that id's full resource name.
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
