/*
 * Sorts ButtonIcon values in ascending order of their order field.
 */
package sorting;

import com.obvania.base.icon.ButtonIcon;

import java.util.Comparator;

/**
 * Orders icons by the position they were added at (kind 1, the only one used).
 */
public final class IndexComparator implements Comparator<ButtonIcon> {
    private final int kind;

    public IndexComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(ButtonIcon first, ButtonIcon second) {
        // Integer.compare cannot overflow the way a subtraction could. Icons with equal order
        // compare as 0.
        return Integer.compare(first.order, second.order);
    }
}
