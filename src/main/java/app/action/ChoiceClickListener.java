/*
 * Handles two separate callbacks for the advanced settings fragment: an item chosen in a dialog
 * list, and a failed split-install task. The int given to the constructor decides what a dialog
 * choice does. With 0 it posts an item-click runnable to the fragment's list; with any other value
 * the choice is treated as a theme. A theme choice is stored, applied as the night mode, and the
 * activity is recreated. The failure path always hides the loader, and it offers a dialog that
 * opens settings only for a network error while the device is offline.
 */
package app.action;


import com.obvania.buttonmaster.R;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.google.android.play.core.splitinstall.SplitInstallException;
import com.obvania.buttonmaster.ui.FragmentAdvancedSettings;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.gms.tasks.OnFailureListener;

import compat.ActionListener;
import app.settings.AppSettings;
import app.dialog.AlertDialogFragment;
import app.core.DialogCallback;
import app.net.weather.NetworkChangeReceiver;

public final class ChoiceClickListener implements AlertDialogFragment.ItemSelectListener, OnFailureListener {

    public final int action;
    public final FragmentAdvancedSettings settings;

    public ChoiceClickListener(FragmentAdvancedSettings settings, int i) {
        this.action = i;
        this.settings = settings;
    }

    @Override
    public final void onItemSelected(int i) {
        int action = this.action;
        FragmentAdvancedSettings fragmentAdvancedSettings = this.settings;
        switch (action) {
            case 0:
                // Posting defers the click handling until the RecyclerView's message queue runs,
                // which is after this dialog callback has returned.
                fragmentAdvancedSettings.recyclerView.post(new ItemClickRunnable(fragmentAdvancedSettings, i));
                break;
            default:
                // Choices map to night modes as follows: 1 gives 1 (MODE_NIGHT_NO), 2 and 3 give 2
                // (MODE_NIGHT_YES), and any other value gives -1 (MODE_NIGHT_FOLLOW_SYSTEM). Only
                // choice 3 writes 0 to AppThemeSpecial; every other choice writes -1.
                int theme = 1;
                boolean applyBatteryMode = false;
                if (i == 3) {
                    theme = 2;
                    applyBatteryMode = true;
                    AppSettings.getInstance().store.setInt(0, "AppThemeSpecial");
                } else if (i == 2) {
                    theme = 2;
                    AppSettings.getInstance().store.setInt(-1, "AppThemeSpecial");
                } else if (i != 1) {
                    theme = -1;
                    AppSettings.getInstance().store.setInt(-1, "AppThemeSpecial");
                } else {
                    AppSettings.getInstance().store.setInt(-1, "AppThemeSpecial");
                }
                AppSettings.getInstance().store.setInt(theme, "AppTheme");
                if (applyBatteryMode) {
                    AppCompatDelegate.setDefaultNightMode(3);
                }
                AppCompatDelegate.setDefaultNightMode(theme);
                // The theme row is found by its view tag. When that row is not currently bound,
                // the refresh is skipped.
                View findViewWithTag = fragmentAdvancedSettings.recyclerView.findViewWithTag("THEME");
                if (findViewWithTag != null) {
                    fragmentAdvancedSettings.updateThemeView(findViewWithTag);
                }
                // Recreating the activity makes the new night mode take effect on this screen.
                fragmentAdvancedSettings.getActivity().recreate();
                break;
        }
    }

    @Override
    public final void onFailure(Exception exc) {
        FragmentAdvancedSettings fragmentAdvancedSettings = this.settings;
        fragmentAdvancedSettings.showLoading(false);
        // -6: the split install failed because of a network error
        if ((exc instanceof SplitInstallException) && ((SplitInstallException) exc).getErrorCode() == -6) {
            FragmentActivity activity = fragmentAdvancedSettings.getActivity();
            // The dialog appears only when the activity is still attached and the device reports
            // no network. In any other case the failure ends after the loader is hidden.
            if (activity != null && !NetworkChangeReceiver.isNetworkAvailable(activity)) {
                AlertDialogFragment dialog = AlertDialogFragment.newInstance(false);
                dialog.message = fragmentAdvancedSettings.getString(R.string.msg_no_network);
                dialog.positiveListener = new DialogCallback(23);
                // The positive button is relabelled as cancel, and the separate action button
                // opens settings through ActionListener 21.
                dialog.positiveTextRes = android.R.string.cancel;
                dialog.setActionButton(R.string.action_open_settings, new ActionListener(21, activity), true);
                dialog.show(fragmentAdvancedSettings.getChildFragmentManager(), "no network dialog");
            }
        }
    }
}
