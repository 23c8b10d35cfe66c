/*
 * Gson-mapped wrapper around a list of button items. The list is read under the key "list" or the
 * alternate "a" and written as "list".
 */
package shortcut;

import com.obvania.buttonmaster.item.ButtonItem;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public final class ButtonListHolder {
    @SerializedName(value = "list", alternate = "a")
    private ArrayList<ButtonItem> items = new ArrayList<>();

    /**
     * Returns the live list rather than a copy, so changes made by callers affect this holder.
     */
    public final ArrayList<ButtonItem> getItems() {
        return this.items;
    }

    /**
     * Accepts null, which replaces the empty default list.
     */
    public final void setItems(ArrayList<ButtonItem> items) {
        this.items = items;
    }
}
