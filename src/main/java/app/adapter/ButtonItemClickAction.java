/*
 * Click listener that does one of three things, chosen by kind. Kind 1 replaces a settings slot
 * with an empty item stored as JSON in shared preferences, then refreshes the settings screen.
 * Kind 0 handles a tap on a ButtonListAdapter row: it either opens the picker or item editor for a
 * read-only page, or performs the item's action, passing an on/off state worked out from the
 * action type and custom id. Any other kind launches the action picker for a preset item.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.view.View;

import com.obvania.buttonmaster.item.ButtonItem;
import com.obvania.buttonmaster.ui.ActivityButtonItemEditor;
import com.obvania.buttonmaster.ui.ActivityButtonSettings;
import com.obvania.buttonmaster.ui.ActivityMenuEditor;
import com.obvania.buttonmaster.ui.ActivityPickerAction;

import compat.ActionListener;
import app.permission.JsonHelper;
import app.settings.AppSettings;
import app.settings.MenuSet;

public final class ButtonItemClickAction implements View.OnClickListener {
    public final Object target;

    public final int position;

    public final int kind;

    public final Object argument;

    public ButtonItemClickAction(int position, Context context, ActivityButtonSettings activityButtonSettings) {
        this.kind = 1;
        this.target = activityButtonSettings;
        this.argument = context;
        this.position = position;
    }

    /**
     * The caller picks kind here: 0 selects the adapter-row branch, 1 the slot-reset branch, and
     * any other value the picker branch.
     */
    public ButtonItemClickAction(Object target, int position, ButtonItem buttonItem, int kind) {
        this.kind = kind;
        this.target = target;
        this.position = position;
        this.argument = buttonItem;
    }

    @Override
    public void onClick(View view) {
        int kind = this.kind;
        int position = this.position;
        Object argument = this.argument;
        Object target = this.target;

        switch(kind) {
            case 1: {
                ActivityButtonSettings activityButtonSettings = (ActivityButtonSettings)target;
                Context context = (Context)argument;
                // Mode 0 opens the app-private preference file that holds one JSON entry per slot.
                SharedPreferences sp = context.getSharedPreferences("ButtonActionSettings", 0);
                ButtonItem item = ButtonItem.createEmptyItem(position, 2000);
                // The key joins the prefix and the slot number, so slot 3 is stored under
                // "Single3" and the write replaces any earlier entry for that slot.
                String key = "Single" + position;
                String settings = JsonHelper.getInstance().toJson(item);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString(key, settings);
                // apply() commits to memory at once and writes to disk in the background, so the
                // refresh below already reads the empty item.
                editor.apply();

                // Runs only after the preference write: rebind the grid, animate the snapshot
                // view, then save the settings.
                activityButtonSettings.bindShortcutGrid();
                activityButtonSettings.animateSnapshot(activityButtonSettings.binding.snapshotView);
                activityButtonSettings.saveSettings(false, true);
                break;
            }
            default: {
                ActivityButtonSettings activityButtonSettings = (ActivityButtonSettings)target;
                ButtonItem pickedItem = (ButtonItem)argument;
                // Here the position goes to the picker as its code, together with the item that
                // should be preselected.
                Intent intent_btn_setting = ActivityPickerAction.createIntent(
                        activityButtonSettings, activityButtonSettings.mode,
                            position, pickedItem);

                activityButtonSettings.accessibilityLauncher.launch(intent_btn_setting);
                break;
            }
            case 0: {
                ButtonListAdapter buttonListAdapter = (ButtonListAdapter)target;
                ButtonItem buttonItem = (ButtonItem)argument;
                ButtonListAdapter.Callback callback = buttonListAdapter.callback;
                // With no callback on the adapter the tap does nothing.
                if (callback != null) {

                    ActionListener listener = (ActionListener)callback;
                    int menuId = buttonListAdapter.menuId;
                    // The callback must be an ActionListener whose owner is a ButtonPage; any
                    // other type fails with a ClassCastException.
                    ButtonPage buttonPage = (ButtonPage)listener.owner;
                    boolean readOnly = buttonPage.readOnly;
                    int pageNumber = buttonPage.pageNumber;
                    Context pageContext = buttonPage.context;
                    MenuSet buttonList = buttonPage.buttonList;
                    // On a read-only page a tap never runs the action: an empty slot opens the
                    // picker, and any other item opens the editor, but only when the page's
                    // context is an ActivityMenuEditor.
                    if (readOnly) {

                        if (buttonItem.isEmptyAction()) {
                            // The picker also receives how many slots in the page's list are still
                            // empty.
                            ActivityPickerAction.launchForSlot(pageContext, pageNumber, position, buttonList.countEmptySlots());
                            break;
                        }

                        if (pageContext instanceof ActivityMenuEditor) {
                            ActivityMenuEditor activityMenuEditor = (ActivityMenuEditor)pageContext;
                            boolean isFolder = buttonItem.getActionType() == 4;
                            String imagePath = activityMenuEditor.imagePath;
                            float alpha = activityMenuEditor.previewImage.getAlpha();
                            // Keeps the RGB of the editor's background color and takes alpha from
                            // the preview image; an alpha of 0.5 gives (int)127.5 = 127.
                            int color1 = Color.argb((int)(alpha * 255.0f), Color.red(activityMenuEditor.backgroundColor), Color.green(activityMenuEditor.backgroundColor), Color.blue(activityMenuEditor.backgroundColor));
                            int color2 = activityMenuEditor.themeColor;
                            int nextActionIndex = ActivityButtonItemEditor.NO_VALUE;
                            Intent intent = new Intent((Context)activityMenuEditor, ActivityButtonItemEditor.class);
                            intent.putExtra("isFolder", isFolder);
                            intent.putExtra("defButtonItem", buttonItem);
                            // "menuId" carries the page id, while "fromMenuPageIndex" carries the
                            // adapter's menuId.
                            intent.putExtra("menuId", buttonPage.pageId);
                            intent.putExtra("fromMenuBkImage", imagePath);
                            intent.putExtra("fromMenuPageIndex", menuId);
                            intent.putExtra("fromMenuItemIndex", position);
                            intent.putExtra("themePrimaryColor", color1);
                            intent.putExtra("themePrimaryTextColor", color2);
                            // The result returns to the editor under request code 3000.
                            activityMenuEditor.startActivityForResult(intent, 3000);
                            break;
                        } else {
                            break;
                        }
                    } else {
                        // isState is the on/off flag handed to performAction.
                        boolean isState;
                        // For action type 2 the flag depends on the custom id: listed ids force
                        // false, id 7 is true only on API 33 and newer, ids 23 to 25 invert a
                        // stored AppSettings switch, and all other ids give true.
                        if (buttonItem.getActionType() == 2) {
                            int customId = buttonItem.getCustomId();
                            if (customId == 2 || customId == 3 || customId == 5 || customId == 6) {
                                isState = false;
                            } else if (customId == 7) {
                                isState = Build.VERSION.SDK_INT >= 33;
                            } else if (customId == 20 || customId == 54) {
                                isState = false;
                            } else {
                                switch(customId) {
                                    case 22:
                                    case 34:
                                    case 35:
                                    case 36:
                                    case 37:
                                    case 38:
                                    case 39:
                                    case 40:
                                    case 41:
                                    case 42:
                                    case 43:
                                    case 44:
                                    case 45:
                                    case 46:
                                    case 47:
                                        isState = false;
                                        break;
                                    case 25:
                                        // Inverting means an enabled flip cover sends false and a
                                        // disabled one sends true.
                                        isState = AppSettings.getInstance().isFlipCoverEnabled();
                                        isState = !isState;
                                        break;
                                    case 24:
                                        isState = AppSettings.getInstance().isAirGestureEnabled();
                                        isState = !isState;
                                        break;
                                    case 23:
                                        isState = AppSettings.getInstance().isAirGestureLockEnabled();
                                        isState = !isState;
                                        break;
                                    default:
                                        isState = true;
                                }
                            }
                        } else if (!buttonItem.isEmptyAction() && (buttonItem.getActionType() == 1 || buttonItem.getActionType() == 3 || buttonItem.getActionType() != 4)) {
                            isState = true;
                        } else {
                            isState = false;
                        }

                        int sourceX;
                        int sourceY;
                        // For type 4 the source point is the centre of the tapped view on screen;
                        // a view at (100, 200) measuring 80 by 60 gives (140, 230).
                        if (buttonItem.getActionType() == 4) {
                            int[] location = new int[2];
                            view.getLocationOnScreen(location);
                            sourceX = location[0] + view.getMeasuredWidth() / 2;
                            sourceY = location[1] + view.getMeasuredHeight() / 2;
                        } else {
                            // Every other type passes the page's rowHeight and columnWidth as the
                            // two coordinates.
                            sourceX = buttonPage.rowHeight;
                            sourceY = buttonPage.columnWidth;
                        }

                        // When performAction returns true the whole page adapter is rebound so the
                        // rows show the new state.
                        if (buttonItem.performAction(pageContext, buttonPage.kind, isState, 0L, null, sourceX, sourceY, pageContext.toString(), buttonPage.pageId, menuId, position)) {
                            buttonPage.buttonAdapter.notifyDataSetChanged();
                        }

                        // After the action has run, an empty slot still opens the picker, now with
                        // the current count of empty slots.
                        if (buttonItem.isEmptyAction()) {
                            ActivityPickerAction.launchForSlot(pageContext, pageNumber, position, buttonList.countEmptySlots());
                        }

                        break;
                    }
                }
                break;
            }
        }
    }
}
