/*
 * Lazily created singleton that splits the flip-cover and proximity switches between two stores.
 * The wake-on-open flag lives in its own "FlipCoverSettings" preferences, while the close, lock
 * and wake gesture checks only read AppSettings.
 */
package app.settings;

import app.notice.ButtonMasterUtils;

import app.permission.PrefsStore;

/**
 * Flip-cover switches. Locking when the cover closes is AppSettings' FlipCoverEnabled (the flag
 * the rest of the app switches off); waking when it opens is kept here. The air gestures, which
 * use the same proximity sensor, are AppSettings' AirGesture flags.
 */
public final class FlipCoverSettings {

  /**
   * volatile lets the double-checked locking in getInstance hand other threads a fully built
   * instance.
   */
  public static volatile FlipCoverSettings instance;

  public final PrefsStore store;

  public FlipCoverSettings() {
    // Takes ButtonMasterUtils.appContext as it is at the first getInstance call.
    store = new PrefsStore(ButtonMasterUtils.appContext, "FlipCoverSettings");
  }

  public static FlipCoverSettings getInstance() {
    if (instance == null) {
      synchronized (FlipCoverSettings.class) {
        if (instance == null) {
          instance = new FlipCoverSettings();
        }
      }
    }
    return instance;
  }

  public final boolean isFlipCoverCloseEnabled() {
    return AppSettings.getInstance().isFlipCoverEnabled();
  }

  public final boolean isFlipCoverWakeUpEnabled() {
    // False until setFlipCoverWakeUpEnabled has written the key.
    return store.getBoolean("FlipCoverWakeUpEnabled", false);
  }

  public final void setFlipCoverWakeUpEnabled(boolean enabled) {
    store.setBoolean("FlipCoverWakeUpEnabled", enabled);
  }

  /** The screen-on air gesture (lock). */
  public final boolean isProximityLockEnabled() {
    return AppSettings.getInstance().isAirGestureLockEnabled();
  }

  /** The screen-off air gesture (wake up). */
  public final boolean isProximityWakeEnabled() {
    return AppSettings.getInstance().isAirGestureEnabled();
  }
}
