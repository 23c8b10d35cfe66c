/*
 * Writes usage events and caught exceptions to the Android log under the tag Analytics. Screens
 * and events are logged at info level, logException and recordException at warning level, and
 * report at error level. The class cannot be instantiated.
 */
package app.analytics;

import android.util.Log;

/**
 * The app's own usage log: screens shown, events and caught exceptions go to the Android log under
 * one tag. Nothing leaves the device.
 */
public final class Analytics {

    public static final String TAG = "Analytics";

    /**
     * Private, so the class serves only as a holder of static methods.
     */
    private Analytics() {
    }

    public static void trackScreenStart(String screenName) {
        Log.i(TAG, "screen start " + screenName);
    }

    public static void trackScreenEnd(String screenName) {
        Log.i(TAG, "screen end " + screenName);
    }

    public static void logScreen(String screenName) {
        Log.i(TAG, "screen " + screenName);
    }

    public static void logEvent(String eventName) {
        Log.i(TAG, "event " + eventName);
    }

    public static void logException(String message, Throwable throwable) {
        // Passing the throwable lets Log append its stack trace to the message.
        Log.w(TAG, message, throwable);
    }

    public static void recordException(String message, Throwable throwable) {
        Log.w(TAG, message, throwable);
    }

    public static void report(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }
}
