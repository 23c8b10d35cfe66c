/*
 * Drag handler for the lock-touch-screen overlay. Dropping on the view disables the service and
 * entering it gives haptic feedback. The end of a drag restores the controls for the current
 * layout and removes the drop target's listener and animation.
 */
package app.service.listeners;

import android.view.DragEvent;
import android.view.View;

import com.obvania.buttonmaster.service.ServiceLockTouchScreen;

import app.settings.LockTouchScreenSettingMgr;

public final class TouchScreenDragListener implements View.OnDragListener {
    public final ServiceLockTouchScreen service;

    public TouchScreenDragListener(ServiceLockTouchScreen service) {
        this.service = service;
    }

    @Override
    public final boolean onDrag(View view, DragEvent event) {
        int i = ServiceLockTouchScreen.LOG_NONE;
        ServiceLockTouchScreen service = this.service;
        // True is returned for every non-null event, including start and location events, which
        // keeps the view receiving the rest of the drag; a null view or event returns false.
        boolean r3 = true;
        if (view != null && event != null) {
            // 3 = drop, 4 = drag ended, 5 = drag entered
            switch (event.getAction()) {
                case 3:
                    service.disableService();
                    break;
                case 4: {
                    switch (service.currentLayout) {
                        case 2:
                            service.unlockButton.setVisibility(View.VISIBLE);
                            service.scheduleDim();
                            service.guideView.setVisibility(View.INVISIBLE);
                            break;
                        case 3:
                            service.unlockButton.setVisibility(View.GONE);
                            break;
                    }
                    // Every drag end, whatever the layout, clears the Tips flag in the settings
                    // store and hides the hint, target and drag-hint views.
                    LockTouchScreenSettingMgr.getInstance().store.putBoolean("Tips", false);
                    service.hintLabel.setVisibility(View.GONE);
                    service.targetView.setVisibility(View.GONE);
                    service.dragHint.setVisibility(View.GONE);
                    service.dropTarget.setAnimation(null);
                    // With the listener removed, another drag on dropTarget needs the listener set
                    // again.
                    service.dropTarget.setOnDragListener(null);
                    break;
                }
                case 5: {
                    try {
                        view.performHapticFeedback(0, 2);
                    } catch (Exception e) {
                    }
                }
            }
        } else {
            r3 = false;
        }

        return r3;
    }
}
