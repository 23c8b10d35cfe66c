/*
 * Runnable for deferred UI updates whose meaning kind picks: clearing a slot in the button list
 * editor, setting a volume range, or reporting a failed restore. Each kind casts target to a
 * different class, so kind and target must match. Kinds other than 2 to 4 do nothing.
 */
package app.ui.events;

import app.backup.ConfigBackup;
import com.obvania.buttonmaster.R;

/**
 * A result handed to the main thread; kind selects what it is and what target and value hold.
 */
public final class ImportResultTask implements Runnable {

    public final int value;
    public final Object target;
    public final int kind;

    public ImportResultTask(int value, Object target, int kind) {
        this.value = value;
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 4: {
                // Menu editor: the delete handle of slot value empties it, as a move does.
                app.adapter.ButtonListAdapter adapter = (app.adapter.ButtonListAdapter) target;
                java.util.ArrayList<com.obvania.buttonmaster.item.ButtonItem> items = adapter.items.getItems();
                // An out-of-range slot, say 7 in a list of 5 items, is ignored, with no save,
                // redraw or broadcast.
                if (value >= 0 && value < items.size()) {
                    items.set(value, com.obvania.buttonmaster.item.ButtonItem.createEmptyItem(16, value));
                    // Saves only when the list reports pending changes, then redraws just that row
                    // and tells listeners through a local broadcast that the items changed.
                    if (adapter.items.isPendingSave()) {
                        adapter.items.save();
                    }
                    adapter.notifyItemChanged(value);
                    androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(app.notice.ButtonMasterUtils.appContext)
                            .sendBroadcast(new android.content.Intent("com.obvania.buttonmaster.action.BUTTON_ITEMS_CHANGED"));
                }
                break;
            }
            case 2: {
                // Sound effect dialog: the volume slider takes the stream's range (value = max).
                ((app.dialog.SoundSettingsFragment.WorkerHandler) target).showVolume(value);
                break;
            }
            case 3: {
                // A failed restore of ConfigBackup: -102 a cloud document, -103 no backup of this
                // app, anything else a read error.
                ConfigBackup backup = (ConfigBackup) target;
                // For example -103 shows restore_invalid_backup and -1 shows restore_failed,
                // through ExportResultTask's helper with its listener and context checks.
                ExportResultTask.showBackupResult(backup, value == -102 ? R.string.backup_cloud_not_supported
                        : value == -103 ? R.string.restore_invalid_backup : R.string.restore_failed);
                break;
            }
        }
    }
}
