/*
 * Couples the proximity-sensor service to the app's settings. Whether the service is needed comes
 * from ServiceProximitySensor.isNeeded, and whether it runs from isRunning. The static
 * notification id and object record the shared notification, which a running service is reloaded
 * to pick up.
 */
package app.autostart;

import android.app.Notification;
import android.content.Context;

import com.obvania.buttonmaster.service.ServiceProximitySensor;

/**
 * Keeps the proximity-sensor service (flip cover and air gestures) started while one of those
 * features is on: after boot, after a language change, and when the shared notification changes.
 */
public final class AutoStartHelper {

    /**
     * -1 with a null notification means none is recorded; updateForegroundNotification clears them
     * to these values.
     */
    public static int notificationId = -1;
    public static Notification notification = null;

    private AutoStartHelper() {
    }

    /**
     * Whether a feature that needs the service is switched on.
     */
    public static boolean isEnabled() {
        return ServiceProximitySensor.isNeeded();
    }

    /**
     * Same answer as isEnabled.
     */
    public static boolean needsAutoStart() {
        return isEnabled();
    }

    /**
     * Whether the service is already running.
     */
    public static boolean isAutoStartEnabled() {
        return ServiceProximitySensor.isRunning();
    }

    /**
     * Starts the service, or brings it in line with the settings, while a feature needs it.
     */
    public static void requestAutoStart(Context context) {
        // A null context or no enabled feature leaves the service alone; this method never stops
        // it.
        if (context != null && isEnabled()) {
            ServiceProximitySensor.sync(context);
        }
    }

    /**
     * Reloads without checking whether a feature is on or the service is running.
     */
    public static void restart(Context context) {
        ServiceProximitySensor.reload(context);
    }

    /**
     * Records the notification the services share; unless told to only record it, a running
     * service is reloaded so it shows it.
     */
    public static void notifyAutoStart(Context context, int id, Notification n, boolean recordOnly) {
        // The id and notification are stored even when the context is null or nothing runs, so a
        // service started later can find them.
        notificationId = id;
        notification = n;
        if (!recordOnly && context != null && isAutoStartEnabled()) {
            ServiceProximitySensor.reload(context);
        }
    }

    /**
     * Same as notifyAutoStart.
     */
    public static void updateNotification(Context context, int id, Notification n, boolean recordOnly) {
        notifyAutoStart(context, id, n, recordOnly);
    }
}
