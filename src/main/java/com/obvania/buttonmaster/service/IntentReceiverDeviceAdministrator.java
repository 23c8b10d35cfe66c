/*
 * Device admin receiver that opens the system uninstall screen for this app's own package once
 * admin rights are withdrawn.
 */
package com.obvania.buttonmaster.service;

import android.app.admin.DeviceAdminReceiver;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class IntentReceiverDeviceAdministrator extends DeviceAdminReceiver {

    @Override
    public final void onDisabled(Context context, Intent intent) {
        super.onDisabled(context, intent);
        try {
            Uri packageUri = Uri.parse("package:" + context.getPackageName());
            Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
            // NEW_TASK is needed because a receiver context is not an activity; if no activity
            // handles the uninstall intent, the exception is swallowed below.
            uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(uninstallIntent);
        }
        catch (ActivityNotFoundException ignore) {
        }
    }

}
