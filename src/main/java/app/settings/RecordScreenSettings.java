/*
 * Singleton over the "RecordScreenSettings" prefs store, reachable under three field names, built
 * lazily with double-checked locking. Getters return stored values or defaults. The notification
 * flag's default depends on the result-page flag.
 */
package app.settings;

import app.notice.ButtonMasterUtils;

import app.permission.PrefsStore;

/**
 * App RecordScreen Settings
 * */
public final class RecordScreenSettings {

  public static volatile RecordScreenSettings instance;
  public static final Object lock = new Object();

  public final PrefsStore store;
  public final PrefsStore prefs;
  public final PrefsStore preferences;

  public RecordScreenSettings(){
    store = new PrefsStore(ButtonMasterUtils.appContext, "RecordScreenSettings");
    prefs = store;
    preferences = store;
  }

  public static RecordScreenSettings getInstance() {
    if (instance == null) {
      synchronized (lock) {
        if (instance == null) {
          instance = new RecordScreenSettings();
        }
      }
    }
    return instance;
  }

  public final int getCountdown(){
    return store.getInt("Countdown", 3000);
  }

  public final int getFloatingBtnVisibility() {
    return store.getInt("FloatingBtnVisibility", 0);
  }

  public final boolean isResultPage(){
    return store.getBoolean("ResultPage", true);
  }

  public final boolean isResultInNotify(){
    // The default is the inverse of the result-page flag: unset ResultPage (true) makes this
    // false, and a stored false makes it true.
    boolean defValue = !isResultPage();
    return store.getBoolean("ResultInNotify", defValue);
  }
}
