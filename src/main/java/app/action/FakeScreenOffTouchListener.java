/*
 * Sends each touch on the fake screen-off view to the activity's gesture detector. It also passes
 * the last event of a gesture to the helper's callback.
 */
package app.action;

import android.view.MotionEvent;
import android.view.View;

import app.backup.GestureHelper;
import com.obvania.buttonmaster.ui.ActivityFakeScreenOff;

public final class FakeScreenOffTouchListener implements View.OnTouchListener {
    public final ActivityFakeScreenOff activity;

    public FakeScreenOffTouchListener(ActivityFakeScreenOff activityFakeScreenOff) {
        this.activity = activityFakeScreenOff;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        GestureHelper gestureHelper = this.activity.gestureHelper;
        boolean onTouchEvent = gestureHelper.detector.onTouchEvent(motionEvent);
        // ACTION_UP or ACTION_CANCEL ends the gesture.
        if (motionEvent.getAction() == 1 || motionEvent.getAction() == 3) {
            // With no callback set, only the detector sees the event.
            if (gestureHelper.callback != null) {
                gestureHelper.callback.onMotion(motionEvent);
            }
        }
        // The view consumes only the events the detector reports as handled.
        return onTouchEvent;
    }
}
