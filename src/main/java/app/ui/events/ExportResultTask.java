/*
 * Runnable carrying one deferred UI update, whose meaning kind picks when it runs: a volume range,
 * a pager position, an icon grid reload or a failed backup export. The target is cast to the class
 * that kind expects, so kind and target must agree or run throws ClassCastException. Any kind
 * other than 1 to 4 does nothing. showBackupResult is shared with ImportResultTask's restore
 * failures.
 */
package app.ui.events;

import android.content.Context;

import app.backup.ConfigBackup;
import app.notice.ButtonMasterUtils;
import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.ui.FragmentAdvancedSettings;

/**
 * A result handed to the main thread; kind selects what it is and what target and value hold.
 */
public final class ExportResultTask implements Runnable {

    public final int value;
    public final Object target;
    public final int kind;

    public ExportResultTask(int value, Object target, int kind) {
        this.value = value;
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 1: {
                // Sound effect dialog: the volume slider takes the stream's range (value = max).
                ((app.dialog.SoundSettingsFragment.WorkerHandler) target).showVolume(value);
                break;
            }
            case 4: {
                // Media browser: a tap on another page moves the pager there (value = position).
                com.obvania.buttonmaster.ui.ActivityMediaBrowser browser = ((com.obvania.buttonmaster.ui.PlaceholderLock) target).browser;
                // With no pager the move is dropped instead of failing.
                if (browser.viewPager != null) {
                    browser.viewPager.setCurrentItem(value);
                }
                break;
            }
            case 3: {
                // Icon picker: a custom icon was deleted (value = its key), so the grid reloads.
                com.obvania.buttonmaster.ui.ActivityIconPicker.IconGridFragment grid =
                        (com.obvania.buttonmaster.ui.ActivityIconPicker.IconGridFragment) target;
                // Reloads only when the grid's adapter exists, reusing the grid's launch type and
                // category; value itself is not read here.
                if (grid.iconAdapter != null) {
                    new com.obvania.buttonmaster.ui.ActivityIconPicker.IconLoadTask(grid, grid.launchFromType, grid.category).execute();
                }
                break;
            }
            case 2: {
                // A failed export of ConfigBackup: the progress ends and the reason is shown.
                ConfigBackup backup = (ConfigBackup) target;
                // -102 picks the cloud message; any other code, for example -1, shows the generic
                // backup failure.
                showBackupResult(backup, value == -102 ? R.string.backup_cloud_not_supported
                        : R.string.backup_failed);
                break;
            }
        }
    }

    /**
     * Hides the page's progress and shows the message, when the page is still there.
     */
    public static void showBackupResult(ConfigBackup backup, int messageRes) {
        // No listener means no page to update, so nothing is hidden or shown.
        if (backup.listener == null) {
            return;
        }
        FragmentAdvancedSettings settings = ((FragmentAdvancedSettings.BackupCallback) backup.listener).fragment;
        settings.showProgress(false);
        Context context = settings.getContext();
        // A detached fragment has no context, so only the progress is hidden and no toast appears.
        if (context != null) {
            ButtonMasterUtils.showLongToast(context, context.getString(messageRes));
        }
    }
}
