/*
 * Reads the app's pinned launcher shortcuts through ShortcutManager and hands the same list back
 * with updateShortcuts, which makes the launcher redraw them. isPinned runs the same lookup with
 * the shared application context. Below API 26, where ShortcutManager does not exist, every path
 * returns null or does nothing.
 */
package shortcut;

import android.content.Context;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Build;

import app.notice.ButtonMasterUtils;

import java.util.List;

/**
 * The app's shortcuts pinned on the home screen; they are pushed again to the launcher when the
 * night mode changes, so it redraws them.
 */
public final class ShortcutHelper {

    private ShortcutHelper() {
    }

    /**
     * Null covers three cases: no context, a platform older than O, or no ShortcutManager service.
     * Callers must treat null like an empty list.
     */
    public static List<ShortcutInfo> getPinned(Context context) {
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return null;
        }
        ShortcutManager manager = context.getSystemService(ShortcutManager.class);
        return manager == null ? null : manager.getPinnedShortcuts();
    }

    public static boolean isPinned() {
        List<ShortcutInfo> pinned = getPinned(ButtonMasterUtils.appContext);
        return pinned != null && !pinned.isEmpty();
    }

    public static void pin(Context context) {
        List<ShortcutInfo> pinned = getPinned(context);
        if (pinned != null && !pinned.isEmpty()) {
            // The manager is fetched again without a null check. This line runs only after
            // getPinned returned a non-empty list, and that list came from the same service.
            context.getSystemService(ShortcutManager.class).updateShortcuts(pinned);
        }
    }
}
