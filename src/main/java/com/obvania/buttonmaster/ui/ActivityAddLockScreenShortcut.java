package com.obvania.buttonmaster.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.obvania.buttonmaster.help.MyWorkMgr;

import screen.BaseActivity;

import util.UiUtils;

/**
 * Screen with no UI that hands back a shortcut for the lock-screen action, then finishes at once.
 */
public class ActivityAddLockScreenShortcut extends BaseActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MyWorkMgr.startPeriodicWork();
        MyWorkMgr.startOneTimeWork();

        Intent launcherShortcutIntent = new Intent();
        launcherShortcutIntent.setPackage(getPackageName());
        launcherShortcutIntent.setAction("com.obvania.buttonmaster.action.LOCK_SCREEN"); // custom shortcut intent

        // API 34+ builds the result through UiUtils and reports cancel when it returns null. Older
        // versions use the legacy name, intent and icon-resource extras.
        if (Build.VERSION.SDK_INT >= 34) {
            Intent intent = UiUtils.createShortcutResultIntent(this, getResources().getString(2132017491), android.support.v4.media.session.a_2.d(this), launcherShortcutIntent);
            if (intent != null) {
                setResult(RESULT_OK, intent);
            } else {
                setResult(RESULT_CANCELED);
            }
        } else {
            Intent intent = new Intent();
            intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources().getString(2132017491));
            intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launcherShortcutIntent); // custom shortcut intent
            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this, 2131230936));
            setResult(RESULT_OK, intent);
        }

        finish();
    }
}
