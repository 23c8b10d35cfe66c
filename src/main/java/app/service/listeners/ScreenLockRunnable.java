/*
 * Runnable that locks the screen from the foreground action service, and both modes run the same
 * steps. When the AdminLockEnabled setting is on, or on releases below API 28, it calls
 * DevicePolicyManager.lockNow. Otherwise, on API 28 and later, it asks the accessibility service
 * to lock the screen, or shows a message with the lock_screen text when that service is not
 * enabled.
 */
package app.service.listeners;


import com.obvania.buttonmaster.R;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.os.Build;

import com.obvania.buttonmaster.service.ServiceAppAccessibility;
import com.obvania.buttonmaster.service.ServiceForegroundAction;
import com.obvania.buttonmaster.ui.ActivityPerformActionHelper;

import app.settings.LockScreenSettings;

public final class ScreenLockRunnable implements Runnable {
    public final ServiceForegroundAction action;
    public final int mode;

    public ScreenLockRunnable(ServiceForegroundAction action, int mode) {
        this.mode = mode;
        this.action = action;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                // The action service itself serves as the Context for system services and strings.
                Context context = this.action;
                int i = ServiceForegroundAction.LOG_NONE;
                // The setting defaults to false, so a missing key falls through to the API-level
                // choice.
                if (LockScreenSettings.getInstance().store.getBoolean("AdminLockEnabled", false)) {
                    try {
                        // lockNow needs an active device admin with the force-lock policy; if
                        // getSystemService returns null, nothing is locked.
                        DevicePolicyManager policyManager = (DevicePolicyManager) context.getApplicationContext()
                                .getSystemService("device_policy");
                        if (policyManager != null) {
                            policyManager.lockNow();
                        }
                    } catch (SecurityException e) {
                        // Device admin not granted; nothing to do
                    }
                } else if (Build.VERSION.SDK_INT >= 28) {
                    // On API 28 and later without admin lock, locking depends on the accessibility
                    // service being enabled; when it is off, the user only sees a message.
                    if (ServiceAppAccessibility.isServiceEnabled()) {
                        ServiceAppAccessibility.lockScreen(context);
                    } else {
                        ActivityPerformActionHelper.showMessage(context, context.getString(R.string.lock_screen));
                    }
                } else {
                    // Below API 28 the device policy path is used even when AdminLockEnabled is
                    // off, so without admin rights nothing happens.
                    try {
                        DevicePolicyManager policyManager = (DevicePolicyManager) context.getApplicationContext()
                                .getSystemService("device_policy");
                        if (policyManager != null) {
                            policyManager.lockNow();
                        }
                    } catch (SecurityException e) {
                        // Device admin not granted; nothing to do
                    }
                }
                break;
            }
            default: {
                Context context = this.action;
                int i = ServiceForegroundAction.LOG_NONE;
                if (LockScreenSettings.getInstance().store.getBoolean("AdminLockEnabled", false)) {
                    try {
                        DevicePolicyManager policyManager = (DevicePolicyManager) context.getApplicationContext()
                                .getSystemService("device_policy");
                        if (policyManager != null) {
                            policyManager.lockNow();
                        }
                    } catch (SecurityException e) {
                        // Device admin not granted; nothing to do
                    }
                } else if (Build.VERSION.SDK_INT >= 28) {
                    if (ServiceAppAccessibility.isServiceEnabled()) {
                        ServiceAppAccessibility.lockScreen(context);
                    } else {
                        ActivityPerformActionHelper.showMessage(context, context.getString(R.string.lock_screen));
                    }
                } else {
                    try {
                        DevicePolicyManager policyManager = (DevicePolicyManager) context.getApplicationContext()
                                .getSystemService("device_policy");
                        if (policyManager != null) {
                            policyManager.lockNow();
                        }
                    } catch (SecurityException e) {
                        // Device admin not granted; nothing to do
                    }
                }
            }
        }
    }
}
