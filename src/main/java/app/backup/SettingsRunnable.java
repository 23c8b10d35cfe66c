/*
 * Runs one of two follow-ups for a ConfigBackup, chosen by kind, against the settings screen
 * reached through the backup's listener. Both paths do nothing when the listener is null, and both
 * cast it to FragmentAdvancedSettings.BackupCallback.
 */
package app.backup;


import com.obvania.buttonmaster.R;
import androidx.fragment.app.FragmentActivity;

import app.action.BaseActivity;
import app.dialog.AlertDialogFragment;

import com.obvania.buttonmaster.ui.FragmentAdvancedSettings;

public final class SettingsRunnable implements Runnable {
  public final int kind;
  public final ConfigBackup owner;

  public SettingsRunnable(ConfigBackup self, int type) {
    kind = type;
    owner = self;
  }

  @Override
  public final void run() {
    int k = kind;
    ConfigBackup conf = owner;
    ConfigBackup.BackupListener listener;
    // Kind 0 asks the hosting activity to handle the "empty" action; any other kind closes out a
    // restore in the UI.
    switch (k) {
    case 0:
      listener = conf.listener;
      if (listener != null) {
        // getActivity can return null when the fragment is detached; instanceof is then false and
        // nothing happens.
        FragmentActivity activity = ((FragmentAdvancedSettings.BackupCallback) listener).fragment.getActivity();
        if (activity instanceof BaseActivity) {
          ((BaseActivity) activity).handleAction("empty", true);
        }
      }
      break;
    default:
      listener = conf.listener;
      if (listener != null) {
        FragmentAdvancedSettings settings = ((FragmentAdvancedSettings.BackupCallback) listener).fragment;
        settings.showProgress(false);
        AlertDialogFragment dialog = new AlertDialogFragment();
        dialog.titleRes = R.string.restore;
        dialog.messageRes = R.string.restore_finished;
        dialog.setPositiveButton(android.R.string.ok, new callbacks.CallbackDispatcher(27), true);
        dialog.show(settings.getChildFragmentManager(), "restore finish dlg");
      }
      break;
    }
  }
}
