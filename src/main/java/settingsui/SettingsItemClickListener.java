/*
 * One OnItemClickListener shared by several settings screens. kind picks the branch, and target is
 * cast to that branch's screen: 0 is the account picker dialog, 1 fake screen-off settings, 2
 * lock-touch settings, 3 screen-recorder settings, and any other value screenshot settings. Each
 * branch first finds out which row was tapped: kind 1 uses the ButtonItemViewHolder label, kinds 2
 * and up use a String view tag. It then flips a stored preference, calls a toggle on the activity,
 * or opens a picker preset to the current stored value. Every list chooser is built the same way,
 * with AlertDialogFragment.newInstance(true), setChoiceItems, a title and a Done positive button.
 */
package settingsui;


import com.obvania.buttonmaster.R;
import app.notice.ButtonMasterUtils;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Point;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;

import app.buttons.holder.ButtonItemViewHolder;
import app.action.DialogSelectListener;
import app.action.DialogSelectListenerB;
import compat.ActionListener;
import app.choice.ChoiceListener;
import listener.ClickListener;
import app.dialog.AlertDialogFragment;
import app.dialog.DelayDialogFragment;
import app.dialog.NumberPickerDialog;
import app.permission.DisplayUtils;
import app.permission.PermissionHelper;
import app.settings.FakePowerOffScreenSettings;
import app.settings.LockTouchScreenSettingMgr;
import app.settings.RecordScreenSettings;
import app.settings.ScreenshotSettings;

import com.obvania.buttonmaster.screenrecorder.ScreenRecorderConfig;
import com.obvania.buttonmaster.ui.ActivityFakeScreenOffSettings;
import com.obvania.buttonmaster.ui.ActivityLockTouchScreenSettings;
import com.obvania.buttonmaster.ui.ActivityMediaBrowser;
import com.obvania.buttonmaster.ui.ActivityScreenRecorderSettings;
import com.obvania.buttonmaster.ui.ActivityScreenshotSettings;

import java.util.ArrayList;

public final class SettingsItemClickListener implements AdapterView.OnItemClickListener {
  /**
   * Chooses the switch branch; a target that does not match its kind makes the cast throw
   * ClassCastException.
   */
  public final int kind;

  /**
   * The dialog or activity that the chosen branch casts to and acts on.
   */
  public final Object target;

  @Override
  public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    switch (kind) {
    case 0: {
        AccountPickerDialog dialog = (AccountPickerDialog) target;
        // A tap with a null view is ignored; otherwise only the tapped position is stored, and the
        // rows themselves are not read.
        if (view != null) {
          if ((dialog.adapter != null)) {
            // notifyDataSetChanged below makes getView run again, which checks the new row's radio
            // box and clears the old one.
            dialog.adapter.selectedPosition = position;

            if (dialog.adapter == null) {
              dialog.setPositiveButtonEnabled(false);
            } else {
              // Enables the positive button once a real row, position 0 or higher, has been
              // chosen.
              dialog.setPositiveButtonEnabled(position >= 0);
            }
            dialog.adapter.notifyDataSetChanged();
          }
        }
      }
        break;
      
    case 1: {
      ActivityFakeScreenOffSettings act = (ActivityFakeScreenOffSettings)target;

      // In this screen each row's tag must be a ButtonItemViewHolder, and its label names the row.
      ButtonItemViewHolder vh = (ButtonItemViewHolder) view.getTag();
      if ("CLOCK".equalsIgnoreCase(vh.label)) {
        {
          // Only the path that turns the option off unchecks the switch directly; both paths then
          // store the new value and call updateClockItem.
          if (vh.toggleSwitch.isChecked()) {
            vh.toggleSwitch.setChecked(false);
            // Stored under the key ClockEnabled in the fake screen-off preferences.
            FakePowerOffScreenSettings.getInstance().prefs.putBoolean("ClockEnabled", false);
            act.updateClockItem(vh);
          } else {
            FakePowerOffScreenSettings.getInstance().prefs.putBoolean("ClockEnabled", true);
            act.updateClockItem(vh);
          }
        }
      }

      // These checks are separate ifs, not else-ifs; each label is a different string, so at most
      // one of them matches a tap.
      if ("STOP_ACTION_VOLUME_KEY".equalsIgnoreCase(vh.label)) {
        {
          // Same pattern as the clock row, using the key VolumeKeyUnlockEnabled and the static
          // updateVolumeKeyItem.
          if (vh.toggleSwitch.isChecked()) {
            vh.toggleSwitch.setChecked(false);
            FakePowerOffScreenSettings.getInstance().prefs.putBoolean("VolumeKeyUnlockEnabled", false);
            ActivityFakeScreenOffSettings.updateVolumeKeyItem(vh);
          } else {
            FakePowerOffScreenSettings.getInstance().prefs.putBoolean("VolumeKeyUnlockEnabled", true);
            ActivityFakeScreenOffSettings.updateVolumeKeyItem(vh);
          }
        }
      }

      if ("STOP_ACTION_DOUBLE_TAP_SCREEN".equalsIgnoreCase(vh.label)) {
        {
          // Same pattern again, using the key DoubleTapUnlockEnabled and updateDoubleTapItem.
          if (vh.toggleSwitch.isChecked()) {
            vh.toggleSwitch.setChecked(false);
            FakePowerOffScreenSettings.getInstance().prefs.putBoolean("DoubleTapUnlockEnabled", false);
            ActivityFakeScreenOffSettings.updateDoubleTapItem(vh);
          } else {
            FakePowerOffScreenSettings.getInstance().prefs.putBoolean("DoubleTapUnlockEnabled", true);
            ActivityFakeScreenOffSettings.updateDoubleTapItem(vh);
          }
        }
      }

      if ("LOCK_TIMEOUT".equalsIgnoreCase(vh.label)) {
        try {
          // Opens the system security settings in a new task; if no activity handles that intent,
          // the catch falls back to PermissionHelper.openSettings.
          Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

          act.startActivity(intent);
        } catch (ActivityNotFoundException e) {
          PermissionHelper.openSettings(act);
        }
      }
    }
      break;
      
    case 2:  {
      ActivityLockTouchScreenSettings act = (ActivityLockTouchScreenSettings)target;

      // From here on, the rows are identified by a String tag; a tag of any other type makes the
      // tap do nothing.
      Object idObj = view.getTag();

      if (idObj instanceof String) {

        if (((String) idObj).equalsIgnoreCase("AUTO_UNLOCK_INCOMING_CALL")) {
          act.toggleIncomingCall();
        }
        
        if (((String) idObj).equalsIgnoreCase("COUNTDOWN")) {
          // The picker starts at the stored CountdownDuration, or 5 if none is stored; the chosen
          // value is delivered to ClickListener(16, act).
          NumberPickerDialog.showPicker(act.getSupportFragmentManager(),
              LockTouchScreenSettingMgr.getInstance().prefs.getInt("CountdownDuration", 5),
              new ClickListener(16, act));
        }

        if (((String) idObj).equalsIgnoreCase("LONG_PRESS_TIMEOUT")) {
          DelayDialogFragment dialog = new DelayDialogFragment();

          // The current long-press timeout is passed to the dialog under the argument key "time".
          long delay = LockTouchScreenSettingMgr.getInstance().getLongPressTimeout();

          Bundle args = new Bundle();
          args.putLong("time", delay);
          dialog.setArguments(args);

          // The listener is set before show so the dialog has it as soon as it can report a value.
          dialog.delayListener = new ActionListener(18, act);

          dialog.show(act.getSupportFragmentManager(), "long press settings dlg");
        }
      }
    }
      break;

    case 3: {
      ActivityScreenRecorderSettings act = (ActivityScreenRecorderSettings)target;

      Object idObj = view.getTag();
      if (idObj instanceof String) {
        if (((String) idObj).equalsIgnoreCase("RESULT")) {
          act.toggleResult();
        }
        if (((String) idObj).equalsIgnoreCase("RESULT_IN_NOTIFY")) {
          act.toggleResultInNotify();
        }

        if (((String) idObj).equalsIgnoreCase("COUNTDOWN")) {
          // The stored countdown is divided by 1000 before it is shown, so a stored 3000 starts
          // the picker at 3.
          NumberPickerDialog.showPicker(act.getSupportFragmentManager(),
              RecordScreenSettings.getInstance().getCountdown() / 1000,
              new DialogSelectListener(act, 0));
        }

        if (((String) idObj).equalsIgnoreCase("COUNTDOWN_IN_CENTER_SCREEN")) {
          act.toggleCountdownInCenter();
        }

        if (((String) idObj).equalsIgnoreCase("AUDIO_SOURCE")) {          
          // The stored value is used directly as the checked index in the two-item list (0 is
          // none, 1 is microphone); MediaRecorder.AudioSource.MIC is 1, so when nothing is stored
          // the microphone entry is checked.
          int audiosource = RecordScreenSettings.getInstance().prefs.getInt("AudioSource",
              MediaRecorder.AudioSource.MIC);

          String[] items = new String[] {
              act.getString(R.string.audio_source_none),
              act.getString(R.string.audio_source_microphone) };

          AlertDialogFragment dialog = AlertDialogFragment.newInstance(true);
          dialog.setChoiceItems(items, audiosource, new DialogSelectListener(act, 1), true);
          dialog.titleRes = R.string.settings_recording_audio_source;
          dialog.positiveListener = new callbacks.CallbackDispatcher(22);
          dialog.positiveTextRes = R.string.done;
          dialog.show(act.getSupportFragmentManager(), "audio source chooser dlg");
        }

        if (((String) idObj).equalsIgnoreCase("RESOLUTION")) {
          // -1000 is the default profile id when none is stored, and it is also the last profile
          // id passed to addResolution below.
          int resolution = RecordScreenSettings.getInstance().prefs.getInt("Resolution", -1000);

          Point screenSize = DisplayUtils.getScreenSize(1, ButtonMasterUtils.appContext, true, true);
          int width = screenSize.x;
          int height = screenSize.y;

          ArrayList<ScreenRecorderConfig.ProfileOption> choices =
              new ArrayList<ScreenRecorderConfig.ProfileOption>();
          // The order of these calls sets the order of the list; profile ids 9, 12, 11 and 10 are
          // passed only on API level 30 or higher.
          ScreenRecorderConfig.addResolution(choices, 2, width, height);
          ScreenRecorderConfig.addResolution(choices, 3, width, height);
          ScreenRecorderConfig.addResolution(choices, 7, width, height);

          if (Build.VERSION.SDK_INT >= 30) {
            ScreenRecorderConfig.addResolution(choices, 9, width, height);
          }

          ScreenRecorderConfig.addResolution(choices, 4, width, height);
          ScreenRecorderConfig.addResolution(choices, 5, width, height);
          ScreenRecorderConfig.addResolution(choices, 6, width, height);
          if (Build.VERSION.SDK_INT >= 30) {
            ScreenRecorderConfig.addResolution(choices, 12, width, height);
            ScreenRecorderConfig.addResolution(choices, 11, width, height);
          }

          ScreenRecorderConfig.addResolution(choices, 8, width, height);

          if (Build.VERSION.SDK_INT >= 30) {
            ScreenRecorderConfig.addResolution(choices, 10, width, height);
          }

          ScreenRecorderConfig.addResolution(choices, -1000, width, height);

          String[] values = new String[choices.size()];
          // If no option's profileId equals the stored value, the first entry stays checked.
          int currentResolutionIdx = 0;

          for (int i = 0; i < choices.size(); i += 1) {
            ScreenRecorderConfig.ProfileOption res = choices.get(i);
            // There is no break, so if several options share the stored id, the last one is
            // checked.
            if (res.profileId == resolution) {
              currentResolutionIdx = i;
            }
            values[i] = res.label;
          }

          AlertDialogFragment dialog = AlertDialogFragment.newInstance(true);
          dialog.setChoiceItems(values, currentResolutionIdx, new ChoiceListener(act, 4, choices),
              true);
          dialog.titleRes = R.string.resolution_title;
          dialog.positiveListener = new callbacks.CallbackDispatcher(21);
          dialog.positiveTextRes = R.string.done;
          dialog.show(act.getSupportFragmentManager(), "resolution chooser dlg");
        }

        if (((String) idObj).equalsIgnoreCase("SAVE_FOLDER")) {
          // The index is found in folderTypes but used to check an entry of folderPaths, so the
          // two lists must be in the same order; if no type matches, the first folder is checked.
          int index = 0;
          for (int i = 0; i < act.folderTypes.size(); i += 1) {
            if (act.folderType.equalsIgnoreCase(act.folderTypes.get(i))) {
              index = i;
              break;
            }
          }

          String[] folders = act.folderPaths.toArray(new String[0]);

          AlertDialogFragment dialog = AlertDialogFragment.newInstance(true);
          dialog.setChoiceItems(folders, index, new DialogSelectListener(act, 2), true);
          dialog.titleRes = R.string.save_folder_title;
          dialog.positiveListener = new callbacks.CallbackDispatcher(23);
          dialog.positiveTextRes = R.string.done;
          dialog.show(act.getSupportFragmentManager(), "folder path chooser dlg");
        }

        if (((String) idObj).equalsIgnoreCase("SCREEN_OFF_STOP")) {
          act.toggleScreenOffStop();
        }

        if (((String) idObj).equalsIgnoreCase("FLOATING_BALL")) {

          // Used as the checked index into the three items: 0 ask every time, 1 always visible, 2
          // always invisible.
          int floatBtnVisible = RecordScreenSettings.getInstance().getFloatingBtnVisibility();

          String[] items = new String[] { act.getString(R.string.message_ask_every_time),
              act.getString(R.string.message_always_visible_floating_button),
              act.getString(R.string.message_always_invisible_floating_button) };

          AlertDialogFragment dialog = AlertDialogFragment.newInstance(true);
          dialog.setChoiceItems(items, floatBtnVisible, new ActionListener(20, act), true);
          dialog.titleRes = R.string.floating_button;
          dialog.positiveListener = new callbacks.CallbackDispatcher(19);
          dialog.positiveTextRes = R.string.done;
          dialog.show(act.getSupportFragmentManager(), "resolution chooser dlg");
        }
        
        if (((String) idObj).equalsIgnoreCase("LIST")) {
          // Opens a media browser on the recorder's output folder.
          ActivityMediaBrowser.openVideoFolder(act, ScreenRecorderConfig.outputFolder, "", true, false);
        }
      }
    }
      break;

    // Every kind other than 0 to 3 ends up here, with the target cast to the screenshot settings
    // screen.
    default: {
        ActivityScreenshotSettings act = (ActivityScreenshotSettings) target;

        Object idObj = view.getTag();

        if (idObj instanceof String) {

          if (((String) idObj).equalsIgnoreCase("BYPASS_WARNING")) {
            act.toggleBypassWarning();
          }

          if (((String) idObj).equalsIgnoreCase("RESULT")) {
            act.toggleResultPage();
          }
          if (((String) idObj).equalsIgnoreCase("RESULT_NOTIFICATION")) {
            act.toggleResultNotification();
          }

          if (((String) idObj).equalsIgnoreCase("COUNTDOWN")) {
            // As in the recorder branch, the stored countdown divided by 1000 is the picker's
            // starting value.
            NumberPickerDialog.showPicker(act.getSupportFragmentManager(),
                ScreenshotSettings.getInstance().getCountdown() / 1000,
                new DialogSelectListenerB(act, 2));
          }

          if (((String) idObj).equalsIgnoreCase("COUNTDOWN_IN_CENTER")) {
            act.toggleCountdownInCenter();
          }

          if (((String) idObj).equalsIgnoreCase("SAVE_FOLDER")) {
            int index = 0;
            for (int i = 0; i < act.folderTypes.size(); i += 1) {
              if (act.folderType.equalsIgnoreCase(act.folderTypes.get(i))) {
                index = i;
                break;
              }
            }

            String[] folders = null;
            // When isSystemWarning is false, the chooser offers only one system-default entry, and
            // the checked index is forced to 0 to match.
            if (ScreenshotSettings.getInstance().isSystemWarning()) {
              folders = act.folderPaths.toArray(new String[0]);
            } else {
              folders = new String[] { act.getString(R.string.system_default_folder) };
              index = 0;
            }

            AlertDialogFragment dialog = AlertDialogFragment.newInstance(true);
            dialog.setChoiceItems(folders, index, new DialogSelectListenerB(act, 0), true);
            dialog.titleRes = R.string.save_folder_title;
            dialog.positiveListener = new callbacks.CallbackDispatcher(25);
            dialog.positiveTextRes = R.string.done;
            dialog.show(act.getSupportFragmentManager(), "folder path chooser dlg");
          }

          if (((String) idObj).equalsIgnoreCase("FILE_FORMAT")) {

            // The stored index selects JPEG at 0 or PNG at 1; when isSystemWarning is false, the
            // list is cut to one entry and the index reset to 0.
            int index = ScreenshotSettings.getInstance().prefs.getInt("FileExtension", 0);
            String[] items = null;
            
            if (ScreenshotSettings.getInstance().isSystemWarning()) {
              items = new String[] { "JPEG", "PNG" };
            } else {
              items = new String[] { act.getString(R.string.system_default_folder) };
              index = 0;
            }
            
            AlertDialogFragment dialog = AlertDialogFragment.newInstance(true);
            dialog.setChoiceItems(items, index, new DialogSelectListenerB(act, 1), true);
            dialog.titleRes = R.string.screenshot_file_format_title;
            dialog.positiveListener = new callbacks.CallbackDispatcher(26);
            dialog.positiveTextRes = R.string.done;
            dialog.show(act.getSupportFragmentManager(), "file extension chooser dlg");
          }
          
          if (((String) idObj).equalsIgnoreCase("LIST")) {
            // Opens a media browser on the folder returned by ButtonMasterUtils.getSaveFolder.
            ActivityMediaBrowser.openImageFolder(act, ButtonMasterUtils.getSaveFolder(), "", true, false);
          }
        }

      } 
      break;
    }
  }
  
  /**
   * Only stores the branch selector and its target; nothing is checked until a tap arrives.
   */
  public SettingsItemClickListener(int kind, Object target) {
    this.kind = kind;
    this.target = target;
  }

  
}
