/*
 * Routes taps on lock screen settings rows by the row view's string tag, compared
 * case-insensitively. VIBRATE and SOUND_EFFECT are toggled here: the row's switch is flipped, the
 * new state is saved to LockScreenSettings preferences and the row is rebound. The other known
 * tags hand off to methods on the settings activity, passing false where a method takes a flag.
 * Rows whose tag is not a String, or that match no key, do nothing.
 */
package app.action;


import com.obvania.buttonmaster.R;
import android.view.View;
import android.widget.AdapterView;

import app.settings.LockScreenSettings;
import com.obvania.buttonmaster.ui.ActivityLockScreenSettings;
import com.obvania.buttonmaster.ui.widget.MySwitchButton;

public final class LockScreenItemClickListener implements AdapterView.OnItemClickListener {
   public final ActivityLockScreenSettings settings;

   public LockScreenItemClickListener(ActivityLockScreenSettings settings) {
      this.settings = settings;
   }

   @Override
   public final void onItemClick(AdapterView parent, View view, int position, long id) {
      // Each row carries its key as its tag. The same tag is used below to look the row up in the
      // list and reach its switch.
      Object tag = view.getTag();
      if (tag instanceof String) {
         String key = (String)tag;
         if (key.equalsIgnoreCase("VIBRATE")) {
            // The row is looked up again by tag rather than taken from the clicked view. A null
            // lookup skips the toggle and saves no preference.
            View vibrateRow = this.settings.settingsList.findViewWithTag("VIBRATE");
            if (vibrateRow != null) {
               MySwitchButton vibrateSwitch = (MySwitchButton)vibrateRow.findViewById(R.id.listitem_switch_button);
               if (vibrateSwitch != null) {
                  // Switch and preference are set together, and the value saved follows the
                  // switch's visible state. A checked switch always saves false, whatever
                  // VibrateEnabled held before.
                  if (vibrateSwitch.isChecked()) {
                     vibrateSwitch.setChecked(false);
                     LockScreenSettings.getInstance().preferences.putBoolean("VibrateEnabled", false);
                  } else {
                     vibrateSwitch.setChecked(true);
                     LockScreenSettings.getInstance().preferences.putBoolean("VibrateEnabled", true);
                  }

                  this.settings.bindVibrateRow(vibrateRow);
               }
            }
         }

         // These are separate ifs rather than else-ifs. A tag can equal only one key, so at most
         // one branch runs per tap.
         if (key.equalsIgnoreCase("SOUND_EFFECT")) {
            View soundRow = this.settings.settingsList.findViewWithTag("SOUND_EFFECT");
            if (soundRow != null) {
               MySwitchButton soundSwitch = (MySwitchButton)soundRow.findViewById(R.id.listitem_switch_button);
               if (soundSwitch != null) {
                  // Same toggle as vibrate, but the result is saved under SoundEffectEnabled.
                  if (soundSwitch.isChecked()) {
                     soundSwitch.setChecked(false);
                     LockScreenSettings.getInstance().preferences.putBoolean("SoundEffectEnabled", false);
                  } else {
                     soundSwitch.setChecked(true);
                     LockScreenSettings.getInstance().preferences.putBoolean("SoundEffectEnabled", true);
                  }

                  this.settings.bindSoundEffectRow(soundRow);
               }
            }
         }

         if (key.equalsIgnoreCase("LAUNCHER_LOCK")) {
            this.settings.onLauncherLockClicked();
         }

         if (key.equalsIgnoreCase("RETURN_HOME_LOCK")) {
            this.settings.onReturnHomeLockClicked();
         }

         if (key.equalsIgnoreCase("AIR_GESTURE_TO_WAKE_UP")) {
            // LockScreenOptionClickListener passes true to this same method for its option button,
            // while a row tap passes false.
            this.settings.toggleAirGestureToWakeUp(false);
         }

         if (key.equalsIgnoreCase("AIR_GESTURE_TO_LOCK")) {
            this.settings.toggleAirGestureToLock(false);
         }

         if (key.equalsIgnoreCase("HEADER_FLIP_COVER")) {
            this.settings.disableFlipCover(false);
         }

         if (key.equalsIgnoreCase("FINGERPRINT")) {
            this.settings.toggleFingerprint(false);
         }
      }

   }
}
