/*
 * Focus listener keyed by an action code. Code 0 reads ActivityButtonItemEditor.NO_VALUE into a
 * local and other codes do nothing, so a focus change leaves all state as it was.
 */
package app.action;

import android.view.View;

import com.obvania.buttonmaster.ui.ActivityButtonItemEditor;
import com.obvania.buttonmaster.ui.ActivityButtonSettings;

public final class SettingsFocusChangeListener implements View.OnFocusChangeListener {
   public final int action;

   public SettingsFocusChangeListener(int action) {
      this.action = action;
   }

   @Override
   public final void onFocusChange(View view, boolean hasFocus) {
      switch(this.action) {
      case 0:
         int noValue = ActivityButtonItemEditor.NO_VALUE;
         break;
      default:
      }

   }
}
