/*
 * Singleton over the "FloatingBtnSettings" prefs store. getButtonItem rebuilds the floating button
 * from stored JSON and refreshes its cached icon, falling back to a freshly made default button.
 * The remaining methods read or write single flags and the icon's vertical position.
 */
package app.settings;

import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.obvania.base.icon.ButtonIcon;
import com.obvania.buttonmaster.item.ButtonItem;

import app.backup.ButtonIconCache;
import app.notice.ButtonMasterUtils;

import app.permission.JsonHelper;
import app.permission.PrefsStore;

public final class FloatingBtnSettings {

  public static volatile FloatingBtnSettings instance;
  public static final Object lock = new Object();

  public final PrefsStore store;
  public final PrefsStore prefs;

  public FloatingBtnSettings() {
    store = new PrefsStore(ButtonMasterUtils.appContext, "FloatingBtnSettings");
    prefs = store;
  }

  public static FloatingBtnSettings getInstance() {
    if (instance == null) {
      synchronized (lock) {
        if (instance == null) {
          instance = new FloatingBtnSettings();
        }
      }
    }
    return instance;
  }

  public final ButtonItem getButtonItem() {
    String json = store.getString("ButtonItem", "");
    ButtonItem buttonItem;
    // Nothing stored yields a newly created default button, which isn't saved back.
    if (TextUtils.isEmpty(json)) {
      buttonItem = ButtonItem.createButton(1, 2000, 7);
    } else {
      try {
        buttonItem = JsonHelper.getInstance().fromJson(json, ButtonItem.class);
        // Valid JSON that still parses to null becomes an empty item rather than the default
        // button.
        if (buttonItem == null) {
          buttonItem = ButtonItem.createEmptyItem(1, -1);
        }
        // For a custom icon with sourceType 1, the resource id is replaced with the one
        // ButtonIconCache returns for the icon's key.
        ButtonIcon icon = buttonItem.loadCustomIcon(true);
        if (icon != null && icon.sourceType == 1) {
          ButtonIcon ic = ButtonIconCache.getInstance().getIcon(ButtonMasterUtils.appContext, icon.key);
          buttonItem.getCustomIcon().iconResId = ic.iconResId;
        }
      } catch (JsonSyntaxException e) {
        // Only malformed JSON falls back to the default button; any other exception from parsing
        // or icon loading reaches the caller.
        buttonItem = ButtonItem.createButton(1, 2000, 7);
      }
    }
    return buttonItem;
  }

  public final boolean isAutoHideInApps() {
    return store.getBoolean("AutoHideInApps", false);
  }

  public final boolean isAutoShowInApps() {
    return store.getBoolean("AutoShowInApps", false);
  }

  /**
   * Returns -1 when no position has been stored.
   */
  public final float getIconY() {
    return store.getFloat("IconY3", -1);
  }

  public final boolean isHideToNotification() {
    return store.getBoolean("HideToNotification", false);
  }

  public final void setHideToNotification(boolean value) {
    store.setBoolean("HideToNotification", value);
  }

  public final void setHideInCurrentApp(boolean value) {
    store.setBoolean("HideInCurrentApp", value);
  }

}
