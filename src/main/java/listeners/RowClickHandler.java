/*
 * Handles row clicks by kind; only kind 8 acts, and other kinds ignore the click.
 */
package listeners;

import android.content.Intent;
import android.view.View;

import com.obvania.buttonmaster.ui.ActivityFlipCoverSettings;
import com.obvania.buttonmaster.ui.ActivityLockScreenSettings;

/**
 * One of the app's merged click listeners: kind picks the case, target is what it acts on.
 */
public final class RowClickHandler implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public RowClickHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 8: {
                // Flip cover: the lock options (vibration, sound...) of the lock screen settings.
                ActivityFlipCoverSettings screen = (ActivityFlipCoverSettings) target;
                // The only data passed is launchFlipCover=true, and the activity is started from
                // target rather than from the clicked view's context.
                screen.startActivity(new Intent(screen, ActivityLockScreenSettings.class).putExtra("launchFlipCover", true));
                return;
            }
            default:
        }
    }
}
