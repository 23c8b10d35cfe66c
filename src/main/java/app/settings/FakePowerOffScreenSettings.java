/*
 * Singleton over the "FakePowerOffScreenSettings" prefs store, created lazily with double-checked
 * locking; it exposes a single write for the clock style.
 */
package app.settings;

import app.notice.ButtonMasterUtils;

import app.permission.PrefsStore;

public final class FakePowerOffScreenSettings {

  public static volatile FakePowerOffScreenSettings instance;
  public static final Object lock = new Object();

  public final PrefsStore store;
  public final PrefsStore prefs;

  public FakePowerOffScreenSettings(){
    store = new PrefsStore(ButtonMasterUtils.appContext, "FakePowerOffScreenSettings");
    prefs = store;
  }

  public static FakePowerOffScreenSettings getInstance() {
    if (instance == null) {
      synchronized (lock) {
        if (instance == null) {
          instance = new FakePowerOffScreenSettings();
        }
      }
    }
    return instance;
  }

  public final void setClockStyle(int value){
    // PrefsStore.setInt takes the value before the key, the same order MenuSettings uses.
    store.setInt(value, "ClockStyle");
  }

}
