/*
 * Singleton over the "LockScreenSettings" prefs store, reachable as store, prefs and preferences,
 * all the same object. It reads one flag, fingerprint support, which is off by default.
 */
package app.settings;

import app.notice.ButtonMasterUtils;

import app.permission.PrefsStore;

public final class LockScreenSettings {

  public static volatile LockScreenSettings instance;
  public static final Object lock = new Object();

  public final PrefsStore store;
  public final PrefsStore prefs;
  public final PrefsStore preferences;

  public LockScreenSettings(){
    store = new PrefsStore(ButtonMasterUtils.appContext, "LockScreenSettings");
    prefs = store;
    preferences = store;
  }

  public static LockScreenSettings getInstance() {
    if (instance == null) {
      synchronized (lock) {
        if (instance == null) {
          instance = new LockScreenSettings();
        }
      }
    }
    return instance;
  }

  public final boolean isFingerprintSupportEnabled(){
    return store.getBoolean("FingerprintSupportEnabled", false);
  }
}
