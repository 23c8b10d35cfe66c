/*
 * Holds an inclusive position range and rejects a start greater than the end. Equal ends mean a
 * single position; for example, 2..5 contains 2 and 5 but not 6.
 */
package app.swipe;

public final class ItemRange {
  public final int start;
  public final int end;
  
  public ItemRange(int start, int end) {
    if (start > end) {
      throw new IllegalArgumentException("end position (= " + end + ") is smaller than start " +
          "position (=" + start + ")");
    }

    this.start = start;
    this.end = end;
  }
  
  public final boolean contains(int position) {
    return position >= start && position <= end;
  }

  @Override
  public final String toString() {
    return "ItemDraggableRange{mStart=" + start + ", mEnd=" + end + '}';
  }
}
