/*
 * Holds four float edge coordinates in a ShapeEdge subtype marked Cloneable.
 */
package app.bottombar;

import v4.ShapeEdge;

public final class FloatBounds extends ShapeEdge implements Cloneable {
   public float bottom;
   public float left;
   public float right;
   public float top;
}
