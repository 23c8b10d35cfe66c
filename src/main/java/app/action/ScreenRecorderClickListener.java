/*
 * Click handler for the screen recorder settings screen. Each action code maps to one toggle, and
 * every toggle except shake-to-stop is delegated to the activity.
 */
package app.action;

import android.view.View;

import app.settings.RecordScreenSettings;
import com.obvania.buttonmaster.ui.ActivityScreenRecorderSettings;

/**
 * Code 0 toggles the centered countdown, 1 flips shake-to-stop, 2 toggles the
 * result-in-notification, 9 toggles stop-on-screen-off, and any other code toggles the result.
 */
public final class ScreenRecorderClickListener implements View.OnClickListener {
   public final int action;
   public final ActivityScreenRecorderSettings settings;

   public ScreenRecorderClickListener(ActivityScreenRecorderSettings settings, int action) {
      this.action = action;
      this.settings = settings;
   }

   @Override
   public final void onClick(View view) {
      View shakeRow;
      switch(this.action) {
      case 0:
         int index = ActivityScreenRecorderSettings.DEFAULT_INDEX;
         this.settings.toggleCountdownInCenter();
         break;
      case 1:
         // Shake-to-stop is toggled here directly. If the SHAKE_STOP row is not in the list, the
         // preference is left unchanged.
         shakeRow = this.settings.listView.findViewWithTag("SHAKE_STOP");
         if (shakeRow != null) {
            // Reads ShakeStop, which defaults to false when unset, stores its opposite and rebinds
            // the row. Starting unset, the first tap saves true.
            boolean shakeStop = RecordScreenSettings.getInstance().preferences.getBoolean("ShakeStop", false);
            RecordScreenSettings.getInstance().preferences.putBoolean("ShakeStop", shakeStop ^ true);
            this.settings.bindShakeStop(shakeRow);
         }
         break;
      case 2:
         index = ActivityScreenRecorderSettings.DEFAULT_INDEX;
         this.settings.toggleResultInNotify();
         break;
      // Codes 3 to 8 are not listed, so like any other unlisted code they fall to default and
      // toggle the result.
      case 9:
         this.settings.toggleScreenOffStop();
         break;
      default:
         index = ActivityScreenRecorderSettings.DEFAULT_INDEX;
         this.settings.toggleResult();
      }

   }
}
