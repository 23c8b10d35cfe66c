/*
 * Lazily created singleton over the PrefsStore named "FBMultipleIconsSettings". getButtonIcons
 * reads the "IconKeyList" string, turns each key into an icon through ButtonIconCache, and appends
 * the add cell.
 */
package config;

import android.content.Context;
import android.text.TextUtils;

import com.obvania.base.icon.ButtonIcon;

import java.util.ArrayList;

import app.backup.ButtonIconCache;
import app.notice.ButtonMasterUtils;
import app.permission.PrefsStore;

/**
 * The floating button's rotating icons: "IconKeyList" (icon keys, comma separated, in order),
 * "IconChangeDuration" (ms) and "RandomChange".
 */
public final class ConfigManager {
    /**
     * volatile, so a thread that passes the unlocked null check sees a fully built instance. lock
     * guards its creation.
     */
    public static volatile ConfigManager instance;
    public static final Object lock = new Object();

    public final PrefsStore storage;

    public ConfigManager() {
        // Requires ButtonMasterUtils.appContext to be set before the first getInstance call.
        storage = new PrefsStore(ButtonMasterUtils.appContext, "FBMultipleIconsSettings");
    }

    public static ConfigManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * The stored icons in order, then the "add" cell (key -1) that the settings screen shows last.
     * The stored list ends with that cell's key too; it and keys that do not parse are skipped.
     */
    public final ArrayList<ButtonIcon> getButtonIcons() {
        Context context = ButtonMasterUtils.appContext;
        ArrayList<ButtonIcon> icons = new ArrayList<>();
        String keys = storage.getString("IconKeyList", "");
        if (!TextUtils.isEmpty(keys)) {
            // Example: "12, 5,abc,-1" looks up 12 and 5, since trim removes the space. "abc" fails
            // to parse and -1 is skipped, and the add cell is then appended to give 12, 5, -1. A
            // key that the cache resolves to null is dropped without notice.
            for (String key : keys.split(",")) {
                try {
                    int iconKey = Integer.parseInt(key.trim());
                    ButtonIcon icon = iconKey == -1 ? null : ButtonIconCache.getInstance().getIcon(context, iconKey);
                    if (icon != null) {
                        icons.add(icon);
                    }
                } catch (NumberFormatException e) {
                }
            }
        }
        // Always appended, so even an empty or missing list returns one element and never an empty
        // list.
        icons.add(new ButtonIcon(-1));
        return icons;
    }
}
