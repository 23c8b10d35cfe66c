/*
 * Singleton over the "AppShortcutsSettings" prefs store, where each shortcut is kept as JSON under
 * its numeric key written as text.
 */
package app.settings;

import android.text.TextUtils;

import app.notice.ButtonMasterUtils;

import app.permission.JsonHelper;
import app.permission.PrefsStore;

import shortcut.ShortcutBuilder;

public final class AppShortcutsSettings {

  public static volatile AppShortcutsSettings instance;
  public static final Object lock = new Object();

  public final PrefsStore store;
  public final PrefsStore prefs;

  public AppShortcutsSettings(){
    store = new PrefsStore(ButtonMasterUtils.appContext, "AppShortcutsSettings");
    prefs = store;
  }

  public static AppShortcutsSettings getInstance() {
    if (instance == null) {
      synchronized (lock) {
        if (instance == null) {
          instance = new AppShortcutsSettings();
        }
      }
    }
    return instance;
  }

  public final ShortcutBuilder getShortcut(long key) {
    // The key becomes the pref name directly, e.g. 10001 → "10001".
    String id = String.valueOf(key);
    String json = store.getString(id, "");
    // Callers get null in three cases: the key has no entry, the entry fails to parse, or the
    // parser itself yields null.
    if (TextUtils.isEmpty(json)) {
      return null;
    }
    ShortcutBuilder shortcut = null;
    try {
      shortcut = JsonHelper.getInstance().fromJson(json, ShortcutBuilder.class);
    } catch (Exception e) {
      // unreadable entry: treated as missing
    }
    return shortcut;
  }
}
