/*
 * Groups three callbacks for the menu editor: a label formatter for a slider, the result of a
 * content picker that starts cropping, and the confirm button that makes the current pager page
 * the home page.
 */
package app.action;

import android.net.Uri;

import androidx.activity.result.ActivityResultCallback;

import com.obvania.buttonmaster.ui.ActivityMenuEditor;

import app.settings.MenuSettings;
import app.dialog.AlertDialogFragment;
import com.google.android.material.slider.LabelFormatter;

import java.util.Locale;

public final class MenuEditorCallbacks implements LabelFormatter, ActivityResultCallback, AlertDialogFragment.ButtonListener {

    public final ActivityMenuEditor editor;

    public MenuEditorCallbacks(ActivityMenuEditor menuEditorActivity) {
        this.editor = menuEditorActivity;
    }

    @Override
    public final String getFormattedValue(float value) {
        // Turns a slider value into a scale factor after truncating it to an int: 0 gives 0.80X,
        // 40 (the reset value) gives 1.00X, and 120 gives 1.40X.
        return String.format(Locale.getDefault(), "%.2fX", Float.valueOf(((((int) value) * 0.59999996f) / 120.0f) + 0.8f));
    }

    @Override
    public final void onActivityResult(Object obj) {
        Uri uri = (Uri) obj;
        ActivityMenuEditor menuEditorActivity = this.editor;
        // A null Uri comes back when the picker closes without a choice, and then nothing happens.
        if (uri != null) {
            menuEditorActivity.startCrop(uri);
        }
    }

    @Override
    public final void onButtonClick() {
        ActivityMenuEditor activityMenuEditor = editor;
        int currentItem = activityMenuEditor.pager.getCurrentItem();
        MenuSettings menuSettings = activityMenuEditor.menuSettings;
        // The stored home index is the page's own pageNumber, while the pager receives the
        // position of the current item.
        int index = activityMenuEditor.pages.get(currentItem).pageNumber;
        menuSettings.store.setInt(index, "HomePageIndex");
        activityMenuEditor.pager.setHomeItem(currentItem);
        activityMenuEditor.updatePageIndicator();
        // The new home page is saved through scheduleSave only after the pager and the indicator
        // have been updated.
        activityMenuEditor.scheduleSave();
    }
}
