package app.settings;

import android.text.TextUtils;

import com.obvania.base.icon.ButtonIcon;
import com.obvania.buttonmaster.item.ButtonItem;

import app.backup.ButtonIconCache;
import app.notice.ButtonMasterUtils;

import app.permission.JsonHelper;
import app.permission.PrefsStore;

import shortcut.ButtonListHolder;

import java.util.ArrayList;

/**
 * A list of button items stored as JSON under the key "MenuSet" + index.
 */
public final class MenuSet {

  public final String key;
  public int itemCount;
  public int spanCount;
  public final PrefsStore store;

  public ButtonListHolder items;
  public boolean dirty;
  /** The same flag as dirty, under the name ActivityMenuEditor reads. */
  public boolean changed;

  public MenuSet(PrefsStore storage, int index, int count, int span) {
    items = new ButtonListHolder();
    dirty = false;
    store = storage;
    itemCount = count;
    spanCount = span;

    key = "MenuSet" + index;
    if (TextUtils.isEmpty(key)) {
      return;
    }
    String json = store.getString(key, "");
    try {
      items = JsonHelper.getInstance().fromJson(json, ButtonListHolder.class);
      if (items == null) {
        items = new ButtonListHolder();
      }
      // Restores cached icons of stored items and pads the list with empty items.
      int max = itemCount > 50
          ? 50 / span * span + (50 % span > 0 ? span : 0)
          : 50;
      ArrayList<ButtonItem> list = items.getItems();
      for (int i = 0; i < max; i++) {
        // Stored items get their cached icons back; the rest of the max entries are padded with
        // empty items.
        if (i < list.size()) {
          ButtonItem item = list.get(i);
          if (item == null) {
            continue;
          }
          ButtonIcon icon = item.loadCustomIcon(false);
          if (icon != null && icon.sourceType == 1) {
            ButtonIcon ic = ButtonIconCache.getInstance().getIcon(ButtonMasterUtils.appContext, icon.key);
            item.getCustomIcon().iconResId = ic.iconResId;
          }
        } else {
          list.add(ButtonItem.createEmptyItem(16, i));
        }
      }
    } catch (Exception e) {
      items = new ButtonListHolder();
    }
  }

  /**
   * Resets each item's position to its list index, skipping null entries.
   */
  public static void reindex(ArrayList<ButtonItem> list) {
    for (int i = 0; i < list.size(); i++) {
      ButtonItem item = list.get(i);
      if (item == null) {
        continue;
      }
      item.setPosition(i);
    }
  }

  public final int countEmptySlots() {
    int size = 0;
    ArrayList<ButtonItem> list = items.getItems();
    for (int i = 0; i < itemCount; i++) {
      ButtonItem b;
      // Positions past the end of the stored list, null entries and empty actions all count as
      // empty slots.
      if (i > list.size() - 1 || (b = list.get(i)) == null || b.isEmptyAction()) {
        size += 1;
      }
    }
    return size;
  }

  public final ButtonItem getItem(int position) {
    if (position < 0) {
      throw new IndexOutOfBoundsException("index = " + position);
    }
    ArrayList<ButtonItem> list = items.getItems();
    // Reading past the stored list returns a fresh empty item rather than throwing; only negative
    // positions throw.
    if (position >= list.size()) {
      return ButtonItem.createEmptyItem(16, position);
    }
    return list.get(position);
  }

  public final void save() {
    if (TextUtils.isEmpty(key)) {
      return;
    }
    String json = JsonHelper.getInstance().toJson(items);
    store.setString(key, json);
  }

  public final ArrayList<ButtonItem> getItems() {
    return items.getItems();
  }

  public final int getItemCount() {
    return itemCount;
  }

  public final void setItemCount(int count) {
    itemCount = count;
  }

  public final void setSpanCount(int span) {
    spanCount = span;
  }

  /**
   * An editable page saves each change at once.
   */
  public final void markUnsavedChanged(boolean saveOnChange) {
    dirty = saveOnChange;
    changed = saveOnChange;
  }

  /** ActivityMenuEditor's name for reindex. */
  public static void normalize(ArrayList<ButtonItem> list) {
    reindex(list);
  }

  /** After a change, an editable page is saved at once. */
  public final void notifyChanged() {
    if (dirty) {
      save();
    }
  }

  public final boolean isPendingSave() {
    return dirty;
  }
}
