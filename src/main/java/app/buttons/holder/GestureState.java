/*
 * Holds mutable gesture and bounds values as public fields; scale starts at 1.0 and every other
 * field at zero.
 */
package app.buttons.holder;

public final class GestureState {
    public int startY;
    public int right;
    public float velocity;
    public int bottom;
    public int startX;
    public float deltaY;
    public int top;
    public float scale = 1.0F;
    public float deltaX;
    public int left;
}
