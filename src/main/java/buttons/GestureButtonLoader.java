/*
 * Reads and writes the ButtonItem picked for each of the two air gestures as JSON in the
 * PrefsStore named ButtonActionSettings. Each gesture's load and save methods share one key. Every
 * item built here as a fallback gets the display place passed to the constructor.
 */
package buttons;

import android.content.Context;
import android.text.TextUtils;

import com.obvania.buttonmaster.item.ButtonItem;

import app.permission.JsonHelper;
import app.permission.PrefsStore;

/**
 * The actions picked for the two air gestures, kept with the other button actions (prefs
 * "ButtonActionSettings"). The screen-off gesture only wakes the screen until an action is picked;
 * the screen-on gesture locks it (custom action 16).
 */
public final class GestureButtonLoader {
    public static final String KEY_SCREEN_OFF = "AirGestureScreenOff";
    public static final String KEY_SCREEN_ON = "AirGestureScreenOn";
    /** Where an action runs from (the action picker's launch type). */
    public static final int FROM_SCREEN_OFF = 2017;
    public static final int FROM_SCREEN_ON = 2018;
    /** The place of the gesture buttons. */
    public static final int PLACE = 14;

    public final int buttonDisplayPlace;
    public final PrefsStore store;

    public GestureButtonLoader(Context context, int buttonDisplayPlace) {
        this.buttonDisplayPlace = buttonDisplayPlace;
        this.store = new PrefsStore(context, "ButtonActionSettings");
    }

    public ButtonItem loadScreenOffButton() {
        return load(KEY_SCREEN_OFF, 0);
    }

    public ButtonItem loadScreenOnButton() {
        return load(KEY_SCREEN_ON, 16);
    }

    public void saveScreenOffButton(ButtonItem item) {
        store.setString(KEY_SCREEN_OFF, JsonHelper.getInstance().toJson(item));
    }

    public void saveScreenOnButton(ButtonItem item) {
        store.setString(KEY_SCREEN_ON, JsonHelper.getInstance().toJson(item));
    }

    /**
     * When nothing is stored, a new button is built with the given custom id, so the screen-off
     * gesture starts at 0 and the screen-on gesture at 16. A stored value that parses to null
     * gives an empty item instead.
     */
    public ButtonItem load(String key, int defaultCustomId) {
        String json = store.getString(key, "");
        if (TextUtils.isEmpty(json)) {
            return ButtonItem.createButton(buttonDisplayPlace, -1, defaultCustomId);
        }
        ButtonItem item = JsonHelper.getInstance().fromJson(json, ButtonItem.class);
        return item != null ? item : ButtonItem.createEmptyItem(buttonDisplayPlace, -1);
    }
}
