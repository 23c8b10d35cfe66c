/*
 * Runs when this app's own package has been replaced by an update: it flags the release notes to
 * be shown at next launch if the stored previous version differs from the current one, records the
 * current version, then restarts whichever of the notification, floating ball and shake service
 * the settings have enabled.
 */
package com.obvania.buttonmaster.service;

import app.notice.ButtonMasterUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.settings.AppSettings;

public class IntentReceiverAppUpdate extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        if (ButtonMasterUtils.appContext == null) {
            ButtonMasterUtils.setAppContext(context.getApplicationContext());
        }
        String action = intent.getAction();
        if (!Intent.ACTION_MY_PACKAGE_REPLACED.equals(action)) {
            return;
        }

        // The default of "1.4" means an install with no stored value counts as the same version,
        // so no release note is flagged; a stored "1.3" differs and sets the flag.
        String oldVer = AppSettings.getInstance().store.getString("PreviousAppVersion", "1.4");
        if (! "1.4".equalsIgnoreCase(oldVer)) {
            AppSettings.getInstance().store.putBoolean("ShowReleaseNoteOnLaunchEnabled", true);
        }
        AppSettings.getInstance().store.putString("PreviousAppVersion", "1.4");

        // check and refresh notification
        if (AppSettings.getInstance().isNotificationEnabled()) {
            ButtonMasterUtils.updateForegroundNotification(context, true, false, false);
        }

        // check and refresh FloatingBall
        if (AppSettings.getInstance().isFloatingBallEnabled()) {
            ButtonMasterUtils.refreshFloatingBall(context);
        }

        // check and refresh ServiceShakePhone
        if (AppSettings.getInstance().isShakePhoneEnabled()) {
            ServiceShakePhone.start(context);
        }
    }

}
