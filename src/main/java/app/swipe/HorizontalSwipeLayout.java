/*
 * Supplies direction flags to the shared swipe base: orientation 1 yields 2, orientation 0 yields
 * 0, and any other value throws IllegalArgumentException.
 */
package app.swipe;

import androidx.recyclerview.widget.RecyclerView;

public final class HorizontalSwipeLayout extends SwipeLayoutManagerBase {

  public HorizontalSwipeLayout(RecyclerView rv) {
    super(rv);
  }

  @Override
  public final int getDirectionFlags(int orientation) {
    switch (orientation) {
      case 1:
        return 2;
      case 0:
        return 0;
      default:
        throw new IllegalArgumentException();
    }
  }
}
