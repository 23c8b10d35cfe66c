/*
 * Opens the air gesture test screen from whichever place this listener is attached to.
 */
package screens;

import android.content.Intent;
import android.view.View;

import com.obvania.buttonmaster.ui.ActivityAirGestureSettings;
import com.obvania.buttonmaster.ui.ActivityAirGestureTestingMode;

/**
 * The air-gesture screen's "try it" places (0 the test row, 1 and 2 the steps shown for the
 * screen-off and screen-on gestures): they open the gesture test.
 */
public final class ItemClickListener implements View.OnClickListener {
    public final ActivityAirGestureSettings activity;
    public final int kind;

    public ItemClickListener(ActivityAirGestureSettings activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        // No extras are passed, so the test screen starts the same way from every place.
        activity.startActivity(new Intent(activity, ActivityAirGestureTestingMode.class));
    }
}
