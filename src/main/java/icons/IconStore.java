/*
 * Builds ButtonIcon objects from integer keys and fills an icon map. getIcon starts every icon as
 * the first built-in picture, then adjusts its source type, picture or theme flag by key range;
 * the add methods call getIcon, set the tag, order and flags, and store the icon under its key.
 */
package icons;

import android.content.Context;

import com.obvania.base.icon.ButtonIcon;
import com.obvania.buttonmaster.R;

import java.util.Map;

/**
 * The built-in icon table. Keys 1 to 57 are the built-in pictures (11 to 39 are plain glyphs drawn
 * in the theme colour); negative keys are the picker's special cells and the user's own icon files:
 * -10001 and down square pictures, -20001 and down vertical bars, -30001 and down horizontal bars.
 */
public final class IconStore {

    /**
     * The array index is the key minus one, so the array length sets the highest built-in key;
     * appending a picture makes the next key valid.
     */
    private static final int[] BUILT_IN = {
            R.drawable.ic_builtin_1, R.drawable.ic_builtin_2, R.drawable.ic_builtin_3, R.drawable.ic_builtin_4,
            R.drawable.ic_builtin_5, R.drawable.ic_builtin_6, R.drawable.ic_builtin_7, R.drawable.ic_builtin_8,
            R.drawable.ic_builtin_9, R.drawable.ic_builtin_10, R.drawable.ic_builtin_11, R.drawable.ic_builtin_12,
            R.drawable.ic_builtin_13, R.drawable.ic_builtin_14, R.drawable.ic_builtin_15, R.drawable.ic_builtin_16,
            R.drawable.ic_builtin_17, R.drawable.ic_builtin_18, R.drawable.ic_builtin_19, R.drawable.ic_builtin_20,
            R.drawable.ic_builtin_21, R.drawable.ic_builtin_22, R.drawable.ic_builtin_23, R.drawable.ic_builtin_24,
            R.drawable.ic_builtin_25, R.drawable.ic_builtin_26, R.drawable.ic_builtin_27, R.drawable.ic_builtin_28,
            R.drawable.ic_builtin_29, R.drawable.ic_builtin_30, R.drawable.ic_builtin_31, R.drawable.ic_builtin_32,
            R.drawable.ic_builtin_33, R.drawable.ic_builtin_34, R.drawable.ic_builtin_35, R.drawable.ic_builtin_36,
            R.drawable.ic_builtin_37, R.drawable.ic_builtin_38, R.drawable.ic_builtin_39, R.drawable.ic_builtin_40,
            R.drawable.ic_builtin_41, R.drawable.ic_builtin_42, R.drawable.ic_builtin_43, R.drawable.ic_builtin_44,
            R.drawable.ic_builtin_45, R.drawable.ic_builtin_46, R.drawable.ic_builtin_47, R.drawable.ic_builtin_48,
            R.drawable.ic_builtin_49, R.drawable.ic_builtin_50, R.drawable.ic_builtin_51, R.drawable.ic_builtin_52,
            R.drawable.ic_builtin_53, R.drawable.ic_builtin_54, R.drawable.ic_builtin_55, R.drawable.ic_builtin_56,
            R.drawable.ic_builtin_57};

    /**
     * A new icon each time, so callers may change it. An unknown key gets the first built-in picture.
     */
    public static ButtonIcon getIcon(Context context, int key) {
        // Keys that no branch matches, such as -3, 0 or 58, keep the picture and values set here.
        ButtonIcon icon = new ButtonIcon(key, BUILT_IN[0], 0);
        if (key <= -10001) {
            // The nested ranges are tested from the lowest down: -30005 gives 3, -25000 gives 4
            // and -10002 gives 102, while the picture stays the default one.
            icon.sourceType = key <= -30001 ? 3 : key <= -20001 ? 4 : 102;
            icon.tag = "tag_custom";
        } else if (key >= 1 && key <= BUILT_IN.length) {
            icon.iconResId = BUILT_IN[key - 1];
            // Example: key 12 uses BUILT_IN[11] with the theme flag on, while key 40 uses
            // BUILT_IN[39] with it off.
            icon.isThemeColor = key >= 11 && key <= 39;
        } else if (key == -2) {
            icon.sourceType = 100;
            icon.iconResId = R.drawable.ic_builtin_gallery;
        } else if (key == -1) {
            icon.sourceType = 101;
        } else if (key == -5) {
            icon.sourceType = 103;
        } else if (key == -4) {
            icon.sourceType = 104;
        } else if (key == -8) {
            icon.sourceType = 12;
        } else if (key == -6) {
            icon.sourceType = 13;
        } else if (key == -9) {
            icon.sourceType = 11;
            icon.iconResId = R.drawable.ic_builtin_transparent;
        }
        return icon;
    }

    public static void addIcon(Context context, Map<Integer, ButtonIcon> icons, int key, String tags, int order) {
        ButtonIcon icon = getIcon(context, key);
        // A null tags keeps the tag that getIcon set, such as tag_custom for user icons.
        if (tags != null) {
            icon.tag = tags;
        }
        icon.order = order;
        // An existing entry under the same key is replaced, so re-adding a key gives it the new
        // order instead of creating a duplicate.
        icons.put(key, icon);
    }

    /**
     * A glyph drawn in the theme colour.
     */
    public static void addIconAlt(Context context, Map<Integer, ButtonIcon> icons, int key, String tags, int order) {
        addIcon(context, icons, key, tags, order);
        // The theme flag is set after addIcon, so it holds even for keys outside 11 to 39.
        icons.get(key).isThemeColor = true;
    }

    public static void addIconFlags(Context context, Map<Integer, ButtonIcon> icons, int key, String tags, int order, boolean isReward, boolean isNew) {
        addIcon(context, icons, key, tags, order);
        ButtonIcon icon = icons.get(key);
        // The flags are set after the icon is stored; the map holds the same object, so the change
        // shows through it.
        icon.isReward = isReward;
        icon.isNew = isNew;
    }
}
