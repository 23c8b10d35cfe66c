/*
 * Handles taps on the developer mode list. It reads the row's key from the activity's optionKeys
 * at the tapped position and branches on it.
 */
package screen;

import android.view.View;
import android.widget.AdapterView;

import com.obvania.buttonmaster.ui.ActivityDeveloperMode;

import app.notice.ButtonMasterUtils;

import config.RemoteConfig;

/**
 * Taps on the developer options: the debug mode row flips the flag, the remote config row shows
 * the values in effect.
 */
public final class DeveloperOptionClickListener implements AdapterView.OnItemClickListener {
    public final ActivityDeveloperMode activity;

    public DeveloperOptionClickListener(ActivityDeveloperMode activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String key = activity.optionKeys.get(position);
        // Keys are compared ignoring case; a key that matches neither case is ignored.
        if ("LIST_ITEM_DEBUG_MODE".equalsIgnoreCase(key)) {
            activity.toggleDebugMode();
        } else if ("LIST_ITEM_OPTION_1".equalsIgnoreCase(key)) {
            // The dialog text is the map of all remote config values, printed with String.valueOf.
            ButtonMasterUtils.showInfoDialog(activity, "remote config monitor", "Remote Config Monitor",
                    String.valueOf(RemoteConfig.getInstance().values.getAll()));
        }
    }
}
