/*
 * Stores one boolean per key in the private BadgeSettings preferences, which clearBadge sets to
 * false.
 */
package badges;

import android.content.Context;

/**
 * The "new" marks of screens: a mark shows until its screen was opened once (BadgeSettings).
 */
public final class BadgeHelper {

    public static boolean hasBadge(Context context, String key) {
        // A key that was never cleared reads as true, so every new key shows its mark.
        return context.getSharedPreferences("BadgeSettings", Context.MODE_PRIVATE).getBoolean(key, true);
    }

    public static void clearBadge(Context context, String key) {
        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // a later hasBadge already reads false.
        context.getSharedPreferences("BadgeSettings", Context.MODE_PRIVATE).edit().putBoolean(key, false).apply();
    }
}
