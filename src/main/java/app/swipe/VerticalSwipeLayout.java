/*
 * Supplies direction flags to the shared swipe base: orientation 1 yields 3, orientation 0 yields
 * 1, and any other value throws IllegalArgumentException.
 */
package app.swipe;

import androidx.recyclerview.widget.RecyclerView;

public final class VerticalSwipeLayout extends SwipeLayoutManagerBase {

  public VerticalSwipeLayout(RecyclerView rv) {
    super(rv);
  }

  @Override
  public final int getDirectionFlags(int orientation) {
    switch (orientation) {
      case 1:
        return 3;
      case 0:
        return 1;
      default:
        throw new IllegalArgumentException();
    }
  }
}
