/*
 * Turns the floating ball service's enabled and disabled broadcasts into foreground notification
 * updates, passing true as the first argument for enabled and false for disabled; action names are
 * matched case-insensitively.
 */
package com.obvania.buttonmaster.ui;

import app.notice.ButtonMasterUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class FloatingBallNotifyReceiver
	extends BroadcastReceiver {

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		// A null intent is dropped rather than dereferenced.
		if (intent == null) {
			return;
		}

		final String action = intent.getAction();
		if ("com.obvania.buttonmaster.ServiceFloatingBall.action.NOTIFY_SERVICE_ENABLED".equalsIgnoreCase(action)) {
			ButtonMasterUtils
				.updateForegroundNotification(ButtonMasterUtils.appContext, true, false, false);
		} else if ("com.obvania.buttonmaster.ServiceFloatingBall.action.NOTIFY_SERVICE_DISABLED".equalsIgnoreCase(action)) {
			ButtonMasterUtils
				.updateForegroundNotification(ButtonMasterUtils.appContext, false, false, false);
		}
	}

}
