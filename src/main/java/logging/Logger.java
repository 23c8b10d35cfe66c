/*
 * Sends debug lines to the Android log under one shared tag.
 */
package logging;

import android.util.Log;

/**
 * The app's debug log: each line goes to the Android log under the app's tag, prefixed with the
 * caller's short tag.
 */
public final class Logger {

    public static final String TAG = "ButtonMaster";

    private static final Logger INSTANCE = new Logger();

    public static Logger getInstance() {
        return INSTANCE;
    }

    public static void log(String tag, String message) {
        // For example, log("Sync", "done") writes "Sync: done" at debug level under TAG.
        Log.d(TAG, tag + ": " + message);
    }
}
