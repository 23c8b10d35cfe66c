/*
 * Button callback for the custom dialog activity. It launches the stored target intent as a new
 * task, clearing any activities above an existing instance of the target, and then closes the
 * dialog activity.
 */
package app.action;

import android.content.Intent;

import com.obvania.buttonmaster.ui.ActivityCustomDialog;

import app.dialog.AlertDialogFragment;

public final class CustomDialogActionCallback implements AlertDialogFragment.ButtonListener {

    public final ActivityCustomDialog activity;
    public final Intent flagsIntent;
    public final Intent intent;

    public CustomDialogActionCallback(ActivityCustomDialog activity, Intent intent, Intent intent2) {
        this.activity = activity;
        this.flagsIntent = intent;
        this.intent = intent2;
    }

    @Override
    public final void onButtonClick() {
        ActivityCustomDialog dialogActivity = activity;
        // NEW_TASK together with CLEAR_TOP means that an instance of the target already on the
        // stack is brought forward, and the activities above it are removed.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        dialogActivity.startActivity(intent);
        dialogActivity.finish();
    }
}
