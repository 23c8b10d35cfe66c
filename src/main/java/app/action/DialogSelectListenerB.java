/*
 * Receives choices from the screenshot settings dialogs. onItemSelected with type 0 handles the
 * save-folder chooser, and any other type handles the file-format chooser; onCountdownSet works
 * the same for every type. Each path writes ScreenshotSettings and then rebinds the settings row
 * it finds by view tag, so the tags SAVE_FOLDER, FILE_FORMAT and COUNTDOWN must exist for the rows
 * to refresh.
 */
package app.action;

import android.content.Intent;
import android.view.View;

import app.dialog.AlertDialogFragment;
import app.dialog.NumberPickerDialog;
import app.logging.ViewUtils;
import app.settings.ScreenshotSettings;
import com.obvania.buttonmaster.ui.ActivityScreenshotSettings;

public final class DialogSelectListenerB implements AlertDialogFragment.ItemSelectListener, NumberPickerDialog.CountdownListener {
    public final int type;
    public final ActivityScreenshotSettings activity;
    public DialogSelectListenerB(final ActivityScreenshotSettings activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public void onItemSelected(int which) {
        switch (type) {
            case 0:
                // Both item branches do anything only when isSystemWarning returns true; otherwise
                // the selection is dropped.
                if (ScreenshotSettings.getInstance().isSystemWarning()) {
                    boolean needReset = true;
                    // folderType is taken from the list before the checks, so even the custom
                    // choice and any unmatched type string change it in memory, while customPath
                    // keeps its old value.
                    activity.folderType = activity.folderTypes.get(which);
                    if (activity.folderTypes.get(which).equalsIgnoreCase("TYPE_DIRECTORY_CUSTOM")) {
                        try {
                            Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
                            intent.addCategory("android.intent.category.DEFAULT");
                            // The custom choice launches the system folder-tree picker with
                            // request code 1000 and clears needReset, so nothing is stored here
                            // for it.
                            activity.startActivityForResult(intent, 1000);
                        } catch (SecurityException e) {
                            ViewUtils.log("ActivityScreenshotSettings", e.getMessage());
                        }
                        needReset = false;
                    } else if (activity.folderTypes.get(which).equalsIgnoreCase("TYPE_DIRECTORY_PICTURES")) {
                        activity.folderType = "TYPE_DIRECTORY_PICTURES";
                        activity.customPath = ScreenshotSettings.picturesDir;
                    } else if (activity.folderTypes.get(which).equalsIgnoreCase("TYPE_DIRECTORY_DCIM")) {
                        activity.folderType = "TYPE_DIRECTORY_DCIM";
                        activity.customPath = ScreenshotSettings.dcimDir;
                    } else if (activity.folderTypes.get(which).equalsIgnoreCase("TYPE_DIRECTORY_ROOT")) {
                        activity.folderType = "TYPE_DIRECTORY_ROOT";
                        activity.customPath = ScreenshotSettings.rootDir;
                    }
                    // The folder is saved only when the SAVE_FOLDER view is found; without that
                    // tag, the choice stays in memory but is not persisted.
                    if (needReset && activity.binding.findViewWithTag("SAVE_FOLDER") != null) {
                        View folderView = activity.binding.findViewWithTag("SAVE_FOLDER");
                        if (folderView != null) {
                            activity.bindSaveFolder(folderView);
                        }
                        ScreenshotSettings.getInstance().store.putString("FolderType", activity.folderType);
                        ScreenshotSettings.getInstance().store.putString("CustomPath", activity.customPath);
                    }
                }
                break;
            default:
                if (ScreenshotSettings.getInstance().isSystemWarning()) {
                    // The dialog position is stored as the FileExtension index, with the value
                    // before the key as putInt expects.
                    ScreenshotSettings.getInstance().store.putInt(which, "FileExtension");
                    if (activity.binding.findViewWithTag("FILE_FORMAT") != null) {
                        View formatView = activity.binding.findViewWithTag("FILE_FORMAT");
                        if (formatView != null) {
                            ActivityScreenshotSettings.updateFileFormatText(formatView);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onCountdownSet(int seconds) {
        // The dialog gives seconds and the store holds milliseconds: picking 3 stores 3000.
        ScreenshotSettings.getInstance().store.putInt(seconds * 1000, "Countdown");
        View v = activity.binding.findViewWithTag("COUNTDOWN");
        if (v != null) {
            activity.bindCountdown(v);
        }
    }
}
