/*
 * Handles four clear and toggle buttons in the button item editor, chosen by action code. 0
 * removes the custom icon, 1 toggles icon colouring, 2 clears the name field's end icon, and any
 * other code clears the URL field's end icon. Each branch changes the editor's ButtonItem or
 * views, then saves and refreshes the matching preview or validation.
 */
package app.action;

import android.view.View;

import com.obvania.buttonmaster.ui.ActivityButtonItemEditor;

public final class EditorActionClickListener implements View.OnClickListener {
   public final int action;
   public final ActivityButtonItemEditor editor;

   public EditorActionClickListener(ActivityButtonItemEditor editor, int action) {
      this.action = action;
      this.editor = editor;
   }

   @Override
   public final void onClick(View view) {
      switch(this.action) {
      case 0:
         this.editor.buttonItem.setCustomIcon(null);
         this.editor.saveChanges();
         this.editor.updateIconPreview();
         break;
      case 1:
         // XOR with true negates the flag. The switch is set to the same value so the view and the
         // item stay in step.
         boolean enabled = this.editor.buttonItem.isIconColorEnabled() ^ true;
         this.editor.buttonItem.setIconColorEnabled(enabled);
         this.editor.colorSwitch.setChecked(enabled);
         if (enabled) {
            this.editor.colorPanel.setEnabled(true);
            // Re-applies the panel's current colour through the colour callback with dialog id
            // 2000, the same id EditorPickerClickListener gives the picker dialog.
            this.editor.onColorChanged(2000, this.editor.colorPanel.getColor());
            this.editor.updateIconPreview();
         } else {
            // Unlike the enabling branch, this one calls saveChanges itself after clearing the
            // colour and disabling the panel.
            this.editor.colorPanel.setEnabled(false);
            this.editor.buttonItem.setIconColor(-1);
            this.editor.updateIconPreview();
            this.editor.saveChanges();
         }
         break;
      case 2:
         this.editor.nameLayout.setEndIconDrawable(null);
         this.editor.nameLayout.setEndIconVisible(false);
         this.editor.saveChanges();
         this.editor.validateName(false);
         break;
      default:
         this.editor.urlLayout.setEndIconDrawable(null);
         this.editor.urlLayout.setEndIconVisible(false);
         this.editor.saveChanges();
         this.editor.updateUrlIcons(false);
      }

   }
}
