/*
 * Per-menu prefs store plus static layout math for a popup menu grid. Item and icon sizes come
 * from dimension resources times a scale. Width and height follow from the column count and the
 * number of rows. getSpanCount chooses columns from stored values, the item count and what fits
 * across the display.
 */
package app.settings;

import android.content.Context;
import android.content.res.Resources;

import com.obvania.buttonmaster.R;

import app.notice.ButtonMasterUtils;

import app.permission.DisplayUtils;
import app.permission.PrefsStore;

// Menu settings, stored under "MenuSettings" or "MenuSettings" + key.
public final class MenuSettings {


  public final PrefsStore store; // current key-value prefs store
  public final PrefsStore prefs;

  public MenuSettings(long key) {
    // Zero or negative keys share the plain store; a positive key gets its own, e.g. 10001 →
    // "MenuSettings10001".
    if (key <= 0) {
      store = new PrefsStore(ButtonMasterUtils.appContext, "MenuSettings");
    } else {
      store = new PrefsStore(ButtonMasterUtils.appContext, "MenuSettings" + key);
    }
    prefs = store;
  }

  public static float computeHeight(Resources r, int itemCount, int spanCount, boolean compactMode,
      boolean itemNameVisible, float scale, boolean withTitle) {
    float h = getItemDimension(r, compactMode, itemNameVisible, scale);
    // Row height times pageCount, used here as the number of rows (7 items at span 3 give 3). The
    // scaled header text size (with title) or footer text size is then added, followed by one
    // scaled corner radius.
    float t = h * pageCount(itemCount, spanCount);
    float s = (withTitle
        ? r.getDimensionPixelSize(R.dimen.menu_view_header_text_size)
        : r.getDimensionPixelSize(R.dimen.menu_view_footer_text_size)) * scale;
    t += s;
    t += r.getDimensionPixelSize(R.dimen.menu_view_corner_radius) * scale;

    return t;
  }

  public static float computeWidth(Resources r, int spanCount, boolean compactMode, float scale) {
    float s = getIconSize(r, compactMode, scale);
    return s * spanCount + 2 * r.getDimensionPixelSize(R.dimen.menu_view_horizontal_padding) * scale;
  }

  public static int getItemDimension(Resources r, boolean compactMode, boolean itemNameVisible, float scale) {
    // Non-compact uses the "all" size; compact picks the no-title size when names are hidden. The
    // value is truncated after scaling and floored at 1 pixel.
    if (!compactMode) {
      return Math.max((int) (r.getDimensionPixelSize(R.dimen.menu_view_icon_dimension_all) * scale),
          1);
    } else {
      if (!itemNameVisible) {
        return Math.max(
            (int) (r.getDimensionPixelSize(R.dimen.menu_view_icon_dimension_no_title) * scale), 1);
      } else {
        return Math.max((int) (r.getDimensionPixelSize(R.dimen.menu_view_icon_dimension) * scale),
            1);
      }
    }
  }

  public static int getIconSize(Resources r, boolean compactMode, float scale) {
    if (compactMode) {
      return Math.max((int) (r.getDimensionPixelSize(R.dimen.menu_view_icon_size) * scale), 1);
    } else {
      return Math.max((int) (r.getDimensionPixelSize(R.dimen.menu_view_icon_size_all) * scale), 1);
    }
  }

  public static int getMaxSpanCount(Resources r, boolean compactMode, float scale) {
    Context context = ButtonMasterUtils.appContext;
    float max = getIconSize(r, compactMode, scale);
    float padding = r.getDimensionPixelSize(R.dimen.menu_view_horizontal_padding) * 2;
    int count = 2;
    int width = DisplayUtils.getDisplaySize(context, false).x - r.getDimensionPixelSize(
        R.dimen.float_menu_popup_margin_x) * 2;
    // Three columns count once three icons fit, then columns are added while one more strictly
    // fits, stopping at 100. E.g. icon 100, padding 40, width 1000: count stops at 10 (1040 >
    // 1000), so 9 is returned. If three don't fit, 2 is returned.
    if (width >= 3 * max + padding) {
      count++;
    }
    do {
      count++;
    } while (width > count * max + padding && 100 > (count - 1));
    return count - 1;
  }

  public static int pageCount(int itemCount, int spanCount) {
    // Ceiling of itemCount / spanCount, never below 1: 10 items at span 4 give 3, and anything up
    // to spanCount, including 0, gives 1.
    if (spanCount <= 0) {
      spanCount = 1;
    }
    int count = 1;
    if (itemCount > spanCount) {
      count = itemCount / spanCount;
      if (itemCount % spanCount != 0) {
        count = count + 1;
      }
    }
    return count;
  }

  public final int getSpanCount(Resources r, int itemCount, boolean compactMode, float scale) {
    int result = store.getInt("SpanCountPerPage", -1);
    // The first call persists a default: one column per item for up to 3 items, 3 columns up to 9
    // items, otherwise as many as fit.
    if (result == -1) { // not yet set
      if (itemCount <= 3) {
        result = itemCount;
      } else if (itemCount <= 9) {
        result = 3;
      } else {
        result = getMaxSpanCount(r, compactMode, scale);
      }
      store.setInt(result, "SpanCountPerPage");
    }
    final int maxSpan = getMaxSpanCount(r, compactMode, scale);
    final int spanFromStorage = result;
    int spanMax = store.getInt("MaxSpanCountPerPage", -1);
    int currentSpanMax = getMaxSpanCount(r, compactMode, scale);
    if (spanMax != -1 && spanMax > currentSpanMax) {
      spanMax = currentSpanMax;
    }
    // If MaxSpanCountPerPage was never stored, these item-count defaults override the stored span
    // count.
    if (spanMax == -1) {
      if (itemCount <= 3) {
        result = itemCount;
      } else if (itemCount > 9) {
        result = maxSpan;
      } else {
        result = 3;
      }
    } else {
      result = spanFromStorage;
    }
    // Final clamps: no more columns than items or than fit, e.g. 12 items, stored span 5, max fit
    // 4 → 4.
    if (result > itemCount) {
      result = itemCount;
    }
    if (result > maxSpan) {
      return maxSpan;
    } else {
      return result;
    }
  }

  // 图标下方显示名称
  public final boolean isItemNameVisible() {
    return store.getBoolean("ItemNameVisible", true);
  }

  public final float getScale() {
    return store.getFloat("Scale", 1.0f);
  }

}
