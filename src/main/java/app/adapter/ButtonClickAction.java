/*
 * Click listener that runs one of two actions, chosen by which constructor built it and recorded
 * in kind. The first constructor (kind 0) serves a button list row: a click posts an
 * ImportResultTask for the stored position to the row's delete button. The second (kind 1) serves
 * the settings screen: a click maps the stored position to a request code and launches the action
 * picker through the screen's launcher.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.obvania.buttonmaster.ui.ActivityButtonSettings;
import com.obvania.buttonmaster.ui.ActivityPickerAction;

import app.ui.events.ImportResultTask;

public final class ButtonClickAction implements View.OnClickListener {
    public final Object target;

    public final int kind;

    public final int position;

    public final Object argument;

    /**
     * Delete-button handler that ButtonListAdapter attaches while it binds a row in edit mode.
     */
    public ButtonClickAction(ButtonListAdapter buttonListAdapter, ButtonListAdapter.ViewHolder viewHolder, int position) {
        this.kind = 0;
        this.target = buttonListAdapter;
        this.argument = viewHolder;
        this.position = position;
    }

    public ButtonClickAction(int position, Context context, ActivityButtonSettings activityButtonSettings) {
        this.kind = 1;
        this.target = activityButtonSettings;
        this.position = position;
        this.argument = context;
    }

    @Override
    public void onClick(View view) {
        int kind = this.kind;
        int position = this.position;
        Object argument = this.argument;
        Object target = this.target;
        switch(kind) {
            case 0:
                ButtonListAdapter buttonListAdapter = (ButtonListAdapter)target;
                ButtonListAdapter.ViewHolder viewHolder = (ButtonListAdapter.ViewHolder)argument;
                // Posting to the view's queue runs the task on the UI thread after the current
                // click has been handled, not inside this callback.
                viewHolder.deleteButton.post(new ImportResultTask(position, buttonListAdapter, 4));
                break;
            // Any kind other than 0 takes this branch, so kind 1 ends up here.
            default:
                ActivityButtonSettings activityButtonSettings = (ActivityButtonSettings)target;
                Context context = (Context)argument;
                // Positions 20, 21 and 22 map to their own codes and every other position shares
                // 2009; for example, position 21 gives 2014 and position 5 gives 2009.
                int code = position == 20 ? 2013 : position == 21 ? 2014 : position == 22 ? 2015 : 2009;

                Intent intent_btn_setting = ActivityPickerAction.createIntent(
                        context, activityButtonSettings.mode,
                            code, null);

                activityButtonSettings.accessibilityLauncher.launch(intent_btn_setting);
        }




    }
}
