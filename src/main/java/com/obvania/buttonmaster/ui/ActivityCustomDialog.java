/*
 * Shows a lock-screen guide dialog with the intent's "message" extra for type 1 intents; other
 * types show only the bare layout.
 */
package com.obvania.buttonmaster.ui;

import app.action.BaseActivity;
import app.action.CustomDialogActionCallback;
import app.dialog.AlertDialogFragment;
import app.permission.PermissionHelper;

import android.content.Intent;
import android.os.Bundle;

import com.obvania.buttonmaster.R;

/**
 * 自定义提示界面
 */
public class ActivityCustomDialog extends BaseActivity {

    public static final int DEFAULT_TYPE = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutInflater().inflate(R.layout.activity_custom_dialog, null, false));
        Intent intent = getIntent();
        String message = intent.getStringExtra("message");
        // A missing type gives -1, which shows no dialog.
        int type = intent.getIntExtra("type", -1);
        if (type == 1) {
            // May be null, and that decides which button the dialog gets below.
            Intent settingIntent = PermissionHelper.getFallbackAutoStartIntent(this);
            AlertDialogFragment dialog = new AlertDialogFragment();
            dialog.titleResId = R.string.door_lock;
            // Dismissal is turned off, so the single button is the way out.
            dialog.setDismissible(false);
            dialog.message = message;
            // When a settings screen is available, the button leads there; otherwise a plain OK
            // button closes the guide.
            if (settingIntent != null) {
                // The callback gets both the launching intent and the settings intent.
                dialog.setNegativeButton(R.string.settings,
                        new CustomDialogActionCallback(this, intent, settingIntent), true);
            } else {
                dialog.setNegativeButton(android.R.string.ok, this::finish, true);
            }
            dialog.showDialog(getSupportFragmentManager(), "lock screen guide dlg");
        }

    }
}
