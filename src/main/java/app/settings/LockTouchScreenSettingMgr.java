/*
 * Singleton over the "LockTouchScreenSettingMgr" prefs store, holding options for the touch-lock
 * screen. Each getter falls back to a default when nothing is stored, and one of them also depends
 * on the Android version.
 */
package app.settings;

import android.os.Build;
import android.view.ViewConfiguration;

import app.notice.ButtonMasterUtils;

import app.permission.PrefsStore;

public final class LockTouchScreenSettingMgr {

  public static volatile LockTouchScreenSettingMgr instance;
  public static final Object lock = new Object();

  public final PrefsStore store;
  public final PrefsStore prefs;

  public LockTouchScreenSettingMgr(){
    store = new PrefsStore(ButtonMasterUtils.appContext, "LockTouchScreenSettingMgr");
    prefs = store;
  }

  public static LockTouchScreenSettingMgr getInstance() {
    if (instance == null) {
      synchronized (lock) {
        if (instance == null) {
          instance = new LockTouchScreenSettingMgr();
        }
      }
    }
    return instance;
  }

  public final boolean isFixVideoPlaybackStop() {
    return store.getBoolean("FixVideoPlaybackStop", false);
  }

  public final boolean isLockNotificationPanel() {
    // Below Android 12 (S) this returns true whatever is stored; from S on, the stored flag
    // decides, defaulting to false.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
      return true;
    }
    return store.getBoolean("LockNotificationPanel", false);
  }

  public final boolean isUnLockFloatingBtn() {
    // The only flag here that defaults to true.
    return store.getBoolean("UnLockFloatingBtn", true);
  }

  public final long getLongPressTimeout(){
    // An unset value follows the platform's long-press timeout, so it can differ between devices.
    long timeout = ViewConfiguration.getLongPressTimeout();
    return store.getLong("LongPressTimeout", timeout);
  }
}
