/*
 * Handles taps for an item on the air gesture settings screen. Only kind 2 acts; every other kind
 * ignores the tap. For kind 2, target must be that screen and item is the button item whose
 * gesture action is picked.
 */
package pickers;

import android.view.View;

import com.obvania.buttonmaster.item.ButtonItem;
import com.obvania.buttonmaster.ui.ActivityAirGestureSettings;
import com.obvania.buttonmaster.ui.ActivityPickerAction;

import buttons.GestureButtonLoader;

/**
 * One of the app's merged click listeners: kind picks the case; target and item are what it acts
 * on.
 */
public final class ButtonItemClickHandler implements View.OnClickListener {
    public final Object target;
    public final int kind;
    public final ButtonItem item;

    public ButtonItemClickHandler(Object target, int kind, ButtonItem item) {
        this.target = target;
        this.kind = kind;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 2: {
                // Air gesture: pick the action of the screen-on gesture, starting from the current one.
                ActivityAirGestureSettings screen = (ActivityAirGestureSettings) target;
                // The picker intent carries the place, the screen-on origin and the item.
                // Launching through the screen's own launcher returns the picked action to that
                // screen.
                screen.actionPickerLauncher.launch(ActivityPickerAction.createIntent(screen, GestureButtonLoader.PLACE,
                        GestureButtonLoader.FROM_SCREEN_ON, item));
                return;
            }
            default:
        }
    }
}
