/*
 * Handles option buttons on the lock screen settings screen, chosen by action code. Code 0 opens
 * the fake screen-off settings, or first requests the permission for function 5 if it is missing.
 * Code 1 shows the vibrate settings dialog. Codes 2 and 3 call the air-gesture-to-lock and
 * flip-cover methods, and any other code calls air-gesture-to-wake-up, each with true.
 */
package app.action;

import android.content.Intent;
import android.view.View;

import app.dialog.VibrateSettingsFragment;
import app.notice.ButtonMasterUtils;
import com.obvania.buttonmaster.ui.ActivityFakeScreenOffSettings;
import com.obvania.buttonmaster.ui.ActivityFunctionPermissionRequester;
import com.obvania.buttonmaster.ui.ActivityLockScreenSettings;

public final class LockScreenOptionClickListener implements View.OnClickListener {
   public final int action;
   public final ActivityLockScreenSettings settings;

   public LockScreenOptionClickListener(ActivityLockScreenSettings settings, int action) {
      this.action = action;
      this.settings = settings;
   }

   @Override
   public final void onClick(View view) {
      int index;
      Intent intent;
      switch(this.action) {
      case 0:
         index = ActivityLockScreenSettings.defaultIndex;
         // When the permission is missing, the requester is launched through
         // fingerprintRequestLauncher, whose callback handles what follows. The settings screen is
         // not opened on this path.
         if (ActivityFunctionPermissionRequester.isPermissionMissing(5)) {
            intent = ActivityFunctionPermissionRequester.createIntent(ButtonMasterUtils.appContext, 5);
            this.settings.fingerprintRequestLauncher.launch(intent);
         } else {
            intent = new Intent(this.settings, ActivityFakeScreenOffSettings.class);
            // setFlags replaces any flags already on the intent. NEW_TASK with CLEAR_TOP brings an
            // existing instance forward instead of stacking a copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.settings.startActivity(intent);
         }
         break;
      case 1:
         index = ActivityLockScreenSettings.defaultIndex;
         new VibrateSettingsFragment().show(this.settings.getSupportFragmentManager(), "DialogFragmentVibrateSettings");
         break;
      case 2:
         index = ActivityLockScreenSettings.defaultIndex;
         this.settings.toggleAirGestureToLock(true);
         break;
      case 3:
         index = ActivityLockScreenSettings.defaultIndex;
         this.settings.disableFlipCover(true);
         break;
      default:
         index = ActivityLockScreenSettings.defaultIndex;
         this.settings.toggleAirGestureToWakeUp(true);
      }

   }
}
