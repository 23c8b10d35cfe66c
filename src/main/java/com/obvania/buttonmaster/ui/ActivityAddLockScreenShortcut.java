/*
 * Returns a launcher shortcut for the LOCK_SCREEN action of this package and closes immediately.
 * API 34 and above build the result through ButtonMasterUtils.createShortcutResultIntent, and a
 * null from it cancels. Older versions use the legacy name, intent and icon-resource extras.
 */
package com.obvania.buttonmaster.ui;

import android.content.Intent;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;

import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.help.MyWorkMgr;

import app.action.BaseActivity;

import app.notice.ButtonMasterUtils;

public class ActivityAddLockScreenShortcut extends BaseActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MyWorkMgr.startPeriodicWork();
        MyWorkMgr.startOneTimeWork();

        Intent launcherShortcutIntent = new Intent();
        launcherShortcutIntent.setPackage(getPackageName());
        launcherShortcutIntent.setAction("com.obvania.buttonmaster.action.LOCK_SCREEN"); // custom shortcut intent

        // The same version split as the flashlight shortcut; only the action string, the label and
        // the drawable differ.
        if (Build.VERSION.SDK_INT >= 34) {
            Intent intent = ButtonMasterUtils.createShortcutResultIntent(this, getResources().getString(R.string.lock_screen), Icon.createWithResource(this, R.drawable.ic_shortcut_lock_screen), launcherShortcutIntent);
            if (intent != null) {
                setResult(RESULT_OK, intent);
            } else {
                setResult(RESULT_CANCELED);
            }
        } else {
            Intent intent = new Intent();
            intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources().getString(R.string.lock_screen));
            intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launcherShortcutIntent); // custom shortcut intent
            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this, R.drawable.ic_shortcut_lock_screen));
            setResult(RESULT_OK, intent);
        }

        // Called after either branch, so this activity never waits for user input.
        finish();
    }
}
