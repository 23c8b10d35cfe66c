package base;

import android.app.Activity;
import android.content.Intent;

import app.dialog.AlertDialogFragment;

/**
 * The "Settings" button of the guide dialog: opens the maker's settings page and closes the
 * guide screen.
 */
public final class LockScreenGuideListener implements AlertDialogFragment.NegativeListener {

    public final Activity activity;
    public final Intent launchIntent;
    public final Intent settingIntent;

    public LockScreenGuideListener(Activity activity, Intent launchIntent, Intent settingIntent) {
        this.activity = activity;
        this.launchIntent = launchIntent;
        this.settingIntent = settingIntent;
    }

    @Override
    public final void onNegative() {
        settingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(settingIntent);
        } catch (Exception ignored) {
            // the settings page could not be opened; the guide still closes
        }
        activity.finish();
    }
}
