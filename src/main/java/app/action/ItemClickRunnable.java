/*
 * Runs the backup or restore choice. Both branches launch a system document picker limited to zip
 * files, through the ConfigBackup launcher that handles the result. Any choice other than 0 or 1
 * does nothing.
 */
package app.action;

import android.content.Intent;

import app.backup.ConfigBackup;

import com.obvania.buttonmaster.ui.FragmentAdvancedSettings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The backup/restore choice: 0 asks for a new zip document to export the settings into, 1 for a
 * zip document to restore them from.
 */
public final class ItemClickRunnable implements Runnable {

    public final FragmentAdvancedSettings settings;
    public final int choice;

    public ItemClickRunnable(FragmentAdvancedSettings settings, int choice) {
        this.settings = settings;
        this.choice = choice;
    }

    @Override
    public final void run() {
        // The ConfigBackup sits in the settings fragment's languageManager field. When it is null,
        // neither picker is launched.
        ConfigBackup backup = settings.languageManager;
        if (backup == null) {
            return;
        }
        if (choice == 0) {
            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("application/zip");
            // Eight digits, an underscore and six digits make the suggested name sort in time
            // order. Locale.US keeps the digits ASCII whatever the device language.
            String date = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
            intent.putExtra(Intent.EXTRA_TITLE, "ButtonMaster_backup_" + date + ".zip");
            // Only a suggested file name is passed here. The user picks the location, and
            // exportLauncher receives the chosen document.
            backup.exportLauncher.launch(intent);
        } else if (choice == 1) {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("application/zip");
            // CATEGORY_OPENABLE limits the picker to documents whose content can be opened and
            // read.
            backup.restoreLauncher.launch(intent);
        }
    }
}
