package util;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Holds the application once it is attached, for helpers that start screens without a context of
 * their own.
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

    /**
     * Opens the address in the browser or the app that handles it; false when nothing does.
     */
    public static boolean openUrl(String url) {
        Context context = application;
        if (context == null) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
