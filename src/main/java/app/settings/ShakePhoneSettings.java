/*
 * Lazily created singleton holding the "ShakePhoneSettings" prefs store under both store and
 * prefs. It has no accessors of its own, so reads and writes go through those fields.
 */
package app.settings;

import app.notice.ButtonMasterUtils;

import app.permission.PrefsStore;

/**
 * App shake phone settings
 * */
public final class ShakePhoneSettings {

  public static volatile ShakePhoneSettings instance;
  public static final Object lock = new Object();

  public final PrefsStore store;
  public final PrefsStore prefs;

  public ShakePhoneSettings(){
    store = new PrefsStore(ButtonMasterUtils.appContext, "ShakePhoneSettings");
    prefs = store;
  }

  public static ShakePhoneSettings getInstance() {
    if (instance == null) {
      synchronized (lock) {
        if (instance == null) {
          instance = new ShakePhoneSettings();
        }
      }
    }
    return instance;
  }

}
