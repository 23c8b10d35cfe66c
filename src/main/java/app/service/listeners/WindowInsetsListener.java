/*
 * Insets callback that uses the API 30 WindowInsets visibility checks, with the target chosen by
 * mode: mode 0 is the lock-touch-screen service, any other mode is the fake screen-off activity.
 * wrapper must be of the type that the mode expects.
 */
package app.service.listeners;

import android.content.ContextWrapper;
import android.view.View;
import android.view.WindowInsets;

import com.obvania.buttonmaster.service.ServiceLockTouchScreen;
import com.obvania.buttonmaster.ui.ActivityFakeScreenOff;

public final class WindowInsetsListener implements View.OnApplyWindowInsetsListener {
    public final int mode;
    public final ContextWrapper wrapper;

    public WindowInsetsListener(ContextWrapper wrapper, int mode) {
        this.mode = mode;
        this.wrapper = wrapper;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        switch (mode) {
            case 0: {
                ServiceLockTouchScreen screen = (ServiceLockTouchScreen) wrapper;
                int i = ServiceLockTouchScreen.LOG_NONE;
                boolean statusBarsVisible = insets.isVisible(WindowInsets.Type.statusBars());
                boolean navBarsVisible = insets.isVisible(WindowInsets.Type.navigationBars());
                // updateLockLayout is called only when both the status and navigation bars are
                // hidden and currentLayout is 2; layout 1 is skipped explicitly.
                if (!statusBarsVisible && !navBarsVisible) {
                    int layout = screen.currentLayout;
                    if (layout != 1) {
                        if (layout == 2) {
                            screen.updateLockLayout();
                        }
                    }
                }
                break;
            }
            default: {
                ActivityFakeScreenOff activity = (ActivityFakeScreenOff) wrapper;
                int i = ActivityFakeScreenOff.LOG_NONE;
                boolean statusBarsVisible = insets.isVisible(WindowInsets.Type.statusBars());
                boolean navBarsVisible = insets.isVisible(WindowInsets.Type.navigationBars());
                // If either bar shows again, the activity calls applySystemUiHidden with false.
                if (statusBarsVisible || navBarsVisible) {
                    activity.applySystemUiHidden(false);
                }
            }
        }
        // Both branches return the insets unconsumed, so they reach child views as usual.
        return insets;
    }
}
