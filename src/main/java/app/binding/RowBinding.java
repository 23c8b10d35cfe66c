/*
 * Binds a settings row to its inner layout, icon and label. bind and bindAlternate perform the
 * same four id lookups and differ only in the variant number they pass, and inflate builds the
 * settings_row layout and hands it to bind. A lookup that finds nothing ends the labeled block and
 * raises a NullPointerException naming that id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.obvania.buttonmaster.R;

import app.logging.ViewUtils;

public final class RowBinding {
  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final RelativeLayout innerLayout;

  @NonNull
  public final RelativeLayout rootLayout;

  @NonNull
  public final TextView labelText;

  // The variant flag passed by the bind methods is not stored.
  public RowBinding(@NonNull RelativeLayout rootLayout, @NonNull RelativeLayout innerLayout,
      @NonNull View divider, @NonNull ImageView iconImage, @NonNull TextView labelText, int variant) {
    this.rootLayout = rootLayout;
    this.innerLayout = innerLayout;
    this.iconImage = iconImage;
    this.labelText = labelText;
  }

  @NonNull
  public static RowBinding bind(@NonNull View view) {
    // id tracks the lookup in progress; if at and cd are found but fi is not, the exception names
    // R.id.fi.
    int id;
    missingId: {
      id = R.id.at;
      RelativeLayout innerLayout = ViewUtils.findChildViewById(view, id);
      if (innerLayout == null) {
        break missingId;
      }

      id = R.id.cd;
      View divider = ViewUtils.findChildViewById(view, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.fi;
      ImageView iconImage = ViewUtils.findChildViewById(view, id);
      if (iconImage == null) {
        break missingId;
      }

      id = R.id.last;
      TextView labelText = ViewUtils.findChildViewById(view, id);
      if (labelText == null) {
        break missingId;
      }

      // The divider found under cd is passed on but not stored, so its lookup acts only as a
      // presence check. The root cast throws ClassCastException if the row root is not a
      // RelativeLayout.
      return new RowBinding((RelativeLayout) view, innerLayout, divider, iconImage, labelText, 0);
    }
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static RowBinding bindAlternate(@NonNull View view) {
    int id;
    missingId: {
      id = R.id.at;
      RelativeLayout innerLayout = ViewUtils.findChildViewById(view, id);
      if (innerLayout == null) {
        break missingId;
      }

      id = R.id.cd;
      View divider = ViewUtils.findChildViewById(view, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.fi;
      ImageView iconImage = ViewUtils.findChildViewById(view, id);
      if (iconImage == null) {
        break missingId;
      }

      id = R.id.last;
      TextView labelText = ViewUtils.findChildViewById(view, id);
      if (labelText == null) {
        break missingId;
      }

      // Passes 1 instead of 0, but since the constructor drops the flag, the result has the same
      // fields as one from bind.
      return new RowBinding((RelativeLayout) view, innerLayout, divider, iconImage, labelText, 1);
    }
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static RowBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflated without a parent and left unattached, so the returned binding's root still has to
    // be added to a hierarchy to be shown.
    View root = inflater.inflate(R.layout.settings_row, null, false);
    return bind(root);
  }

  @NonNull
  public final RelativeLayout getRoot() {
    return rootLayout;
  }
}
