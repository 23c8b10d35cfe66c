/*
 * Returns each icon's order field as its int sort key, so icons sort by ascending order value.
 */
package icons;

import com.obvania.base.icon.ButtonIcon;

import java.util.function.ToIntFunction;

/**
 * Sort key of the icon list: the position the icon was added at.
 */
public final class TagComparator implements ToIntFunction<ButtonIcon> {
    @Override
    public int applyAsInt(ButtonIcon icon) {
        return icon.order;
    }
}
