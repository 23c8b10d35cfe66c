/*
 * Immutable holder for one boolean set at construction.
 */
package compat;

public final class FlagHolder {
    public final boolean flag;

    public FlagHolder(boolean flag) {
        this.flag = flag;
    }

    public FlagHolder(boolean flag, int i) {
        this.flag = flag;
    }
}
