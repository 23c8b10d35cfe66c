/*
 * Stores the resolution picked in the screen recorder settings dialog. The chosen position indexes
 * the list of profile options given at construction; its profile id is saved under "Resolution",
 * and the visible row's subtitle is updated to the matching label.
 */
package app.choice;

import android.view.View;
import android.widget.TextView;

import app.dialog.AlertDialogFragment;
import app.settings.RecordScreenSettings;

import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.screenrecorder.ScreenRecorderConfig;
import com.obvania.buttonmaster.ui.ActivityScreenRecorderSettings;

import java.util.ArrayList;

/**
 * The resolution chooser of the screen recorder settings (kind 4): the chosen profile is stored
 * as "Resolution" and the RESOLUTION row shows its label.
 */
public final class ChoiceListener implements AlertDialogFragment.ItemSelectListener {
    public final ActivityScreenRecorderSettings settings;
    public final int kind;
    public final ArrayList<ScreenRecorderConfig.ProfileOption> choices;

    public ChoiceListener(ActivityScreenRecorderSettings settings, int kind,
                          ArrayList<ScreenRecorderConfig.ProfileOption> choices) {
        this.settings = settings;
        this.kind = kind;
        this.choices = choices;
    }

    @Override
    public void onItemSelected(int position) {
        // Out-of-range positions are ignored, so nothing is stored and the label stays as it is.
        if (position < 0 || position >= choices.size()) {
            return;
        }
        int profileId = choices.get(position).profileId;
        // The value is written before the row lookup, so the setting changes even when no row can
        // be updated.
        RecordScreenSettings.getInstance().store.setInt(profileId, "Resolution");
        View row = settings.listView.findViewWithTag("RESOLUTION");
        // findViewWithTag returns null while no child of the list carries the tag, for example
        // when the row is scrolled out; then only the label update is skipped.
        if (row != null) {
            ((TextView) row.findViewById(R.id.text_subtitle)).setText(ScreenRecorderConfig.getResolutionLabel(profileId));
        }
    }
}
