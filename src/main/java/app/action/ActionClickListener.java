/*
 * Handles clicks on the action picker screen. One mode returns the chosen button items and the
 * other modes show information dialogs built from string resources. A single chosen item goes back
 * through finishWithItem. Otherwise the list is packed into an intent, which is broadcast locally
 * when a new button is being added and set as the activity result in every other case.
 */
package app.action;


import com.obvania.buttonmaster.R;
import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.notice.ButtonMasterUtils;
import com.obvania.buttonmaster.item.ButtonItem;
import com.obvania.buttonmaster.ui.ActivityPickerAction;

import java.util.ArrayList;

public final class ActionClickListener implements View.OnClickListener {
    public final ActivityPickerAction activity;

    public static final int ACTION_FINISH_SELECTION = 0;
    public static final int ACTION_SHOW_GUIDE = 1;
    public static final int ACTION_SHOW_GUIDE_2 = 2;
    public static final int ACTION_SHOW_INSTRUCTIONS = 3;

    /**
     * Chosen at construction; any value other than 0, 1 or 2 shows the instructions dialog.
     */
    public final int mode;

    public ActionClickListener(ActivityPickerAction activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case ACTION_FINISH_SELECTION:
                ArrayList<ButtonItem> selectedItems = activity.selectedItems;
                // Exactly one item goes through finishWithItem; zero or several items take the
                // intent path, so an empty selection sends an empty array.
                if (selectedItems.size() == 1) {
                    activity.finishWithItem(selectedItems.get(0));
                } else {
                    Intent intent = new Intent();
                    // The list is converted to a typed array so it can travel as a Parcelable
                    // array extra, together with launchFromType, page and position copied from the
                    // activity.
                    intent.putExtra("buttonItemList", (Parcelable[]) selectedItems.toArray(new ButtonItem[0]));
                    intent.putExtra("launchFromType", activity.launchFromType);
                    intent.putExtra("page", activity.page);
                    intent.putExtra("position", activity.position);
                    // When a new button is being added, the items go out as a local broadcast with
                    // the ADD_NEW_BUTTON_ITEM action and no result is set; otherwise the caller
                    // receives them as RESULT_OK.
                    if (activity.addNewButton) {
                        intent.setAction("com.obvania.buttonmaster.MenuBuilder.action.ADD_NEW_BUTTON_ITEM");
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                    } else {
                        activity.setResult(Activity.RESULT_OK, intent);
                    }
                    activity.finish();
                    // Called after finish so the closing activity fades out instead of using the
                    // default transition.
                    activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
                break;
            case ACTION_SHOW_GUIDE:
                String message = activity.getString(R.string.lock_touch_screen);
                // The same string fills both of the first two arguments of showDialog.
                ButtonMasterUtils.showDialog(activity, message, message,
                        activity.getString(R.string.lock_touch_screen_guide));
                break;
            case ACTION_SHOW_GUIDE_2:
                // The floating button name is formatted into both the title and the body text.
                String str = activity.getString(R.string.hide_fb_until_app_title,
                        activity.getString(R.string.floating_button));
                ButtonMasterUtils.showDialog(activity, str, str,
                        activity.getString(R.string.hide_fb_until_app,
                        activity.getString(R.string.floating_button)));
                break;
            case ACTION_SHOW_INSTRUCTIONS:
            default:
                String instructions = activity.getString(R.string.hide_fb_instructions_title);
                ButtonMasterUtils.showDialog(activity, instructions, instructions,
                        activity.getString(R.string.hide_fb_instructions,
                                activity.getString(R.string.floating_button)));
                break;
        }
    }
}
