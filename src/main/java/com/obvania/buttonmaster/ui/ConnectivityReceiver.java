/*
 * Refreshes the foreground notification when connectivity or location providers change, but only
 * while the floating ball setting is enabled; both recognised actions make the same call with
 * arguments true, false, true.
 */
package com.obvania.buttonmaster.ui;

import app.notice.ButtonMasterUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;

import app.settings.AppSettings;

public final class ConnectivityReceiver
	extends BroadcastReceiver {

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		if (!AppSettings.getInstance().isFloatingBallEnabled()) {
			return;
		}
		final String action = intent.getAction();
		// Any other action falls through with no effect.
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
			// Connection changed.
			ButtonMasterUtils.updateForegroundNotification(ButtonMasterUtils.appContext, true, false, true);
		} else if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(action)) {
			ButtonMasterUtils.updateForegroundNotification(ButtonMasterUtils.appContext, true, false, true);
		}
	}

}
