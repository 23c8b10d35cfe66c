/*
 * Holds the "AppWidgetSettings" prefs store under two field names. With no getInstance, instances
 * come from direct construction, and LOCK and lock refer to one object.
 */
package app.settings;

import app.notice.ButtonMasterUtils;

import app.permission.PrefsStore;

public final class AppWidgetSettings {

    public static volatile AppWidgetSettings instance;
    public static final Object lock = new Object();
    public static final Object LOCK = lock;

    public final PrefsStore store;
    public final PrefsStore prefs;

    public AppWidgetSettings(){
        store = new PrefsStore(ButtonMasterUtils.appContext, "AppWidgetSettings");
        prefs = store;
    }

}
