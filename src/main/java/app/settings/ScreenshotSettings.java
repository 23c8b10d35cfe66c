/*
 * Singleton over the "ScreenshotSettings" prefs store plus three screenshot folder paths. The
 * remaining getters are alternate names over four stored values: countdown, result page, result in
 * notification and the system-warning flag.
 */
package app.settings;

import android.os.Environment;

import app.notice.ButtonMasterUtils;

import app.permission.PrefsStore;

public final class ScreenshotSettings {

  /**
   * Computed once when the class loads: the external storage root, then the public Pictures and
   * DCIM folders, each with "/Screenshots" appended.
   */
  public static final String rootDir = Environment.getExternalStorageDirectory().toString()
      + "/Screenshots";
  public static final String picturesDir =
      Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString()
          + "/Screenshots";
  public static final String dcimDir =
      Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString()
          + "/Screenshots";

  public static volatile ScreenshotSettings instance = null;
  public static final Object lock = new Object();

  public final PrefsStore store;
  public final PrefsStore prefs;

  public ScreenshotSettings(){
    store = new PrefsStore(ButtonMasterUtils.appContext, "ScreenshotSettings");
    prefs = store;
  }

  public static ScreenshotSettings getInstance() {
    if (instance == null) {
      synchronized (lock) {
        if (instance == null) {
          instance = new ScreenshotSettings();
        }
      }
    }
    return instance;
  }

  public final int getCountdown(){
    return store.getInt("Countdown", 3000);
  }

  public final boolean isResultPage(){
    return store.getBoolean("ResultPage", true);
  }

  public final boolean isResultInNotify(){
    boolean defValue = !isResultPage();
    // As in RecordScreenSettings, an unset value takes the opposite of isResultPage.
    return store.getBoolean("ResultInNotify", defValue);
  }

  public final boolean isSystemWarning() {
    return store.getBoolean("SystemWarning", true);
  }

  /** MediaProjection capture (true) or the system screenshot through accessibility (false). */
  public final boolean useMediaProjection() {
    // Reads the same "SystemWarning" key, so this and isSystemWarning can never differ.
    return isSystemWarning();
  }

  public final int getDelay() {
    // getDelay, getCountdownMillis and getPendingCount all return the one "Countdown" value, 3000
    // when unset.
    return getCountdown();
  }

  public final int getCountdownMillis() {
    return getCountdown();
  }

  public final int getPendingCount() {
    return getCountdown();
  }

  public final boolean openInMediaBrowser() {
    return isResultPage();
  }

  /**
   * Shares the "ResultInNotify" value, just as openInMediaBrowser shares "ResultPage".
   */
  public final boolean useSlideAnimation() {
    return isResultInNotify();
  }
}
