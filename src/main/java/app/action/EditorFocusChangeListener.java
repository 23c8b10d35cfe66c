/*
 * Focus listener whose callback reads ActivityButtonItemEditor.NO_VALUE into a local and takes no
 * further action.
 */
package app.action;

import android.view.View;

import com.obvania.buttonmaster.ui.ActivityButtonItemEditor;

public final class EditorFocusChangeListener implements View.OnFocusChangeListener {
   @Override
   public final void onFocusChange(View view, boolean hasFocus) {
      int noValue = ActivityButtonItemEditor.NO_VALUE;
   }
}
