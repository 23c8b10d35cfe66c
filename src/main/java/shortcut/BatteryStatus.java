/*
 * Mutable holder of four fields, all starting at false or zero, with no behaviour of its own.
 */
package shortcut;

public final class BatteryStatus {
    public boolean active = false;
    public int index = 0;
    public int count = 0;
    public float scale = 0.0F;
}
