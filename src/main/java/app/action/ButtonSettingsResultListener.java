/*
 * Handles results that activities launched from the button settings screen send back, and the
 * negative button of that screen's alert dialogs. Behavior is picked by the mode fixed at
 * construction. For activity results, mode 0 reads a ButtonItem and a launchFromType code, then
 * either stores the item as JSON in the "ButtonActionSettings" preferences or assigns it to one of
 * the screen's item fields and rebinds its row. Every other mode reads a ButtonIcon and applies it
 * to the current item. A result is acted on only when its code is RESULT_OK and it carries an
 * intent. onNegative either asks the accessibility service to open quick settings or flags a
 * pending refresh and calls PermissionHelper.openSettings.
 */
package app.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import app.dialog.AlertDialogFragment;
import app.permission.JsonHelper;
import app.permission.PermissionHelper;
import com.google.android.material.textfield.TextInputEditText;
import com.obvania.base.icon.ButtonIcon;
import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.help.MyWorkMgr;
import com.obvania.buttonmaster.item.ButtonItem;
import com.obvania.buttonmaster.service.ServiceAppAccessibility;
import com.obvania.buttonmaster.ui.ActivityButtonSettings;

public final class ButtonSettingsResultListener implements ActivityResultCallback, AlertDialogFragment.NegativeListener {

    /**
     * The screen whose fields, views and preferences every branch reads and changes.
     */
    public final ActivityButtonSettings screen;

    public ButtonSettingsResultListener(ActivityButtonSettings screen, int mode) {
        this.mode = mode;
        this.screen = screen;
    }

    /**
     * Both callbacks share this value. onActivityResult treats 0 as an item pick and anything else
     * as an icon pick. onNegative treats 2 specially and any other value by its default branch.
     */
    public final int mode;

    @Override
    public final void onActivityResult(Object result_obj) {
        int mode = this.mode;
        ActivityButtonSettings screen = this.screen;

        switch (mode) {
            case 0: {
                int DEFAULT_INDEX;
                // The cast assumes the launcher was registered with a contract that yields
                // ActivityResult, such as StartActivityForResult. Any other result type would
                // throw ClassCastException here.
                ActivityResult result = (ActivityResult) result_obj;
                DEFAULT_INDEX = ActivityButtonSettings.DEFAULT_INDEX;
                Intent data = result.getData();
                // A cancelled result or a missing intent leaves every setting untouched.
                if (result.getResultCode() == Activity.RESULT_OK && data != null) {
                    ButtonItem item = data.getParcelableExtra("buttonItem");
                    // A missing extra reads as -1. Like a null item, it makes the whole branch a
                    // no-op.
                    int launchFromType = data.getIntExtra("launchFromType", -1);
                    if (item != null && launchFromType != -1) {
                        // Codes 2009, 2013, 2014 and 2015 each store the item under their own key
                        // ("Single23", "Single20", "Single21", "Single22") instead of setting
                        // screen fields. They then rebind the shortcut grid, animate the snapshot
                        // view, and save with the second flag true. Example: launchFromType 2013
                        // writes the item's JSON to "Single20".
                        if (launchFromType == 2009) {
                            SharedPreferences tmp_pref = screen.getSharedPreferences("ButtonActionSettings", Context.MODE_PRIVATE);
                            String tmp6_json = JsonHelper.getInstance().toJson(item);
                            SharedPreferences.Editor el = tmp_pref.edit();
                            el.putString("Single23", tmp6_json);
                            // apply updates the in-memory preferences at once and writes to disk
                            // in the background, so reads made afterwards on this thread already
                            // see the new JSON.
                            el.apply();
                            screen.bindShortcutGrid();
                            screen.animateSnapshot(screen.binding.snapshotView);
                            screen.updateSettings(false, true);
                        } else if (launchFromType == 2013) {
                            SharedPreferences tmp_pref = screen.getSharedPreferences("ButtonActionSettings", Context.MODE_PRIVATE);
                            String tmp6_json = JsonHelper.getInstance().toJson(item);
                            SharedPreferences.Editor el = tmp_pref.edit();
                            el.putString("Single20", tmp6_json);
                            el.apply();
                            screen.bindShortcutGrid();
                            screen.animateSnapshot(screen.binding.snapshotView);
                            screen.updateSettings(false, true);
                        } else if (launchFromType == 2014) {
                            SharedPreferences tmp_pref = screen.getSharedPreferences("ButtonActionSettings", Context.MODE_PRIVATE);
                            String tmp6_json = JsonHelper.getInstance().toJson(item);
                            SharedPreferences.Editor el = tmp_pref.edit();
                            el.putString("Single21", tmp6_json);
                            el.apply();
                            screen.bindShortcutGrid();
                            screen.animateSnapshot(screen.binding.snapshotView);
                            screen.updateSettings(false, true);
                        } else if (launchFromType == 2015) {
                            SharedPreferences tmp_pref = screen.getSharedPreferences("ButtonActionSettings", Context.MODE_PRIVATE);
                            String tmp6_json = JsonHelper.getInstance().toJson(item);
                            SharedPreferences.Editor el = tmp_pref.edit();
                            el.putString("Single22", tmp6_json);
                            el.apply();
                            screen.bindShortcutGrid();
                            screen.animateSnapshot(screen.binding.snapshotView);
                            screen.updateSettings(false, true);
                        } else {
                            // The remaining codes are tested with independent ifs. Only one can
                            // equal launchFromType, so at most one block runs, and an unmatched
                            // code still reaches the updateSettings call at the end. Codes 2007,
                            // 2011, 2016 and 2000 all replace mainItem and rebind the select-app
                            // row, each passing its own code.
                            if (launchFromType == 2007) {
                                screen.mainItem = item;
                                screen.bindItemRow(item, R.id.item_select_app, 2007);
                            }
                            if (launchFromType == 2011) {
                                screen.mainItem = item;
                                screen.bindItemRow(item, R.id.item_select_app, 2011);
                            }
                            if (launchFromType == 2016) {
                                screen.mainItem = item;
                                screen.bindItemRow(item, R.id.item_select_app, 2016);
                            }
                            if (launchFromType == 2000) {
                                screen.mainItem = item;
                                screen.bindItemRow(item, R.id.item_select_app, 2000);
                            }
                            if (launchFromType == 2001) {
                                screen.doubleTapItem = item;
                                screen.bindItemRow(item, R.id.item_double_tap, 2001);
                            }
                            if (launchFromType == 2002) {
                                screen.longPressItem = item;
                                screen.bindItemRow(item, R.id.item_long_press, 2002);
                            }
                            if (launchFromType == 2003) {
                                screen.swipeUpItem = item;
                                screen.bindItemRow(item, R.id.item_swipe_up, 2003);
                            }
                            if (launchFromType == 2004) {
                                screen.swipeDownItem = item;
                                screen.bindItemRow(item, R.id.item_swipe_down, 2004);
                            }
                            if (launchFromType == 2006) {
                                screen.swipeLeftItem = item;
                                screen.bindItemRow(item, R.id.item_swipe_left, 2006);
                            }
                            if (launchFromType == 2005) {
                                screen.swipeRightItem = item;
                                screen.bindItemRow(item, R.id.item_swipe_right, 2005);
                            }
                            if (launchFromType == 2008) {
                                // The old main item's custom icon is read before mainItem is
                                // overwritten and is then copied onto the new item, so picking a
                                // new target keeps the icon. mainItem must be non-null when this
                                // code arrives.
                                ButtonIcon ButtonIcon = screen.mainItem.getCustomIcon();
                                screen.mainItem = item;
                                if (ButtonIcon != null) {
                                    item.setCustomIcon(ButtonIcon);
                                }
                                screen.currentItem = screen.mainItem;
                                // In screen mode 3 the title field and originalText take the new
                                // item's display name, unless the screen is a widget, and the row
                                // is rebound with 2008. Mode 2 rebinds from currentItem with 2009.
                                // Other modes only update the fields.
                                if (screen.mode == 3) {
                                    if (!screen.isWidget) {
                                        screen.originalText = screen.mainItem.getDisplayName();
                                        TextInputEditText edtText = screen.binding.titleInput.editText;
                                        edtText.setText(screen.mainItem.getDisplayName());
                                    }
                                    screen.bindItemRow(screen.mainItem, R.id.item_select_app, 2008);
                                } else if (screen.mode == 2) {
                                    screen.bindItemRow(screen.currentItem, R.id.item_select_app, 2009);
                                }
                            }
                            // One save covers every code that does not write to preferences,
                            // including codes that matched no block.
                            screen.updateSettings(false, false);
                        }
                    }
                }
                break;
            }
            default: {
                int DEFAULT_INDEX;
                ActivityResult result = (ActivityResult) result_obj;
                DEFAULT_INDEX = ActivityButtonSettings.DEFAULT_INDEX;
                Intent data = result.getData();
                if (result.getResultCode() == Activity.RESULT_OK && data != null) {
                    // An icon result with no "buttonIcon" extra is ignored.
                    ButtonIcon ButtonIcon = data.getParcelableExtra("buttonIcon");
                    if (ButtonIcon != null) {
                        // Hides the keyboard only when a text input currently holds focus.
                        View focused = screen.getCurrentFocus();
                        if (focused instanceof TextInputEditText) {
                            screen.hideKeyboard(focused);
                        }
                        // The icon always goes on currentItem. In mode 3 it also goes on mainItem
                        // so the two stay in step. Preview, refresh and save then run in that
                        // order.
                        screen.currentItem.setCustomIcon(ButtonIcon);
                        if (screen.mode == 3) {
                            screen.mainItem.setCustomIcon(ButtonIcon);
                        }
                        screen.applyIconPreview(screen.currentItem, ButtonIcon);
                        screen.refreshViews();
                        screen.updateSettings(false, false);
                    }
                }
                break;
            }
        }
    }

    @Override
    public final void onNegative() {
        int mode = this.mode;
        ActivityButtonSettings screen = this.screen;

        switch (mode) {
            case 2: {
                // starting service, opening quick settings
                if (ServiceAppAccessibility.isServiceRunning()) {
                    // When the service is not running, this branch does nothing. Otherwise the
                    // accessibility check is queued right after the intent is sent.
                    Intent serviceIntent = new Intent(screen, ServiceAppAccessibility.class);
                    serviceIntent.setAction("com.obvania.buttonmaster.ServiceAppAccessibility.action.OPEN_QUICK_SETTINGS");
                    screen.startService(serviceIntent);
                    MyWorkMgr.enqueueAccessibilityCheck();
                }
                break;
            }
            default: {
                // pendingRefresh is set on the screen before PermissionHelper.openSettings runs.
                screen.pendingRefresh = true;
                PermissionHelper.openSettings(screen);
                break;
            }
        }
    }
}
