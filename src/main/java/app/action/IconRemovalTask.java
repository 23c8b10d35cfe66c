/*
 * Deletes a user-added custom icon when the dialog's negative button is pressed. It removes the
 * icon file and drops the icon key from the saved user icon set. It then posts an ExportResultTask
 * to update the icon grid fragment and broadcasts NOTIFY_USER_ICON_REMOVED with the key through
 * LocalBroadcastManager. Nothing changes when no custom icon path is found for the key.
 */
package app.action;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.dialog.AlertDialogFragment;
import app.notice.ButtonMasterUtils;
import app.ui.events.ExportResultTask;
import com.obvania.base.icon.ButtonIcon;
import com.obvania.buttonmaster.ui.ActivityIconPicker.IconGridFragment;
import com.obvania.buttonmaster.ui.ActivityIconPicker.IconGridFragment.IconPickerFragmentRef;

import java.io.File;
import java.util.ArrayList;

public final class IconRemovalTask implements AlertDialogFragment.NegativeListener {
   public final IconPickerFragmentRef iconPicker;
   public final int iconKey;
   public final ButtonIcon buttonIcon;

   public IconRemovalTask(IconPickerFragmentRef iconPickerListener, int iconKey, ButtonIcon buttonIcon) {
      this.iconPicker = iconPickerListener;
      this.iconKey = iconKey;
      this.buttonIcon = buttonIcon;
   }

   @Override
   public final void onNegative() {
      IconPickerFragmentRef ref = this.iconPicker;
      IconGridFragment fragment = ref.outer;
      Context context = ButtonMasterUtils.appContext;
      ButtonIcon icon = this.buttonIcon;
      // The path is resolved from the application context and the icon key. A null or empty result
      // ends the method with nothing changed.
      String path = ButtonMasterUtils.customIconPath(context, icon.key);
      if (!TextUtils.isEmpty(path)) {
         File file = new File(path);

         try {
            // delete() returns false rather than throwing when the file cannot be removed. That
            // result is ignored, so the set update and broadcast go ahead either way.
            file.delete();
         } catch (SecurityException e) {
            // the icon file is left in place
         }

         ButtonIcon removed = icon.clone();
         ArrayList<Integer> userIcons = ButtonMasterUtils.loadUserIconSet();
         // Removes by value: Integer.valueOf selects remove(Object), while a plain int would call
         // remove(int index) and drop whatever sits at that position.
         userIcons.remove(Integer.valueOf(removed.key));
         // The set is saved before the grid task is posted and the broadcast is sent, so any
         // receiver that reloads the set finds the key gone.
         ButtonMasterUtils.saveUserIconSet(userIcons);
         (new Handler()).post(new ExportResultTask(this.iconKey, fragment, 3));
         // Receivers registered with LocalBroadcastManager in this process get the removed key
         // under "iconKey".
         Intent intent = new Intent("com.obvania.base.action.NOTIFY_USER_ICON_REMOVED");
         intent.putExtra("iconKey", removed.key);
         LocalBroadcastManager.getInstance(ButtonMasterUtils.appContext).sendBroadcast(intent);
      }
   }
}
