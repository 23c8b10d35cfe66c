/*
 * Maps click action codes to calls on the lock screen settings activity. 0 requests the sound
 * permission and 1 handles the return-home lock. 2, 3 and 4 call the air-gesture-to-lock,
 * flip-cover and air-gesture-to-wake-up methods with false, and any other code handles the
 * launcher lock. Passing false matches what LockScreenItemClickListener passes on a row tap, so
 * both paths make the same call.
 */
package app.action;

import android.view.View;

import com.obvania.buttonmaster.ui.ActivityLockScreenSettings;

public final class LockScreenSettingClickListener implements View.OnClickListener {
   public final int action;
   public final ActivityLockScreenSettings settings;

   public LockScreenSettingClickListener(ActivityLockScreenSettings settings, int action) {
      this.action = action;
      this.settings = settings;
   }

   @Override
   public final void onClick(View view) {
      switch(this.action) {
      case 0:
         int index = ActivityLockScreenSettings.defaultIndex;
         this.settings.requestSoundPermission();
         break;
      case 1:
         index = ActivityLockScreenSettings.defaultIndex;
         this.settings.onReturnHomeLockClicked();
         break;
      case 2:
         index = ActivityLockScreenSettings.defaultIndex;
         this.settings.toggleAirGestureToLock(false);
         break;
      case 3:
         index = ActivityLockScreenSettings.defaultIndex;
         this.settings.disableFlipCover(false);
         break;
      case 4:
         index = ActivityLockScreenSettings.defaultIndex;
         this.settings.toggleAirGestureToWakeUp(false);
         break;
      default:
         index = ActivityLockScreenSettings.defaultIndex;
         this.settings.onLauncherLockClicked();
      }

   }
}
