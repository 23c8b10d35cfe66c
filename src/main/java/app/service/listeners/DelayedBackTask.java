/*
 * Runnable whose mode picks one step in a chain of accessibility actions and screenshot polling.
 * Mode 0 goes home and, on success, posts DelayedActionTask mode 2 after 750 ms. That task goes
 * home again and 100 ms later posts this class with mode 3 to call launchAfterHome. Mode 1
 * performs back, mode 2 polls for a new screenshot and any other mode launches after home.
 */
package app.service.listeners;

import android.os.Handler;

import com.obvania.buttonmaster.service.ServiceAppAccessibility;

import app.notice.ButtonMasterUtils;

public final class DelayedBackTask implements Runnable {
    public final ServiceAppAccessibility service;
    public final int mode;

    public DelayedBackTask(ServiceAppAccessibility service, int mode) {
        this.mode = mode;
        this.service = service;
    }

    @Override
    public final void run() {
        // Global actions: 1 = back, 2 = home
        switch (mode) {
            case 0: {
                int i = ServiceAppAccessibility.LOG_NONE;
                // A refused global action opens accessibility setup instead of continuing the
                // chain.
                if (!service.performGlobalAction(2)) {
                    service.openAccessibilitySetup();
                } else {
                    new Handler().postDelayed(new DelayedActionTask(service, 2), 750);
                }
                break;
            }
            case 1: {
                int i = ServiceAppAccessibility.LOG_NONE;
                if (!service.performGlobalAction(1)) {
                    service.openAccessibilitySetup();
                }
                break;
            }
            case 2: {
                // unusedCounter caps the re-arming: starting from 0, the wait is re-armed at 0 and
                // at 1 (the counter becomes 1, then 2), and a run at 2 or more stops the observers
                // and checks with true.
                if (service.unusedCounter <= 1) {
                    boolean hasNew = service.checkNewScreenshots(false);
                    if (hasNew) {
                        service.stopObservers();
                    } else {
                        service.cancelScreenshotTimeout();
                        // The handler is created lazily, so the 5 s timeout always has a handler
                        // to be posted on.
                        if (service.handler == null) {
                            service.handler = new ServiceAppAccessibility.PackageChangeHandler(service);
                        }
                        service.handler.postDelayed(service.screenshotTimeoutTask, 5000);
                        ++service.unusedCounter;
                    }
                } else {
                    service.stopObservers();
                    service.checkNewScreenshots(true);
                }
                break;
            }
            default: {
                int i = ServiceAppAccessibility.LOG_NONE;
                ButtonMasterUtils.launchAfterHome(service, true);
            }
        }
    }
}
