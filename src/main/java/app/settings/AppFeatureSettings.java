/*
 * Singleton over the "AppFeatureSettings" prefs store, created on first getInstance with
 * double-checked locking on a volatile field; its one piece of logic hands out increasing
 * quick-menu keys.
 */
package app.settings;

import app.notice.ButtonMasterUtils;

import app.permission.PrefsStore;

/**
 * App feature settings
 * */
public final class AppFeatureSettings {

  public static volatile AppFeatureSettings instance;
  public static final Object lock = new Object();

  public final PrefsStore store;
  public final PrefsStore prefs;

  public AppFeatureSettings() {
    store = new PrefsStore(ButtonMasterUtils.appContext, "AppFeatureSettings");
    prefs = store;
  }

  public static AppFeatureSettings getInstance() {
    if (instance == null) {
      synchronized (lock) {
        if (instance == null) {
          instance = new AppFeatureSettings();
        }
      }
    }
    return instance;
  }

  public final long nextQuickMenuKey() {
    // Read, increment, write back: with nothing stored the first call returns 10001 and the next
    // 10002, so each call consumes a key.
    long value = store.getLong("QuickMenuIncrementKey", 10000);
    value++;
    store.setLong("QuickMenuIncrementKey", value);
    return value;
  }
}
