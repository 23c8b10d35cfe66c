/*
 * Deferred work for the lock screen settings screen, chosen by action code. Code 0 shows a
 * non-cancelable notice tied to the return-home lock. Any other code shows the no-network dialog,
 * switches the LAUNCHER_LOCK row on when it can, and shows a snackbar.
 */
package app.action;


import com.obvania.buttonmaster.R;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import app.dialog.AlertDialogFragment;
import app.notice.ButtonMasterUtils;
import com.obvania.buttonmaster.ui.ActivityLockScreenSettings;
import com.obvania.buttonmaster.ui.widget.MySwitchButton;

public final class LockScreenDeferredTask implements Runnable {
   public final int action;
   public final ActivityLockScreenSettings settings;

   public LockScreenDeferredTask(ActivityLockScreenSettings settings, int action) {
      this.action = action;
      this.settings = settings;
   }

   @Override
   public final void run() {
      switch(this.action) {
      case 0:
         int index = ActivityLockScreenSettings.defaultIndex;
         AlertDialogFragment dialog = new AlertDialogFragment();
         // setCancelable(false) keeps back presses and outside taps from closing the notice, so it
         // stays up until its OK button is pressed.
         dialog.setCancelable(false);
         dialog.titleRes = R.string.quicklock_setting_return_to_home;
         dialog.message = this.settings.getString(R.string.quicklock_session_ios_educational_popup);
         // The OK button's action is a CallbackDispatcher built with code 17.
         dialog.setNegativeButton(android.R.string.ok, new callbacks.CallbackDispatcher(17), true);
         dialog.show(this.settings.getSupportFragmentManager(), "warning return home lock dialog");
         break;
      default:
         index = ActivityLockScreenSettings.defaultIndex;
         // After showNoNetworkDialog(null, false), the LAUNCHER_LOCK row's switch is turned on if
         // that row and its switch are in the list.
         this.settings.showNoNetworkDialog(null, false);
         if (this.settings.settingsList != null) {
            View launcherLockRow = this.settings.settingsList.findViewWithTag("LAUNCHER_LOCK");
            if (launcherLockRow != null) {
               SwitchCompat lockSwitch = (MySwitchButton)launcherLockRow.findViewById(R.id.listitem_switch_button);
               // A row without a switch ends the method before the snackbar. A missing list or a
               // missing row still leads to the snackbar.
               if (lockSwitch == null) {
                  return;
               }
               lockSwitch.setChecked(true);
            }
         }

         ButtonMasterUtils.showSnackbar(this.settings, this.settings.getString(R.string.launcher_lock_icon_shown));
      }

   }
}
