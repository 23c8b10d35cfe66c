/*
 * Opens the button item editor for one item when its row is clicked. The item, its display place
 * and the theme colours go in as intent extras. The intent goes through the activity's
 * overlayLauncher, so the editor's result is delivered to that launcher's callback.
 */
package app.action;

import android.content.Intent;
import android.view.View;

import com.obvania.buttonmaster.item.ButtonItem;
import com.obvania.buttonmaster.ui.ActivityButtonItemEditor;
import com.obvania.buttonmaster.ui.ActivityButtonSettings;

public final class ButtonSettingsClickListener implements View.OnClickListener {
   public final ActivityButtonSettings settings;
   public final int displayPlace;
   /**
    * Passed with putExtra, so ButtonItem must be Parcelable or Serializable for that overload to
    * apply.
    */
   public final ButtonItem buttonItem;
   public final int themePrimaryColor;
   public final int themePrimaryTextColor;

   public ButtonSettingsClickListener(ActivityButtonSettings settings, int displayPlace, ButtonItem buttonItem, int themePrimaryColor, int themePrimaryTextColor) {
      this.settings = settings;
      this.displayPlace = displayPlace;
      this.buttonItem = buttonItem;
      this.themePrimaryColor = themePrimaryColor;
      this.themePrimaryTextColor = themePrimaryTextColor;
   }

   @Override
   public final void onClick(View view) {
      ActivityButtonSettings activity = this.settings;
      Intent intent = new Intent(activity, ActivityButtonItemEditor.class);
      intent.putExtra("displayPlace", this.displayPlace);
      intent.putExtra("defButtonItem", this.buttonItem);
      intent.putExtra("themePrimaryColor", this.themePrimaryColor);
      intent.putExtra("themePrimaryTextColor", this.themePrimaryTextColor);
      activity.overlayLauncher.launch(intent);
   }
}
