/*
 * Builds and manages one grid page of buttons. The constructor loads this page's settings, seeds a
 * default button list on first launch and inflates the grid. It then wires a MenuSet model into a
 * ButtonListAdapter, wraps that adapter for drag-and-drop and attaches it to the RecyclerView.
 * Later setters push new values for item count, columns, scale, icon or label visibility, or theme
 * into the adapter or layout manager, then rebind the grid. Scale feeds both the column count and
 * the padding, so a scale change may re-run setItemsPerPage.
 */
package app.adapter;

import com.h6ah4i.android.widget.advrecyclerview.animator.DraggableItemAnimator;
import androidx.core.content.ContextCompat;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import shortcut.ButtonListHolder;
import app.permission.JsonHelper;
import app.permission.PrefsStore;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import app.settings.MenuSet;
import app.settings.MenuSettings;
import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.item.ButtonItem;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public final class ButtonPage {
  public final Context context;
  public final ViewGroup pageView;
  /**
   * Model of this page's slots, built from the page's store with itemsPerPage as its slot count
   * and columnCount as its span.
   */
  public final MenuSet buttonList;
  public final ButtonListAdapter buttonAdapter;
  public final GridLayoutManager layoutManager;
  public final ButtonTheme theme;
  public final boolean readOnly;
  public final int kind;
  public final int pageNumber;
  /**
   * Selects this page's settings store through MenuSettings(pageId), so each page keeps its own
   * preferences.
   */
  public final long pageId;
  public final int rowHeight;
  public final int columnWidth;

  public int themeColor;
  public RecyclerView recyclerView;
  public RecyclerViewDragDropManager dragHelper;
  public final MenuSettings pageSettings;
  public RecyclerView.Adapter wrappedAdapter;
  public boolean itemIconVisible;
  public String themeImagePath;
  /**
   * Multiplier applied to padding and margins in applyPadding, and passed to the column-count
   * calculation and the adapter; 1 means unscaled.
   */
  public float scale = 1f;
  public int columnCount;
  public String themeName;
  public final boolean topPadded;
  /**
   * Slot count, read from the store with a default of 9 and written back by setItemsPerPage only
   * when the page is editable.
   */
  public int itemsPerPage;
  /**
   * Loaded from isItemNameVisible and forwarded to the adapter's showLabel; setItemNameVisible is
   * an alias for setDarkMode.
   */
  public boolean darkMode;

  public ButtonPage(
      Context context,
      long pageId,
      int pageNumber,
      ButtonTheme theme,
      boolean readOnly,
      int kind,
      int rowHeight,
      int columnWidth,
      boolean topPadded) {
    this.context = context;
    this.theme = theme;
    this.readOnly = readOnly;
    this.kind = kind;
    this.pageNumber = pageNumber;
    this.pageId = pageId;
    this.rowHeight = rowHeight;
    this.columnWidth = columnWidth;
    this.themeName = theme.themeName;
    // For IMAGE and COLOR_USER themes this is the stored primary color; named themes take their
    // resource color.
    this.themeColor = ButtonTheme.primaryColorFor(theme.context, this.themeName, theme.primaryColor);
    this.themeImagePath = theme.imagePath;
    this.pageSettings = new MenuSettings(pageId);
    this.darkMode = pageSettings.isItemNameVisible();

    PrefsStore prefs = pageSettings.store;
    this.itemIconVisible = prefs.getBoolean("ItemIconVisible", true);
    this.scale = pageSettings.getScale();
    this.topPadded = topPadded;
    boolean isFirst = prefs.getBoolean("FirstLaunch", true);
    // Only page 1 is seeded, and only while this store's FirstLaunch flag is still true, so
    // clearing the flag makes the seeding happen once; it runs before the MenuSet is built from
    // the same store.
    if (pageNumber == 1 && isFirst) {
      // On first launch the first page is seeded with a default button set
      ArrayList<ButtonItem> items = new ArrayList<>();
      // For kind 0x11 the seeded list stays empty; every other kind gets the eight buttons below.
      if (kind != 0x11) {
        items.add(ButtonItem.createButton(16, 0, 8));
        items.add(ButtonItem.createButton(16, 1, 9));
        items.add(ButtonItem.createButton(16, 2, 11));
        items.add(ButtonItem.createButton(16, 3, 14));
        items.add(ButtonItem.createButton(16, 4, 13));
        items.add(ButtonItem.createButton(16, 5, 15));
        items.add(ButtonItem.createButton(16, 6, 6));
        items.add(ButtonItem.createButton(16, 7, 16));
      }
      ButtonListHolder btnHolder = new ButtonListHolder();
      btnHolder.setItems(items);
      // The list is wrapped in a ButtonListHolder, serialized to JSON and stored under MenuSet1.
      String json = JsonHelper.getInstance().toJson(btnHolder);
      prefs.setString("MenuSet1", json);
      prefs.setBoolean("FirstLaunch", false);
    }

    LayoutInflater inflater = LayoutInflater.from(context);
    Resources res = context.getResources();
    // Inflated without a parent; ButtonPagerAdapter adds pageView to the pager when the page is
    // shown.
    pageView = (ViewGroup) inflater.inflate(R.layout.page_button_grid, null, false);
    recyclerView = pageView.findViewById(R.id.buttonList);
    // Needs recyclerView already found, and its layout params must be RelativeLayout.LayoutParams
    // or the cast in applyPadding fails.
    applyPadding();

    itemsPerPage = prefs.getInt("ItemCountPerPage", 9);
    columnCount = pageSettings.getSpanCount(res, itemsPerPage, this.darkMode, scale);
    layoutManager = new GridLayoutManager(context, columnCount);
    dragHelper = new RecyclerViewDragDropManager();
    dragHelper.setDraggingItemShadowDrawable(
        (NinePatchDrawable) ContextCompat.getDrawable(context, R.drawable.drag_shadow));

    // A drag starts as soon as a touched item moves rather than after a long press; the long-press
    // timeout is still set to 750 ms.
    dragHelper.setInitiateOnMove(true);
    dragHelper.setInitiateOnLongPress(false);
    dragHelper.setLongPressTimeout(750);
    dragHelper.setDragStartItemAnimationDuration(250);
    dragHelper.setDraggingItemAlpha(0.8f);
    dragHelper.setDraggingItemScale(1.3f);
    dragHelper.setDraggingItemRotation(15f);

    this.buttonList = new MenuSet(prefs, pageNumber, itemsPerPage, columnCount);
    // Passes true only for editable pages; setItem later saves through the list only when
    // isPendingSave is true.
    buttonList.markUnsavedChanged(readOnly == false);
    this.buttonAdapter =
        new ButtonListAdapter(
            context,
            buttonList,
            theme,
            pageNumber,
            themeName,
            themeColor,
            darkMode,
            itemIconVisible,
            scale);
    buttonAdapter.setListener(this::onMoveItem);
    // A tap on a grid item runs (or, read-only, edits) the button through this page.
    buttonAdapter.callback = new compat.ActionListener(2, this);
    buttonAdapter.setEditable(readOnly);

    // The RecyclerView gets the drag wrapper, not buttonAdapter itself, so whole-grid refreshes go
    // through wrappedAdapter.
    this.wrappedAdapter = dragHelper.createWrappedAdapter(buttonAdapter);

    DraggableItemAnimator animator = new DraggableItemAnimator();

    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setAdapter(wrappedAdapter);
    recyclerView.setItemAnimator(animator);

    // Attached last, once the layout manager, wrapped adapter and animator are in place.
    dragHelper.attachRecyclerView(recyclerView);
  }

  /**
   * Returns the first free slot at or after startIndex, meaning a slot past the stored items or
   * one whose item has an empty action, then rescans from 0; it returns -1 only when all
   * getItemCount() slots hold non-empty items. Example: 9 slots, 6 filled items, startIndex 4:
   * indexes 4 and 5 are filled and 6 is past the list, so 6 is returned. A startIndex at or above
   * the slot count goes straight to the wrap-around scan.
   */
  public final int nextEnabledIndex(int startIndex) {
    MenuSet btnSet = buttonList;
    ArrayList<ButtonItem> items = btnSet.getItems();
    for (int index = startIndex; index < btnSet.getItemCount(); index++) {
      if (index > (items.size() - 1)) return index;
      ButtonItem item = items.get(index);
      if (item.isEmptyAction()) return index;
    }
    for (int index = 0; index < btnSet.getItemCount(); index++) {
      if (index > (items.size() - 1)) return index;
      ButtonItem item = items.get(index);
      if (item.isEmptyAction()) return index;
    }
    return -1;
  }

  private void onMoveItem(int fromPosition, int toPosition) {
  }

  @SuppressLint("NotifyDataSetChanged")
  public final void notifyDataChanged() {
    if (wrappedAdapter != null) wrappedAdapter.notifyDataSetChanged();
  }

  /**
   * Replaces an existing entry, so index must already be inside the list or ArrayList.set throws;
   * the whole list is reindexed before the optional save, and only that one cell is rebound.
   */
  public final void setItem(int index, ButtonItem item) {
    ButtonListAdapter adapter = this.buttonAdapter;
    if (adapter != null) {
      MenuSet btnList = adapter.getButtonList();
      ArrayList<ButtonItem> items = btnList.getItems();
      items.set(index, item);
      MenuSet.reindex(items);
      if (btnList.isPendingSave()) btnList.save();
      adapter.notifyItemChanged(index);
    }
  }

  /**
   * Releases the drag manager, detaches adapter and animator from the grid, then releases the
   * wrapper chain. Each field is nulled, so notifyDataChanged becomes a no-op, while setScale,
   * setColumns and applyPadding must not be called afterwards.
   */
  public final void release() {
    if (dragHelper != null) {
      dragHelper.release();
      dragHelper = null;
    }
    if (recyclerView != null) {
      recyclerView.setItemAnimator(null);
      recyclerView.setAdapter(null);
      recyclerView = null;
    }
    if (wrappedAdapter != null) {
      WrapperAdapterUtils.releaseAll(wrappedAdapter);
      wrappedAdapter = null;
    }
  }

  @SuppressLint("NotifyDataSetChanged")
  public final void setItemsPerPage(int itemsPerPage, int colCount) {
    if (layoutManager == null) return;
    layoutManager.setSpanCount(colCount);
    this.itemsPerPage = itemsPerPage;

    MenuSet buttonSet = this.buttonList;
    buttonSet.setItemCount(itemsPerPage);
    buttonSet.setSpanCount(colCount);

    if (wrappedAdapter != null) wrappedAdapter.notifyDataSetChanged();
    if (!readOnly)
      pageSettings.store.setInt(this.itemsPerPage, "ItemCountPerPage");
  }

  public final void setItemIconVisible(boolean visible) {
    // Does nothing when the value is unchanged; otherwise the adapter recalculates its dimensions
    // and rebinds every item.
    if (itemIconVisible != visible) {
      itemIconVisible = visible;
      ButtonListAdapter adapter = buttonAdapter;
      adapter.showIconOnly = visible;
      adapter.updateDimensions();
      adapter.notifyDataSetChanged();
    }
  }

  public final void setDarkMode(boolean darkMode) {
    if (this.darkMode != darkMode) {
      this.darkMode = darkMode;
      ButtonListAdapter adapter = buttonAdapter;
      adapter.showLabel = darkMode;
      adapter.updateDimensions();
      adapter.notifyDataSetChanged();
    }
  }

  public final void setScale(float scale) {
    // Compared by exact float equality; any different value triggers the full update.
    if (this.scale != scale) {
      this.scale = scale;
      ButtonListAdapter adapter = buttonAdapter;
      if (adapter.scale != scale) {
        adapter.scale = (scale);
        adapter.updateDimensions();
      }

      Resources res = context.getResources();
      // If the new scale yields a different column count, the layout span and MenuSet are updated
      // through setItemsPerPage, which also persists itemsPerPage for editable pages.
      int columnCount = pageSettings.getSpanCount(res, itemsPerPage, darkMode, scale);
      if (columnCount != this.columnCount) {
        this.columnCount = columnCount;
        layoutManager.setSpanCount(columnCount);
        setItemsPerPage(itemsPerPage, this.columnCount);
      }
      // Rebinds and re-pads even when the column count is unchanged, because the adapter's
      // dimensions were recalculated with the new scale.
      wrappedAdapter.notifyDataSetChanged();
      applyPadding();
    }
  }

  /**
   * Changes only the layout manager's span; unlike setItemsPerPage it leaves columnCount and the
   * MenuSet span as they were.
   */
  public final void setColumns(int itemsPerColumn) {
    layoutManager.setSpanCount(itemsPerColumn);
    wrappedAdapter.notifyDataSetChanged();
  }

  /**
   * Side padding and vertical margins are resource dimensions multiplied by scale and truncated to
   * int, e.g. a 16 px side padding at scale 1.25 becomes 20 px. topPadded picks
   * menu_page_margin_top_padded over menu_page_margin_top, and left and right margins are kept.
   */
  public final void applyPadding() {
    RelativeLayout.LayoutParams layoutParams =
        (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
    recyclerView.setPadding(
        (int) (context.getResources().getDimensionPixelSize(R.dimen.menu_page_padding_side) * scale),
        0,
        (int) (context.getResources().getDimensionPixelSize(R.dimen.menu_page_padding_side) * scale),
        0);

    if (topPadded)
      layoutParams.setMargins(
          layoutParams.leftMargin,
          (int) (context.getResources().getDimensionPixelSize(R.dimen.menu_page_margin_top_padded) * scale),
          layoutParams.rightMargin,
          (int) (context.getResources().getDimensionPixelSize(R.dimen.menu_page_margin_bottom) * scale));
    else
      layoutParams.setMargins(
          layoutParams.leftMargin,
          (int) (context.getResources().getDimensionPixelSize(R.dimen.menu_page_margin_top) * scale),
          layoutParams.rightMargin,
          (int) (context.getResources().getDimensionPixelSize(R.dimen.menu_page_margin_bottom) * scale));
  }

  /**
   * setGrid, setSpanCount, setItemNameVisible, setStyle, refresh and findEmptyPosition are plain
   * aliases for other methods of this page.
   */
  public final void setGrid(int itemsPerPage, int colCount) {
    setItemsPerPage(itemsPerPage, colCount);
  }

  public final void setSpanCount(int itemsPerColumn) {
    setColumns(itemsPerColumn);
  }

  public final void setItemNameVisible(boolean visible) {
    setDarkMode(visible);
  }

  public final void setStyle(String theme, int color, String imagePath) {
    setTheme(theme, color, imagePath);
  }

  public final void refresh() {
    notifyDataChanged();
  }

  public final int findEmptyPosition(int startIndex) {
    return nextEnabledIndex(startIndex);
  }

  /**
   * Stores the theme on the page and the adapter, then recomputes the adapter's tintNormal and
   * tintActive from its own imageType and imageId fields rather than from the arguments.
   */
  public final void setTheme(String theme, int color, String imagePath) {
    this.themeName = theme;
    this.themeColor = color;
    this.themeImagePath = imagePath;
    ButtonListAdapter adapter = buttonAdapter;
    if (adapter != null) {
      adapter.setThemeName(theme);
      adapter.setThemeColor(color);
      theme.equalsIgnoreCase("IMAGE");
      // Recompute the adapter's background and accent colors for the new theme
      boolean isImage = adapter.imageType.equalsIgnoreCase("IMAGE");
      Context adapterContext = adapter.context;
      ButtonTheme adapterTheme = adapter.theme;
      // IMAGE uses imageId directly as the normal tint; the accent, like both COLOR_USER tints
      // below, is recomputed only on API 24 or later, so older devices keep the previous tints.
      if (isImage) {
        int primary = adapter.tintNormal = adapter.imageId;
        if (Build.VERSION.SDK_INT >= 24) {
          adapter.tintActive = ButtonTheme.accentForColor(primary);
        }
      } else if (adapter.imageType.equalsIgnoreCase("COLOR_USER")) {
        int primary = adapter.imageId;
        if (Build.VERSION.SDK_INT >= 24) {
          adapter.tintNormal = ButtonTheme.lighten(primary);
          adapter.tintActive = ButtonTheme.accentForColor(adapter.imageId);
        }
      } else {
        ButtonTheme.primaryColorFor(adapterContext, adapter.imageType, adapter.imageId);
        // Named themes take both tints from ButtonTheme's resource lookups.
        adapter.tintNormal =
            ButtonTheme.backgroundColorFor(adapterContext, adapter.imageType, adapter.imageId);
        adapter.tintActive =
            ButtonTheme.iconColorFor(adapterContext, adapter.imageType, adapter.imageId);
      }
      adapterTheme.prepareTheme(adapterContext, adapter.imageType, adapter.imageId);
    }
    notifyDataChanged();
  }
}
