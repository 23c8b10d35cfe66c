/*
 * Receives choices from dialogs on the screen recorder settings screen, saves them to
 * RecordScreenSettings preferences and refreshes the matching list row. A countdown pick is stored
 * in milliseconds. An item pick is an audio source index for action 1, or a save-folder choice for
 * any other code. Rows are looked up by string tag, and a row that is not currently in the list is
 * simply not refreshed.
 */
package app.action;


import com.obvania.buttonmaster.R;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.dialog.AlertDialogFragment;
import app.dialog.NumberPickerDialog;
import app.logging.ViewUtils;
import app.settings.RecordScreenSettings;
import app.settings.ScreenshotSettings;
import com.obvania.buttonmaster.ui.ActivityScreenRecorderSettings;

import java.util.ArrayList;

public final class DialogSelectListener implements NumberPickerDialog.CountdownListener, AlertDialogFragment.ItemSelectListener {
   public final int action;
   public final ActivityScreenRecorderSettings settings;

   public DialogSelectListener(ActivityScreenRecorderSettings settings, int action) {
      this.action = action;
      this.settings = settings;
   }

   @Override
   public final void onCountdownSet(int seconds) {
      // Stored in milliseconds: picking 5 seconds saves 5000 under "Countdown". This putInt takes
      // the value first and the key second.
      RecordScreenSettings.getInstance().preferences.putInt(seconds * 1000, "Countdown");
      View countdownRow = this.settings.listView.findViewWithTag("COUNTDOWN");
      if (countdownRow != null) {
         this.settings.bindCountdown(countdownRow);
      }

   }

   @Override
   public final void onItemSelected(int position) {
      View row;
      switch(this.action) {
      case 1:
         // The list position itself is saved as the audio source value, so the dialog's item order
         // must match the values read back from "AudioSource".
         RecordScreenSettings.getInstance().preferences.putInt(position, "AudioSource");
         if (this.settings.listView.findViewWithTag("AUDIO_SOURCE") != null) {
            row = this.settings.listView.findViewWithTag("AUDIO_SOURCE");
            if (row != null) {
               ActivityScreenRecorderSettings.bindAudioSource(row);
            }
         }
         break;
      default:
         ArrayList<String> folderTypes = this.settings.folderTypes;
         // The chosen type is recorded at once, including the custom case, whose folder arrives
         // later from the document-tree picker.
         this.settings.folderType = folderTypes.get(position);
         boolean updateFolder;
         // The custom type launches the system folder picker with request code 1000. The path and
         // both preferences are not written here, which is why updateFolder stays false.
         if (folderTypes.get(position).equalsIgnoreCase("TYPE_DIRECTORY_CUSTOM")) {
            try {
               Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
               intent.addCategory("android.intent.category.DEFAULT");
               this.settings.startActivityForResult(intent, 1000);
            } catch (SecurityException e) {
               ViewUtils.logError("ActivityScreenRecorderSettings", e.getMessage());
            }
            updateFolder = false;
         } else {
            // Pictures uses the shared pictures directory. DCIM takes the path at the same
            // position in folderPaths, so folderPaths must stay index-aligned with folderTypes. A
            // type that matches neither keeps the previous customPath.
            if (folderTypes.get(position).equalsIgnoreCase("TYPE_DIRECTORY_PICTURES")) {
               this.settings.folderType = "TYPE_DIRECTORY_PICTURES";
               this.settings.customPath = ScreenshotSettings.picturesDir;
            } else if (folderTypes.get(position).equalsIgnoreCase("TYPE_DIRECTORY_DCIM")) {
               this.settings.folderType = "TYPE_DIRECTORY_DCIM";
               this.settings.customPath = this.settings.folderPaths.get(position);
            }
            updateFolder = true;
         }

         // The subtitle and both preferences are updated only when the SAVE_FOLDER row is in the
         // list. Without that row, neither CustomPath nor FolderType is saved.
         if (updateFolder && this.settings.listView.findViewWithTag("SAVE_FOLDER") != null) {
            row = this.settings.listView.findViewWithTag("SAVE_FOLDER");
            if (row != null) {
               ((TextView)row.findViewById(R.id.text_subtitle)).setText(this.settings.customPath);
            }

            RecordScreenSettings.getInstance().preferences.putString("CustomPath", this.settings.customPath);
            RecordScreenSettings.getInstance().preferences.putString("FolderType", this.settings.folderType);
         }
      }

   }
}
