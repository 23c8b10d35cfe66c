/*
 * Reacts to legacy system UI visibility changes for one of three targets chosen by mode: the
 * lock-touch-screen service, the fake screen-off activity or an auto-fullscreen layout. The mode
 * and the target must match, since target is cast to the type that the mode expects.
 */
package app.service.listeners;

import android.view.View;

import com.obvania.buttonmaster.service.ServiceLockTouchScreen;
import com.obvania.buttonmaster.ui.ActivityFakeScreenOff;
import com.obvania.buttonmaster.ui.widget.AutoFullscreenRelativeLayout;

public final class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
    public final int mode;
    public final Object target;

    public SystemUiVisibilityListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onSystemUiVisibilityChange(int visibility) {
        switch (mode) {
            case 0: {
                ServiceLockTouchScreen screen = (ServiceLockTouchScreen) target;
                // Nonzero visibility flags re-run updateLockLayout only when currentLayout is 2;
                // layout 1 and any other layout are left unchanged.
                if (visibility != 0) {
                    switch (screen.currentLayout) {
                        case 1:
                        default:
                            break;
                        case 2:
                            screen.updateLockLayout();
                            break;
                    }
                } else {
                    int i = ServiceLockTouchScreen.LOG_NONE;
                }

                break;
            }
            case 1: {
                ActivityFakeScreenOff activity = (ActivityFakeScreenOff) target;
                // A stopped activity no longer reacts; visibility 0 means no system UI flags are
                // set.
                if (!activity.wasStopped && visibility == 0) {
                    activity.applySystemUiHidden(false);
                }
                break;
            }
            default: {
                AutoFullscreenRelativeLayout layout = (AutoFullscreenRelativeLayout) target;
                // Schedules a hide when any bit of systemUiFlags is missing: flags 0b110 with
                // visibility 0b010 mask to 0b010, which differs, so a hide is scheduled.
                if ((visibility & AutoFullscreenRelativeLayout.systemUiFlags) != AutoFullscreenRelativeLayout.systemUiFlags) {
                    layout.scheduleHide();
                }
            }
        }
    }
}
