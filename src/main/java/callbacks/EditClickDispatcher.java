/*
 * Click listener that, for kind 6, casts target to the flip cover screen and opens the
 * stop-in-apps chooser with false. Any other kind ignores the click.
 */
package callbacks;

import android.view.View;

import com.obvania.buttonmaster.ui.ActivityFlipCoverSettings;

/**
 * One of the app's merged click listeners: kind picks the case,
 * target is what it acts on.
 */
public final class EditClickDispatcher implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public EditClickDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            // The clicked view is not read; only target decides which screen reacts.
            case 6:
                // Flip cover: the stop-in-apps edit button opens the app chooser.
                ((ActivityFlipCoverSettings) target).showStopInAppsDialog(false);
                return;
            default:
        }
    }
}
