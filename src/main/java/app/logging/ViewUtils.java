/*
 * Static helpers: a child-view search for bindings, colour lookups that all end in
 * MaterialColors.getColor, and thin wrappers over Log. The no-argument log methods each write one
 * fixed message under TAG.
 */
package app.logging;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.color.MaterialColors;

/**
 * View-binding lookups, theme colours and the app log.
 */
public final class ViewUtils {

    /**
     * Tag used by the fixed-message methods; the other log methods take the caller's tag.
     */
    public static final String TAG = "ButtonMaster";

    /** When the last lock request was accepted, in ms; requests closer than 750 ms are dropped. */
    public static long lastLockTime;

    /**
     * Looks for the id among the children of rootView, as generated view bindings do; the root
     * itself is not matched.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findChildViewById(View rootView, int id) {
        // A plain View has no children, so null is returned even if its own id matches.
        if (!(rootView instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) rootView;
        // Children are searched in order, each through its whole subtree, and the first match
        // wins. If two children hold the same id, the earlier one is returned.
        for (int i = 0; i < group.getChildCount(); i++) {
            View view = group.getChildAt(i).findViewById(id);
            if (view != null) {
                // The cast is unchecked, so a view of the wrong type fails only at the caller's
                // assignment, with ClassCastException.
                return (T) view;
            }
        }
        return null;
    }

    /** A view a binding may lack in some layout variants; null when absent. */
    public static View findOptionalView(View rootView, int id) {
        return findChildViewById(rootView, id);
    }

    /** The theme colour of attr, or defaultColor when the theme lacks it. */
    public static int resolveColor(Context context, int attr, int defaultColor) {
        // All the colour methods below give the same result as this one.
        return MaterialColors.getColor(context, attr, defaultColor);
    }

    public static int getThemeColor(Context context, int attr, int defaultColor) {
        return resolveColor(context, attr, defaultColor);
    }

    public static int resolveColorAttr(Context context, int attr, int defaultColor) {
        return resolveColor(context, attr, defaultColor);
    }

    public static int resolveThemeColor(Context context, int attr, int defaultColor) {
        return resolveColor(context, attr, defaultColor);
    }

    public static int resolveAttrColor(Context context, int attr, int defaultColor) {
        return resolveColor(context, attr, defaultColor);
    }

    public static int setColor(Context context, int attr, int defaultColor) {
        return resolveColor(context, attr, defaultColor);
    }

    public static void log(String tag, String message) {
        // String.valueOf turns a null message into the text "null" before it reaches Log; the
        // other log methods do the same.
        Log.d(tag, String.valueOf(message));
    }

    public static void logError(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void logWarning(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    public static void logDebug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    /**
     * Takes no tag and always writes the same recorder message.
     */
    public static void logDebug() {
        Log.d(TAG, "recorder state changed");
    }

    public static void trace() {
        Log.v(TAG, "menu editor saved");
    }

    public static void initialize() {
        Log.v(TAG, "apps chooser created");
    }

    public static void logLifecycle() {
        Log.v(TAG, "vibrate settings lifecycle");
    }

    public static void logPlaybackEvent() {
        Log.v(TAG, "sound effect playback ended");
    }

    public static void onBootCompleted() {
        Log.i(TAG, "boot completed");
    }

    public static void onVolumeDialogDestroyed() {
        Log.v(TAG, "volume dialog destroyed");
    }

    public static void finishNotification() {
        Log.v(TAG, "notification snoozed");
    }
}
