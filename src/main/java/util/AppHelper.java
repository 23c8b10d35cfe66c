/*
 * Static holder for the Application and a debug flag, both set together by init. Until init runs,
 * application is null and debug is false.
 */
package util;

import android.app.Application;

/**
 * Holds the application once it is attached.
 */
public final class AppHelper {

    public static Application application;
    public static boolean debug;

    private AppHelper() {
    }

    public static void init(Application app, boolean debugMode) {
        application = app;
        debug = debugMode;
    }
}
