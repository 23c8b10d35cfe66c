/*
 * Handles picker and reset buttons in the button item editor, chosen by action code. 0 opens the
 * icon picker, 1 shows a colour picker dialog, 2 resets the name field, and any other code resets
 * the URL field. The pickers report back to the editor under request code 1000 and dialog id 2000,
 * which the editor's handlers must match. Each reset writes the item's stored text into the input,
 * removes the field's start icon and re-runs name validation or the URL icon update.
 */
package app.action;


import com.obvania.buttonmaster.R;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.obvania.buttonmaster.ui.ActivityButtonItemEditor;
import com.obvania.buttonmaster.ui.ActivityIconPicker;

import java.util.ArrayList;

public final class EditorPickerClickListener implements View.OnClickListener {
   public final int action;
   public final ActivityButtonItemEditor editor;

   public EditorPickerClickListener(ActivityButtonItemEditor editor, int action) {
      this.action = action;
      this.editor = editor;
   }

   @Override
   public final void onClick(View view) {
      switch(this.action) {
      case 0:
         ArrayList<String> tags = this.editor.buttonItem.getTags();
         Intent intent = new Intent(this.editor, ActivityIconPicker.class);
         // The item's tags are sent under "recommendedTag". The picker's result returns to the
         // editor's onActivityResult with request code 1000.
         intent.putExtra("category", 5);
         intent.putStringArrayListExtra("recommendedTag", tags);
         this.editor.startActivityForResult(intent, 1000);
         break;
      case 1:
         // Hides the keyboard and clears focus from whichever text field holds it, so the soft
         // keyboard is down and no field keeps focus while the dialog is shown.
         if (this.editor.nameInput != null && this.editor.nameInput.isFocused()) {
            ((InputMethodManager)this.editor.getSystemService("input_method")).hideSoftInputFromWindow(this.editor.nameInput.getWindowToken(), 0);
            this.editor.nameInput.clearFocus();
         }

         if (this.editor.urlInput != null && this.editor.urlInput.isFocused()) {
            ((InputMethodManager)this.editor.getSystemService("input_method")).hideSoftInputFromWindow(this.editor.urlInput.getWindowToken(), 0);
            this.editor.urlInput.clearFocus();
         }

         int color = this.editor.colorPanel.getColor();
         ColorPickerDialog.Builder builder = ColorPickerDialog.newBuilder();
         builder.setDialogType(ColorPickerDialog.TYPE_PRESETS);
         // Dialog id 2000 identifies this picker in the editor's colour callback.
         // EditorActionClickListener passes the same id when it re-applies the panel colour.
         builder.setDialogId(2000);
         builder.setSelectedButtonText(android.R.string.ok);
         builder.setColorShape(1);
         builder.setPresets(ColorPickerDialog.MATERIAL_COLORS);
         builder.setAllowPresets(true);
         builder.setAllowCustom(true);
         builder.setPresetsButtonText(R.string.color_presets);
         builder.setCustomButtonText(R.string.color_custom);
         builder.setShowColorShades(true);
         // The picker starts from the panel's colour: the item's icon colour when colouring is on.
         builder.setColor(color);
         ColorPickerDialog dialog = builder.create();
         // commitAllowingStateLoss adds the dialog even after the activity's state has been saved,
         // where commit would throw. The dialog can then be missing if that state is restored.
         this.editor.getSupportFragmentManager().beginTransaction().add(dialog, "ColorPickerDialog 2000").commitAllowingStateLoss();
         break;
      case 2:
         if (this.editor.buttonItem.getCustomId() == 31) {
            this.editor.nameInput.setText(this.editor.buttonItem.getEffectiveActName());
         } else {
            this.editor.nameInput.setText(this.editor.buttonItem.getDefaultName());
         }

         this.editor.nameLayout.setStartIconDrawable(null);
         this.editor.nameLayout.setStartIconVisible(false);
         // Validation runs after the start icon is removed, so it checks the restored name text.
         this.editor.validateName(false);
         break;
      default:
         // The stored package name is URL-decoded for display, so "a%20b" shows as "a b".
         this.editor.urlInput.setText(Uri.decode(this.editor.buttonItem.getPackageName()));
         this.editor.urlLayout.setStartIconDrawable(null);
         this.editor.urlLayout.setStartIconVisible(false);
         this.editor.updateUrlIcons(false);
      }

   }
}
