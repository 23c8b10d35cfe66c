/*
 * Holds the four notification shortcut slots as sixteen numbered views plus the row root. Slot n
 * consists of shortcutLayoutn with mainIconn, removeIconn and indicatorIconn, and these are tied
 * together only by the digit in their names.
 */
package databinding;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * The four notification shortcut slots: each has its cell, its icon, a remove badge and an
 * indicator.
 */
public final class ShortcutGridBinding {
    public final LinearLayout root;
    public final RelativeLayout shortcutLayout1, shortcutLayout2, shortcutLayout3, shortcutLayout4;
    public final ImageView mainIcon1, mainIcon2, mainIcon3, mainIcon4;
    public final ImageView removeIcon1, removeIcon2, removeIcon3, removeIcon4;
    public final ImageView indicatorIcon1, indicatorIcon2, indicatorIcon3, indicatorIcon4;

    /**
     * The constructor takes all four cells first, then all main icons, then the remove icons, then
     * the indicators, each group in slot order 1 to 4. Most of the seventeen parameters share a
     * type, so a misplaced argument compiles and puts a view in the wrong slot; nothing is looked
     * up or null-checked here.
     */
    public ShortcutGridBinding(LinearLayout root, RelativeLayout shortcutLayout1, RelativeLayout shortcutLayout2,
                               RelativeLayout shortcutLayout3, RelativeLayout shortcutLayout4, ImageView mainIcon1,
                               ImageView mainIcon2, ImageView mainIcon3, ImageView mainIcon4, ImageView removeIcon1,
                               ImageView removeIcon2, ImageView removeIcon3, ImageView removeIcon4, ImageView indicatorIcon1,
                               ImageView indicatorIcon2, ImageView indicatorIcon3, ImageView indicatorIcon4) {
        this.root = root;
        this.shortcutLayout1 = shortcutLayout1;
        this.shortcutLayout2 = shortcutLayout2;
        this.shortcutLayout3 = shortcutLayout3;
        this.shortcutLayout4 = shortcutLayout4;
        this.mainIcon1 = mainIcon1;
        this.mainIcon2 = mainIcon2;
        this.mainIcon3 = mainIcon3;
        this.mainIcon4 = mainIcon4;
        this.removeIcon1 = removeIcon1;
        this.removeIcon2 = removeIcon2;
        this.removeIcon3 = removeIcon3;
        this.removeIcon4 = removeIcon4;
        this.indicatorIcon1 = indicatorIcon1;
        this.indicatorIcon2 = indicatorIcon2;
        this.indicatorIcon3 = indicatorIcon3;
        this.indicatorIcon4 = indicatorIcon4;
    }
}
