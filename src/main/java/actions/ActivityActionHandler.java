/*
 * Routes a click by the kind it was built with. Only kind 4 acts: target is cast to
 * ActivityAirGestureSettings and its app chooser is opened with true. Every other kind returns
 * without effect.
 */
package actions;

import android.view.View;

import com.obvania.buttonmaster.ui.ActivityAirGestureSettings;

/**
 * One of the app's merged click listeners: kind picks the case, target is what it acts on.
 */
public final class ActivityActionHandler implements View.OnClickListener {
    public final int kind;
    /**
     * Set once in the constructor; it must be the type the matching case casts to, or the cast
     * throws ClassCastException.
     */
    public final Object target;

    public ActivityActionHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 4:
                // Air gesture: the stop-in-apps edit button opens the app chooser.
                ((ActivityAirGestureSettings) target).showAppChooser(true);
                return;
            default:
        }
    }
}
