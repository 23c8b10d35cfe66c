/*
 * Holds a role code and two untyped slots, g and h, whose contents depend on which constructor
 * built the instance. In role 7, built from a Context, g holds the Context and h a PrefsStore.
 * Every getter and putSingle cast h to PrefsStore, so they only work in that role. Each getter
 * reads one string preference under a fixed prefix, usually plus an index, and turns an empty
 * value into a preset ButtonItem. Otherwise it parses the JSON, falls back to an empty item, and
 * refreshes the icon resource from ButtonIconCache. putSingle writes the JSON that getSingle later
 * reads.
 */
package app.settings;

import android.content.Context;
import android.text.TextUtils;

import com.obvania.base.icon.ButtonIcon;
import com.obvania.buttonmaster.item.ButtonItem;

import app.notice.ButtonMasterUtils;
import app.backup.ButtonIconCache;
import app.permission.JsonHelper;
import app.permission.PrefsStore;

import java.util.HashMap;

/**
 * One class serving several roles, chosen by role: the Context constructor sets role 7, the store of
 * the button actions (prefs "ButtonActionSettings"); the others take a caller-given code. Each
 * method assumes g and h hold the types its role stores, so calling one for another role fails
 * with a ClassCastException.
 */
public final class ButtonActionSettings {
    // Selects which role this instance plays
    public final int role;

    /**
     * First slot: the Context in role 7, a new HashMap from the int constructor (except role 5),
     * or any caller value.
     */
    public Object g;
    /**
     * Second slot: the PrefsStore that every getter casts to in role 7, otherwise a HashMap, null
     * or a caller value.
     */
    public Object h;

    /**
     * Generic role constructor: the caller supplies the role code and both slots.
     */
    public ButtonActionSettings(Object value, int hashcode, Object obj) {
        // The parameter named hashcode becomes the role; value goes to g and obj to h, with no
        // check that they fit that role.
        this.role = hashcode;
        this.g = value;
        this.h = obj;
    }

    /**
     * Every role code except 5 starts with two empty HashMaps in g and h. Role 5 leaves both null.
     */
    public ButtonActionSettings(int i) {
        this.role = i;
        if (i != 5) {
            // A new map for each instance, so two instances of the same role never share contents.
            g = new HashMap<>();
            h = new HashMap<>();
            return;
        }
    }

    public ButtonActionSettings(Context context) {
        this.role = 7;
        this.g = context;
        // Every getter and putSingle read and write through this store, under keys such as
        // "Single3" or "SwipeUp1".
        this.h = new PrefsStore(context, "ButtonActionSettings");
    }

    /**
     * Each getter below follows one rule. An empty or missing preference gives a default button.
     * Stored JSON that cannot be parsed gives an empty item. A custom icon of type 1 gets its
     * image replaced from ButtonIconCache.
     */
    public final ButtonItem getAssistant() {
        // Key "Assistant" uses button id 12.
        String s = ((PrefsStore) this.h).getString("Assistant", "");
        ButtonItem buttonitem;
        // An empty string, which is also what an unwritten key returns, means no user choice. A
        // fresh preset is built and the JSON and icon steps are skipped.
        if (TextUtils.isEmpty(s)) {
            buttonitem = ButtonItem.createButton(12, -1, 1);
        } else {
           // Parsing gives null for JSON it cannot read; the check below replaces that with an
           // empty item for id 12, so this getter never returns null.
           buttonitem = JsonHelper.getInstance().fromJson(s, ButtonItem.class);
           if (buttonitem == null) {
               buttonitem = ButtonItem.createEmptyItem(12, -1);
           }
           // Only a custom icon whose sourceType is 1 is refreshed, by looking its key up again in
           // ButtonIconCache; any other icon keeps what the JSON held.
           ButtonIcon buttonicon = buttonitem.loadCustomIcon(true);
           if (buttonicon != null && buttonicon.sourceType == 1) {
               buttonicon = ButtonIconCache.getInstance().getIcon(ButtonMasterUtils.appContext, buttonicon.key);
               // The refreshed id is written onto the item's own custom icon, so the returned item
               // carries the cache's current resource id.
               buttonitem.getCustomIcon().iconResId = buttonicon.iconResId;
           }
        }
        return buttonitem;
    }

    /**
     * Unlike the fixed-key getters, the index is the item id and the default's last argument is 0,
     * so an unset "Double2" gives createButton(2, -1, 0).
     */
    public final ButtonItem getDouble(int i) {
        // Key is "Double" plus the index, for example "Double3".
        String s1 = ((PrefsStore) h).getString("Double" + i, "");
        ButtonItem buttonitem;
        if (TextUtils.isEmpty(s1)) {
            buttonitem = ButtonItem.createButton(i, -1, 0);
        } else
        {
            buttonitem = JsonHelper.getInstance().fromJson(s1, ButtonItem.class);
            // The fallback keeps the index as id, so an unreadable "Double2" still yields an item
            // for slot 2.
            if (buttonitem == null)
                buttonitem = ButtonItem.createEmptyItem(i, -1);
            ButtonIcon buttonicon = buttonitem.loadCustomIcon(true);
            if (buttonicon != null && buttonicon.sourceType == 1)
            {
                buttonicon = ButtonIconCache.getInstance().getIcon(ButtonMasterUtils.appContext, buttonicon.key);
                buttonitem.getCustomIcon().iconResId = buttonicon.iconResId;
            }
        }
        return buttonitem;
    }

    /**
     * Reads "Long" plus mode, for example "Long1"; mode is also the id of any default or fallback
     * item.
     */
    public final ButtonItem getLong(int mode) {
        String s1 = ((PrefsStore) h).getString("Long" + mode, "");
        ButtonItem buttonitem;
        if (TextUtils.isEmpty(s1)) {
            // Only mode 1 gets a preset long-press default. Other modes get -1.
            if (mode == 1)
            {
                // So an unset "Long1" becomes createButton(1, 2002, 8), while an unset "Long2"
                // becomes createButton(2, -1, 0).
                buttonitem = ButtonItem.createButton(mode, 2002, 8);
            } else
            {
                buttonitem = ButtonItem.createButton(mode, -1, 0);
            }
        } else
        {
            buttonitem = JsonHelper.getInstance().fromJson(s1, ButtonItem.class);
            if (buttonitem == null)
                buttonitem = ButtonItem.createEmptyItem(mode, -1);
            ButtonIcon buttonicon = buttonitem.loadCustomIcon(true);
            if (buttonicon != null && buttonicon.sourceType == 1)
            {
                buttonicon = ButtonIconCache.getInstance().getIcon(ButtonMasterUtils.appContext, buttonicon.key);
                buttonitem.getCustomIcon().iconResId = buttonicon.iconResId;
            }
        }
        return buttonitem;
    }

    /**
     * The key has a fixed suffix of 1 and no index parameter, so there is exactly one
     * QuickSettings slot.
     */
    public final ButtonItem getQuickSettings() {
        String s3 = ((PrefsStore) h).getString("QuickSettings1", "");
        ButtonItem buttonitem;
        if (TextUtils.isEmpty(s3)) {
            // Key "QuickSettings1" uses button id 18.
            buttonitem = ButtonItem.createButton(18, -1, 1);
        } else
        {
            buttonitem = JsonHelper.getInstance().fromJson(s3, ButtonItem.class);
            // The fallback uses id 18, the same as the default, so the slot keeps its id either
            // way.
            if (buttonitem == null)
                buttonitem = ButtonItem.createEmptyItem(18, -1);
            ButtonIcon buttonicon = buttonitem.loadCustomIcon(true);
            if (buttonicon != null && buttonicon.sourceType == 1)
            {
                buttonicon = ButtonIconCache.getInstance().getIcon(ButtonMasterUtils.appContext, buttonicon.key);
                buttonitem.getCustomIcon().iconResId = buttonicon.iconResId;
            }
        }
        return buttonitem;
    }

    /**
     * Same read, default, fallback and icon steps as getAssistant, for the "Shake" key and id 13.
     */
    public final ButtonItem getShake() {
        String s2 = ((PrefsStore) h).getString("Shake", "");
        ButtonItem buttonitem;
        if (TextUtils.isEmpty(s2)) {
            // Key "Shake" uses button id 13.
            buttonitem = ButtonItem.createButton(13, -1, 1);
        } else
        {
            buttonitem = JsonHelper.getInstance().fromJson(s2, ButtonItem.class);
            if (buttonitem == null)
                buttonitem = ButtonItem.createEmptyItem(13, -1);
            ButtonIcon buttonicon = buttonitem.loadCustomIcon(true);
            if (buttonicon != null && buttonicon.sourceType == 1)
            {
                buttonicon = ButtonIconCache.getInstance().getIcon(ButtonMasterUtils.appContext, buttonicon.key);
                buttonitem.getCustomIcon().iconResId = buttonicon.iconResId;
            }
        }
        return buttonitem;
    }

    /**
     * Reads "Single" plus mode. putSingle writes the same key, so an item stored there by
     * putSingle is parsed back here.
     */
    public final ButtonItem getSingle(int mode) {
        String sk = ((PrefsStore) h).getString("Single" + mode, "");
        ButtonItem buttonitem;
        // Modes 20 to 23 each have their own default, and mode 22 defaults to an empty item. Every
        // other mode gets the 2000 preset.
        if (TextUtils.isEmpty(sk))
            if (mode == 23)
                buttonitem = ButtonItem.createButton(mode, 2009, 1);
            else
            if (mode == 20)
                buttonitem = ButtonItem.createButton(mode, 2013, 8);
            else
            if (mode == 21)
                buttonitem = ButtonItem.createButton(mode, 2014, 11);
            else
            if (mode == 22)
                buttonitem = ButtonItem.createEmptyItem(mode, 2015);
            else
            buttonitem = ButtonItem.createButton(mode, 2000, 1);
        else
        {
            // On the stored path every mode, including 20 to 23, falls back to
            // createEmptyItem(mode, -1) and not to its preset.
            buttonitem = JsonHelper.getInstance().fromJson(sk, ButtonItem.class);
            if (buttonitem == null)
                buttonitem = ButtonItem.createEmptyItem(mode, -1);
            // Modes 20 to 23 load their custom icon with false, and all others with true.
            boolean flag = false;
            // For example mode 5 loads its icon with true and mode 21 with false; the cache
            // refresh after it is the same for both.
            if (mode != 23 && mode != 20 && mode != 21 && mode != 22)
                flag = true;
            ButtonIcon buttonicon = buttonitem.loadCustomIcon(flag);
            if (buttonicon != null && buttonicon.sourceType == 1)
            {
                buttonicon = ButtonIconCache.getInstance().getIcon(ButtonMasterUtils.appContext, buttonicon.key);
                buttonitem.getCustomIcon().iconResId = buttonicon.iconResId;
            }
        }
        return buttonitem;
    }

    /**
     * Key is "SwipeDown" plus the index, for example "SwipeDown2"; the index is also the id of the
     * default and fallback items.
     */
    public final ButtonItem getSwipeDown(int i) {
        String s1 = ((PrefsStore) h).getString("SwipeDown" + i, "");
        ButtonItem buttonitem;
        if (TextUtils.isEmpty(s1)) {
            // Swipe defaults differ by direction: down 2004, left 2006, right 2005, up -1.
            buttonitem = ButtonItem.createButton(i, 2004, 0);
        } else
        {
            buttonitem = JsonHelper.getInstance().fromJson(s1, ButtonItem.class);
            // Parse failure falls back to -1, not to the 2004 preset an unset key gets.
            if (buttonitem == null)
                buttonitem = ButtonItem.createEmptyItem(i, -1);
            ButtonIcon buttonicon = buttonitem.loadCustomIcon(true);
            if (buttonicon != null && buttonicon.sourceType == 1)
            {
                buttonicon = ButtonIconCache.getInstance().getIcon(ButtonMasterUtils.appContext, buttonicon.key);
                buttonitem.getCustomIcon().iconResId = buttonicon.iconResId;
            }
        }
        return buttonitem;
    }

    /**
     * Same steps as getSwipeDown with the "SwipeLeft" prefix, so an unset "SwipeLeft1" gives
     * createButton(1, 2006, 0).
     */
    public final ButtonItem getSwipeLeft(int i) {
        String s1 = ((PrefsStore) h).getString("SwipeLeft" + i, "");
        ButtonItem buttonitem;
        if (TextUtils.isEmpty(s1)) {
            buttonitem = ButtonItem.createButton(i, 2006, 0);
        } else
        {
            buttonitem = JsonHelper.getInstance().fromJson(s1, ButtonItem.class);
            if (buttonitem == null)
                buttonitem = ButtonItem.createEmptyItem(i, -1);
            ButtonIcon buttonicon = buttonitem.loadCustomIcon(true);
            if (buttonicon != null && buttonicon.sourceType == 1)
            {
                buttonicon = ButtonIconCache.getInstance().getIcon(ButtonMasterUtils.appContext, buttonicon.key);
                buttonitem.getCustomIcon().iconResId = buttonicon.iconResId;
            }
        }
        return buttonitem;
    }

    /**
     * Same steps with the "SwipeRight" prefix and the 2005 preset.
     */
    public final ButtonItem getSwipeRight(int i) {
        String s1 = ((PrefsStore) h).getString("SwipeRight" + i, "");
        ButtonItem buttonitem;
        if (TextUtils.isEmpty(s1)) {
            buttonitem = ButtonItem.createButton(i, 2005, 0);
        } else
        {
            buttonitem = JsonHelper.getInstance().fromJson(s1, ButtonItem.class);
            if (buttonitem == null)
                buttonitem = ButtonItem.createEmptyItem(i, -1);
            ButtonIcon buttonicon = buttonitem.loadCustomIcon(true);
            if (buttonicon != null && buttonicon.sourceType == 1)
            {
                buttonicon = ButtonIconCache.getInstance().getIcon(ButtonMasterUtils.appContext, buttonicon.key);
                buttonitem.getCustomIcon().iconResId = buttonicon.iconResId;
            }
        }
        return buttonitem;
    }

    /**
     * Same steps with the "SwipeUp" prefix; its default passes -1, as getDouble does.
     */
    public final ButtonItem getSwipeUp(int i) {
        String s1 = ((PrefsStore) h).getString("SwipeUp" + i, "");
        ButtonItem buttonitem;
        if (TextUtils.isEmpty(s1)) {
            buttonitem = ButtonItem.createButton(i, -1, 0);
        } else
        {
            buttonitem = JsonHelper.getInstance().fromJson(s1, ButtonItem.class);
            if (buttonitem == null)
                buttonitem = ButtonItem.createEmptyItem(i, -1);
            ButtonIcon buttonicon = buttonitem.loadCustomIcon(true);
            if (buttonicon != null && buttonicon.sourceType == 1)
            {
                buttonicon = ButtonIconCache.getInstance().getIcon(ButtonMasterUtils.appContext, buttonicon.key);
                buttonitem.getCustomIcon().iconResId = buttonicon.iconResId;
            }
        }
        return buttonitem;
    }

    /**
     * Writes the value getSingle reads; like the getters it needs role 7, since h is cast to
     * PrefsStore.
     */
    public final void putSingle(int i, ButtonItem buttonitem) {
        String s = null;
        // A null item stores "", which getSingle() reads as unset and so returns the default again.
        if (buttonitem == null)
        {
            s = "Single" + i;
            ((PrefsStore) h).setString(s, "");
        } else
        {
            // The key must match the "Single" plus index key that getSingle() reads.
            String prefName = "Single" + i;
            // Serialized by the same JsonHelper instance that getSingle parses with; despite its
            // name, key holds the JSON value, not the preference key.
            String key = JsonHelper.getInstance().toJson(buttonitem);
            ((PrefsStore) h).setString(prefName, key);
        }
    }
}
