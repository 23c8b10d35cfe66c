/*
 * Runnable that fires an accessibility global action chosen by mode: mode 0 goes home and mode 1
 * opens recents. Any other mode goes home and then, 100 ms later, posts DelayedBackTask with mode
 * 3, which calls ButtonMasterUtils.launchAfterHome.
 */
package app.service.listeners;

import android.os.Handler;

import com.obvania.buttonmaster.service.ServiceAppAccessibility;

public final class DelayedActionTask implements Runnable {
    public final ServiceAppAccessibility service;
    public final int mode;

    public DelayedActionTask(ServiceAppAccessibility service, int mode) {
        this.mode = mode;
        this.service = service;
    }

    @Override
    public final void run() {
        // Global actions: 2 = home, 3 = recents
        switch (mode) {
            case 0: {
                int i = ServiceAppAccessibility.LOG_NONE;
                // If the global action is refused, the accessibility setup screen is opened
                // instead.
                if (!service.performGlobalAction(2)) {
                    service.openAccessibilitySetup();
                }
                break;
            }
            case 1: {
                int i = ServiceAppAccessibility.LOG_NONE;
                if (!service.performGlobalAction(3)) {
                    service.openAccessibilitySetup();
                }
                break;
            }
            default: {
                int i = ServiceAppAccessibility.LOG_NONE;
                service.performGlobalAction(2);
                // The result of the home action is not checked here; new Handler() binds to the
                // calling thread's looper, so this must run on a thread that has one.
                new Handler().postDelayed(new DelayedBackTask(service, 3), 100);
            }
        }
    }
}
