/*
 * Handles clicks by kind; kind 3 opens the action picker for the screen-off air gesture through
 * the activity's result launcher, and other kinds do nothing.
 */
package pickers;

import android.view.View;

import com.obvania.buttonmaster.ui.ActivityAirGestureSettings;
import com.obvania.buttonmaster.ui.ActivityPickerAction;

import buttons.GestureButtonLoader;

/**
 * One of the app's merged click listeners: kind picks the case, target is what it acts on.
 */
public final class ActivityClickHandler implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ActivityClickHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 3: {
                // Air gesture: pick the action of the screen-off gesture.
                ActivityAirGestureSettings screen = (ActivityAirGestureSettings) target;
                // The saved screen-off button is loaded again on each click and passed to the
                // picker, so it starts from the current choice; the picked result comes back
                // through the activity's launcher.
                GestureButtonLoader loader = new GestureButtonLoader(screen, GestureButtonLoader.PLACE);
                screen.actionPickerLauncher.launch(ActivityPickerAction.createIntent(screen, GestureButtonLoader.PLACE,
                        GestureButtonLoader.FROM_SCREEN_OFF, loader.loadScreenOffButton()));
                return;
            }
            default:
        }
    }
}
