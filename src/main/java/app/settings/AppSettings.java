/*
 * Singleton over the "AppSettings" prefs store, built on the first getInstance through
 * double-checked locking on the volatile instance. Its getters read one key each with a default,
 * so every feature flag reads as off until something stores true. getLaunchOptions is the
 * exception: it reads nothing here and instead draws the next key from AppFeatureSettings.
 */
package app.settings;

import app.notice.ButtonMasterUtils;

import app.permission.PrefsStore;

public final class AppSettings {

  public static volatile AppSettings instance;
  public static final Object lock = new Object();

  public final PrefsStore store;
  public final PrefsStore prefs;

  public AppSettings() {
    store = new PrefsStore(ButtonMasterUtils.appContext, "AppSettings");
    prefs = store;
  }

  public static AppSettings getInstance() {
    if (instance == null) {
      synchronized (lock) {
        if (instance == null) {
          instance = new AppSettings();
        }
      }
    }
    return instance;
  }

  public final int getTheme() {
    // Theme 1 is what callers get before any theme has been stored.
    return store.getInt("AppTheme", 1);
  }

  public final String getLanguage() {
    return store.getString("AppLanguage", "");
  }

  public final boolean isAirGestureLockEnabled() {
    return store.getBoolean("AirGestureLockEnabled", false);
  }

  public final boolean isAirGestureEnabled() {
    return store.getBoolean("AirGestureEnabled", false);
  }

  public final boolean isFlipCoverEnabled() {
    return store.getBoolean("FlipCoverEnabled", false);
  }

  public final boolean isFloatingBallEnabled() {
    return store.getBoolean("FloatingBallEnabled", false);
  }

  public final boolean isNotificationEnabled() {
    return store.getBoolean("NotificationEnabled", false);
  }

  public final boolean isShakePhoneEnabled() {
    return store.getBoolean("ShakePhoneEnabled", false);
  }

  public final boolean isStopInAppsEnabled() {
    return store.getBoolean("StopInApps", false);
  }

  /** The quick menu key a new home-screen shortcut is launched with, as ServiceForegroundAction takes it. */
  public final long getLaunchOptions() {
    // Not a plain read: every call advances the stored counter, so two calls return two different
    // keys, e.g. 10001 then 10002 on fresh storage.
    return AppFeatureSettings.getInstance().nextQuickMenuKey();
  }


  public final void setFloatingBallEnabled(boolean enabled) {
    store.setBoolean("FloatingBallEnabled", enabled);
  }
}
