/*
 * Lazily creates one process-wide holder for the preference store named IconIndexSettings.
 */
package icons;

import app.notice.ButtonMasterUtils;
import app.permission.PrefsStore;

/**
 * Where the floating button stands in its list of rotating icons ("IconIndexCurrent"; -1 starts
 * the list over).
 */
public final class IconIndexSettings {

    public static volatile IconIndexSettings instance;
    public static final Object lock = new Object();

    public final PrefsStore prefs = new PrefsStore(ButtonMasterUtils.appContext, "IconIndexSettings");

    public static IconIndexSettings getInstance() {
        // Double-checked locking: volatile makes other threads see a fully built instance, and the
        // second check inside the lock stops two threads from each creating one.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new IconIndexSettings();
                }
            }
        }
        return instance;
    }
}
