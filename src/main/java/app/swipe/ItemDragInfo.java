/*
 * Snapshots a dragged item's size, id, touch offset and item bounds. A second constructor
 * re-derives that snapshot for another holder, keeping the touch point at the same place relative
 * to the item's center.
 */
package app.swipe;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.recycler.ItemTouchUtil;

public final class ItemDragInfo {

  public final int width;

  public final int height;

  public final long itemId;

  public final int offsetX;

  public final int offsetY;

  public final Rect itemRect;

  public ItemDragInfo(RecyclerView.b0_2 holder, int x, int y) {
    View view = holder.a;

    this.width = view.getWidth();
    this.height = view.getHeight();
    this.itemId = holder.e;
    this.offsetX = x - view.getLeft();
    this.offsetY = y - view.getTop();

    this.itemRect = new Rect();
    ItemTouchUtil.getItemBounds(view, itemRect);

    ItemTouchUtil.prepareItem(holder);
  }

  public ItemDragInfo(ItemDragInfo src, RecyclerView.b0_2 holder) {
    this.itemId = src.itemId;

    View view = holder.a;
    this.width = view.getWidth();
    this.height = view.getHeight();
    this.itemRect = new Rect(src.itemRect);

    ItemTouchUtil.prepareItem(holder);

    // compensate difference between sizes
    float ox = src.offsetX - (src.width * 0.5f);
    float oy = src.offsetY - (src.height * 0.5f);
    ox = (ox + this.width * 0.5f);
    oy = (oy + this.height * 0.5f);

    if (ox < 0 || ox >= this.width) {
      ox = this.width * 0.5f;
    }
    if (oy < 0 || oy >= this.height) {
      oy = this.height * 0.5f;
    }

    this.offsetX = (int) ox;
    this.offsetY = (int) oy;
  }
}
